/*
 * Builds a UserStateResult from objectCache, then clears the caches. It copies the error code and
 * message and translates the cached user state code through ErrorCodes.userStateCodes.
 */
package cn.org.bjca.signet.component.core.parse;

import cn.org.bjca.signet.component.core.common.ErrorCodes;
import cn.org.bjca.signet.component.core.bean.results.UserStateResult;
import cn.org.bjca.signet.component.core.constants.UserStateProvider;

public final class UserStateParser extends BaseResultParser implements UserStateProvider {

    private static UserStateParser instance = null;

    private UserStateParser() {

    }

    public static synchronized UserStateParser getInstance() {
        if (instance == null) {
            instance = new UserStateParser();
        }
        return instance;
    }

    @Override
    public final UserStateResult parse() {
        UserStateResult result = new UserStateResult();
        result.setErrCode(String.valueOf(objectCache.get("ERR_CODE")));
        result.setErrMsg(String.valueOf(objectCache.get("ERR_MSG")));
        // The cached code is turned into its string form and used as the lookup key in
        // ErrorCodes.userStateCodes. An absent code is looked up as the text "null", and whatever
        // the lookup returns is stored.
        result.setUserStateCode(ErrorCodes.userStateCodes.get(String.valueOf(objectCache.get("USER_STATE_CODE"))));
        clearCache();
        return result;
    }
}
