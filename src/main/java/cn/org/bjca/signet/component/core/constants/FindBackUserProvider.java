/*
 * Parser contract whose parse() yields a FindBackUserResult.
 */
package cn.org.bjca.signet.component.core.constants;

import cn.org.bjca.signet.component.core.bean.results.FindBackUserResult;

public interface FindBackUserProvider {
    FindBackUserResult parse();
}
