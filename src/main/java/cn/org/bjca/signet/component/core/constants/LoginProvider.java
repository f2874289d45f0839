/*
 * Parser contract whose parse() yields a LoginResult.
 */
package cn.org.bjca.signet.component.core.constants;

import cn.org.bjca.signet.component.core.bean.results.LoginResult;

public interface LoginProvider {
    LoginResult parse();
}
