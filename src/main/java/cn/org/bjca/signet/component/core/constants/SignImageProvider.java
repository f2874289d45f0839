/*
 * Parser contract whose parse() yields a SignImageResult.
 */
package cn.org.bjca.signet.component.core.constants;

import cn.org.bjca.signet.component.core.bean.results.SignImageResult;

public interface SignImageProvider {
    SignImageResult parse();
}
