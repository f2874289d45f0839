/*
 * Parser contract whose parse() yields only error code and message.
 */
package cn.org.bjca.signet.component.core.constants;

import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;

public interface BaseResultProvider {
    SignetBaseResult parse();
}
