/*
 * Builds a LiveCheckResult from objectCache, then clears the caches. It carries the error code,
 * the message and the best-face image string.
 */
package cn.org.bjca.signet.component.core.parse;

import cn.org.bjca.signet.component.core.bean.results.LiveCheckResult;
import cn.org.bjca.signet.component.core.constants.LiveCheckProvider;

public final class LiveCheckParser extends BaseResultParser implements LiveCheckProvider {

    private static LiveCheckParser instance = null;

    private LiveCheckParser() {

    }

    public static synchronized LiveCheckParser getInstance() {
        if (instance == null) {
            instance = new LiveCheckParser();
        }
        return instance;
    }

    @Override
    public final LiveCheckResult parse() {
        LiveCheckResult result = new LiveCheckResult();
        result.setErrCode(String.valueOf(objectCache.get("ERR_CODE")));
        result.setErrMsg(String.valueOf(objectCache.get("ERR_MSG")));
        // The image is read before clearCache, because afterwards the cache no longer holds it.
        result.setBestFace(String.valueOf(objectCache.get("LIVECHECK_BEST_FACE_IMAGE")));
        clearCache();
        return result;
    }

}
