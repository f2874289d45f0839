/*
 * Parser contract whose parse() yields an EnterpriseSealBaseInfo.
 */
package cn.org.bjca.signet.component.core.constants;

import cn.org.bjca.signet.component.core.bean.results.EnterpriseSealBaseInfo;

public interface EnterpriseSealInfoProvider {
    EnterpriseSealBaseInfo parse();
}
