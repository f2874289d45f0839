/*
 * Parser contract whose parse() yields a SignDataPinResult.
 */
package cn.org.bjca.signet.component.core.constants;

import cn.org.bjca.signet.component.core.bean.results.SignDataPinResult;

public interface SignDataPinProvider {
    SignDataPinResult parse();
}
