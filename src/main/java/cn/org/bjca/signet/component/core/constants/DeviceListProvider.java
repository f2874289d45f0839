/*
 * Parser contract whose parse() yields a BindDeviceListResult.
 */
package cn.org.bjca.signet.component.core.constants;

import cn.org.bjca.signet.component.core.bean.results.BindDeviceListResult;

public interface DeviceListProvider {
    BindDeviceListResult parse();
}
