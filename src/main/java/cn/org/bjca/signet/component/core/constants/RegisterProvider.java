/*
 * Parser contract whose parse() yields a RegisterResult.
 */
package cn.org.bjca.signet.component.core.constants;

import cn.org.bjca.signet.component.core.bean.results.RegisterResult;

public interface RegisterProvider {
    RegisterResult parse();
}
