/*
 * Abstract callback for a live-check request. getBundle packs a request code and the number of
 * live actions into a Bundle. onSignetResult builds a LiveCheckResult from three entries in
 * LiveCheckParser's shared static cache, empties that cache, and passes the result to the subclass
 * through onLiveCheckResult.
 */
package cn.org.bjca.signet.component.core.callback;

import android.content.Context;
import android.os.Bundle;

import cn.org.bjca.signet.component.core.bean.results.LiveCheckResult;
import cn.org.bjca.signet.component.core.constants.SignetConstants;
import cn.org.bjca.signet.component.core.parse.LiveCheckParser;

/**
 * 活体检测回调
 */
public abstract class LiveCheckCallBack extends SignetBaseCallBack {

    private int requestCode = SignetConstants.code1064;

    private int actionNumbers;

    public LiveCheckCallBack(Context context, int actionNumbers) {
        super(context);
        this.actionNumbers = actionNumbers;
    }

    @Override
    public final Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("BUNDLE_KEY_REQ_CODE", requestCode);
        bundle.putInt("BUNDLE_KEY_LIVEACTION_NUMBER", actionNumbers);
        return bundle;
    }

    @Override
    public final void onSignetResult() {
        LiveCheckParser.getInstance();
        LiveCheckResult liveCheckResult = new LiveCheckResult();
        // String.valueOf on a missing cache entry gives the text "null", not a null reference, so
        // the result fields are never null.
        liveCheckResult.setErrCode(String.valueOf(LiveCheckParser.objectCache.get("ERR_CODE")));
        liveCheckResult.setErrMsg(String.valueOf(LiveCheckParser.objectCache.get("ERR_MSG")));
        liveCheckResult.setBestFace(String.valueOf(LiveCheckParser.objectCache.get("LIVECHECK_BEST_FACE_IMAGE")));
        // The cache is cleared before the subclass hook runs, so these values stay out of the
        // static cache during and after onLiveCheckResult.
        LiveCheckParser.clearCache();
        this.onLiveCheckResult(liveCheckResult);
    }

    public abstract void onLiveCheckResult(LiveCheckResult result);

}
