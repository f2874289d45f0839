/*
 * Builds a RegisterResult from objectCache, then clears the caches. It copies the error code and
 * message and the new user's MSSP id, name and mobile.
 */
package cn.org.bjca.signet.component.core.parse;

import cn.org.bjca.signet.component.core.bean.results.RegisterResult;
import cn.org.bjca.signet.component.core.constants.RegisterProvider;

public final class RegisterParser extends BaseResultParser implements RegisterProvider {

    private static RegisterParser instance = null;

    private RegisterParser() {

    }

    public static synchronized RegisterParser getInstance() {
        if (instance == null) {
            instance = new RegisterParser();
        }
        return instance;
    }

    @Override
    public final RegisterResult parse() {
        RegisterResult result = new RegisterResult();
        result.setErrCode(String.valueOf(objectCache.get("ERR_CODE")));
        result.setErrMsg(String.valueOf(objectCache.get("ERR_MSG")));
        // Each user field falls back to the text "null" when the flow did not store it.
        result.setMsspID(String.valueOf(objectCache.get("USER_MSSPID")));
        result.setUserName(String.valueOf(objectCache.get("USER_NAME")));
        result.setUserMobile(String.valueOf(objectCache.get("USER_MOBILE")));
        clearCache();
        return result;
    }
}
