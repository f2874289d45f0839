/*
 * Parser contract whose parse() yields a SignDataResult.
 */
package cn.org.bjca.signet.component.core.constants;

import cn.org.bjca.signet.component.core.bean.results.SignDataResult;

public interface SignDataProvider {
    SignDataResult parse();
}
