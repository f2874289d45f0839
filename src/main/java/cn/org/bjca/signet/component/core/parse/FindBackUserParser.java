/*
 * Builds a FindBackUserResult from objectCache, then clears the caches. It carries the error code,
 * the message and the user's MSSP id.
 */
package cn.org.bjca.signet.component.core.parse;

import cn.org.bjca.signet.component.core.bean.results.FindBackUserResult;
import cn.org.bjca.signet.component.core.constants.FindBackUserProvider;

public final class FindBackUserParser extends BaseResultParser implements FindBackUserProvider {

    private static FindBackUserParser instance = null;

    private FindBackUserParser() {

    }

    public static synchronized FindBackUserParser getInstance() {
        if (instance == null) {
            instance = new FindBackUserParser();
        }
        return instance;
    }

    @Override
    public final FindBackUserResult parse() {
        FindBackUserResult result = new FindBackUserResult();
        result.setErrCode(String.valueOf(objectCache.get("ERR_CODE")));
        result.setErrMsg(String.valueOf(objectCache.get("ERR_MSG")));
        // An absent USER_MSSPID is stored as the text "null", so callers cannot tell it from a
        // real id by a null check.
        result.setMsspID(String.valueOf(objectCache.get("USER_MSSPID")));
        clearCache();
        return result;
    }
}
