/*
 * Parser contract whose parse() yields a UserStateResult.
 */
package cn.org.bjca.signet.component.core.constants;

import cn.org.bjca.signet.component.core.bean.results.UserStateResult;

public interface UserStateProvider {
    UserStateResult parse();
}
