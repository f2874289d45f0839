/*
 * Parser contract whose parse() yields a DocuInfoResult.
 */
package cn.org.bjca.signet.component.core.constants;

import cn.org.bjca.signet.component.core.bean.results.DocuInfoResult;

public interface DocuInfoProvider {
    DocuInfoResult parse();
}
