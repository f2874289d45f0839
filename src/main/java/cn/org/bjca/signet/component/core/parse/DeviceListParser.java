/*
 * Builds a BindDeviceListResult from the shared objectCache, then clears the caches. It copies the
 * error code and message and the bound device list, and adds a masked mobile number taken from the
 * first device.
 */
package cn.org.bjca.signet.component.core.parse;

import cn.org.bjca.signet.component.core.bean.params.DeviceInfo;
import cn.org.bjca.signet.component.core.bean.results.BindDeviceListResult;
import cn.org.bjca.signet.component.core.constants.DeviceListProvider;

import java.util.List;

public final class DeviceListParser extends BaseResultParser implements DeviceListProvider {

    /**
     * Created lazily by getInstance. The class has no instance state, so one object serves every
     * call.
     */
    private static DeviceListParser instance = null;

    private DeviceListParser() {

    }

    public static synchronized DeviceListParser getInstance() {
        if (instance == null) {
            instance = new DeviceListParser();
        }
        return instance;
    }

    @Override
    public final BindDeviceListResult parse() {
        BindDeviceListResult result = new BindDeviceListResult();
        result.setErrCode(String.valueOf(objectCache.get("ERR_CODE")));
        result.setErrMsg(String.valueOf(objectCache.get("ERR_MSG")));
        // The cast is unchecked, so the value under DEVICE_LIST is assumed to be a List of
        // DeviceInfo. An absent entry leaves both the list and the mobile unset.
        List<DeviceInfo> list = (List<DeviceInfo>) objectCache.get("DEVICE_LIST");
        result.setList(list);
        // Only a non-empty list gets a mobile, and the first device's number needs at least four
        // characters; for example, 13812345678 becomes 138****5678.
        if (list != null && list.size() != 0) {
            // Mask the middle digits of the first device's mobile number
            result.setMobile(list.get(0).getMobile().substring(0, 3) + "****" + list.get(0).getMobile().substring(list.get(0)
                    .getMobile().length() - 4));
        }
        // clearCache removes only the map entry, so the list object stays reachable through
        // result.
        clearCache();
        return result;
    }
}
