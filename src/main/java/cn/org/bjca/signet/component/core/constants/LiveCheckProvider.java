/*
 * Parser contract whose parse() yields a LiveCheckResult.
 */
package cn.org.bjca.signet.component.core.constants;

import cn.org.bjca.signet.component.core.bean.results.LiveCheckResult;

public interface LiveCheckProvider {
    LiveCheckResult parse();
}
