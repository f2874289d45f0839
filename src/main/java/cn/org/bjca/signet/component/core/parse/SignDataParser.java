/*
 * Builds a SignDataResult whose content depends on REQ_CODE in objectCache. For code1051 it fills
 * an OfflineSignResult with the offline signature and certificate. For any other code it copies
 * the job id, the user certificate and the signed data list instead. The error fields are set in
 * both cases, and the caches are cleared last.
 */
package cn.org.bjca.signet.component.core.parse;

import cn.org.bjca.signet.component.core.bean.results.OfflineSignResult;
import cn.org.bjca.signet.component.core.bean.results.SignDataResult;
import cn.org.bjca.signet.component.core.constants.SignDataProvider;
import cn.org.bjca.signet.component.core.constants.SignetConstants;

import java.util.List;

public final class SignDataParser extends BaseResultParser implements SignDataProvider {

    private volatile static SignDataParser instance = null;

    private SignDataParser() {

    }

    /**
     * Lazily creates the single instance; parse keeps no per-instance state.
     */
    public static synchronized SignDataParser getInstance() {
        if (instance == null) {
            instance = new SignDataParser();
        }
        return instance;
    }

    @Override
    public final SignDataResult parse() {
        SignDataResult result = new SignDataResult();
        result.setErrCode(String.valueOf(objectCache.get("ERR_CODE")));
        result.setErrMsg(String.valueOf(objectCache.get("ERR_MSG")));
        // REQ_CODE must be present and numeric. A missing entry becomes the text "null", and
        // Integer.parseInt then throws NumberFormatException before any field beyond the error
        // code and message is set and before clearCache runs.
        int reqCode = Integer.parseInt(String.valueOf(objectCache.get("REQ_CODE")));
        // 1051: offline signing request
        if(reqCode==SignetConstants.code1051){
            OfflineSignResult offlineSignResult = new OfflineSignResult();
            offlineSignResult.setSignatrue(String.valueOf(objectCache.get("OFFLINE_SIGNATURE")));
            offlineSignResult.setSignCert(String.valueOf(objectCache.get("OFFLINE_CERT")));
            result.setOfflineSignResult(offlineSignResult);
        }else{
            result.setSignDataJobId(String.valueOf(objectCache.get("SIGN_DATA_JOB_ID")));
            result.setCert(String.valueOf(objectCache.get("USER_CERT")));
            result.setSignDataInfos((List) objectCache.get("SIGN_DATA_LIST"));
        }
        // Runs after both branches, so the cache is emptied whichever path was taken.
        clearCache();
        return result;
    }
}
