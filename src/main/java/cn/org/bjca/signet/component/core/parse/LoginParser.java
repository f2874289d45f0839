/*
 * Builds a LoginResult from objectCache, then clears the caches. It copies the error code and
 * message, the user certificate, the signed data list and the signing job id.
 */
package cn.org.bjca.signet.component.core.parse;

import cn.org.bjca.signet.component.core.bean.results.LoginResult;
import cn.org.bjca.signet.component.core.constants.LoginProvider;

import java.util.List;

public final class LoginParser extends BaseResultParser implements LoginProvider {

    private static LoginParser instance = null;

    private LoginParser() {

    }

    public static synchronized LoginParser getInstance() {
        if (instance == null) {
            instance = new LoginParser();
        }
        return instance;
    }

    @Override
    public final LoginResult parse() {
        LoginResult result = new LoginResult();
        result.setErrCode(String.valueOf(objectCache.get("ERR_CODE")));
        result.setErrMsg(String.valueOf(objectCache.get("ERR_MSG")));
        result.setCert(String.valueOf(objectCache.get("USER_CERT")));
        // The list is cast without conversion, so it stays null when absent, while the certificate
        // and job id become "null" in that case.
        result.setSignDataInfos((List) objectCache.get("SIGN_DATA_LIST"));
        result.setSignDataJobId(String.valueOf(objectCache.get("SIGN_DATA_JOB_ID")));
        clearCache();
        return result;
    }
}
