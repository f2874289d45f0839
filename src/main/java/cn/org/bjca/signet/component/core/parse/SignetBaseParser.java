/*
 * Produces a SignetBaseResult holding only the cached error code and message, then clears the
 * caches. It does the same work as BaseResultParser.baseResult, but through a BaseResultProvider
 * singleton.
 */
package cn.org.bjca.signet.component.core.parse;

import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.component.core.constants.BaseResultProvider;

public final class SignetBaseParser extends BaseResultParser implements BaseResultProvider {

    private static SignetBaseParser instance = null;

    private SignetBaseParser() {

    }

    public static synchronized SignetBaseParser getInstance() {
        if (instance == null) {
            instance = new SignetBaseParser();
        }
        return instance;
    }

    @Override
    public final SignetBaseResult parse() {
        SignetBaseResult result = new SignetBaseResult();
        // Both fields read "null" when the flow stored no error values.
        result.setErrCode(String.valueOf(objectCache.get("ERR_CODE")));
        result.setErrMsg(String.valueOf(objectCache.get("ERR_MSG")));
        clearCache();
        return result;
    }
}
