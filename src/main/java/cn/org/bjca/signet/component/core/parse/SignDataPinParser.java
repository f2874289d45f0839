/*
 * Builds a SignDataPinResult from objectCache, choosing the offline or the online signing fields
 * by REQ_CODE as SignDataParser does. In both cases it also carries the user's PIN. The PIN entry
 * is blanked in the cache, and then clearCache empties everything.
 */
package cn.org.bjca.signet.component.core.parse;

import cn.org.bjca.signet.component.core.bean.results.OfflineSignResult;
import cn.org.bjca.signet.component.core.bean.results.SignDataPinResult;
import cn.org.bjca.signet.component.core.constants.SignDataPinProvider;
import cn.org.bjca.signet.component.core.constants.SignetConstants;

import java.util.List;

public final class SignDataPinParser extends BaseResultParser implements SignDataPinProvider {

    private static SignDataPinParser instance = null;

    private SignDataPinParser() {

    }

    /**
     * Lazily creates the single instance under the class lock.
     */
    public static synchronized SignDataPinParser getInstance() {
        if (instance == null) {
            instance = new SignDataPinParser();
        }
        return instance;
    }

    @Override
    public final SignDataPinResult parse() {
        SignDataPinResult result = new SignDataPinResult();
        result.setErrCode(String.valueOf(objectCache.get("ERR_CODE")));
        result.setErrMsg(String.valueOf(objectCache.get("ERR_MSG")));
        // A missing REQ_CODE defaults to 0 instead of failing, so it falls into the online branch.
        // A present but non-numeric value still makes parseInt throw.
        int reqCode = objectCache.get("REQ_CODE")==null?0:Integer.parseInt(String.valueOf(objectCache.get("REQ_CODE")));
        // 1051: offline signing request
        if(reqCode==SignetConstants.code1051){
            OfflineSignResult offlineSignResult = new OfflineSignResult();
            offlineSignResult.setSignatrue(String.valueOf(objectCache.get("OFFLINE_SIGNATURE")));
            offlineSignResult.setSignCert(String.valueOf(objectCache.get("OFFLINE_CERT")));
            result.setOfflineSignResult(offlineSignResult);
        }else{
            result.setCert(String.valueOf(objectCache.get("USER_CERT")));
            result.setSignDataInfos((List) objectCache.get("SIGN_DATA_LIST"));
            result.setSignDataJobId(String.valueOf(objectCache.get("SIGN_DATA_JOB_ID")));
        }
        // The PIN is set whichever branch ran, and an absent USER_PIN gives the text "null".
        result.setPin(String.valueOf(objectCache.get("USER_PIN")));
        // The PIN value in the map is replaced before clearCache removes the entry. The copy
        // already placed in result is unaffected, because Java strings are immutable.
        objectCache.put("USER_PIN", "");
        clearCache();
        return result;
    }
}
