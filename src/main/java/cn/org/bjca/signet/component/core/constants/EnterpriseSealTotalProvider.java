/*
 * Parser contract whose parse() yields an EnterpriseSealTotalInfo.
 */
package cn.org.bjca.signet.component.core.constants;

import cn.org.bjca.signet.component.core.bean.results.EnterpriseSealTotalInfo;

public interface EnterpriseSealTotalProvider {
    EnterpriseSealTotalInfo parse();
}
