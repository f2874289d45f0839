/*
 * Callback for the key-state query: the fields fix request code 1078 and the MSSP ID, getBundle
 * hands both to whoever starts the request, and onSignetResult parses the result with
 * UserStateParser and passes it to onCheckKeyStateResult.
 */
package cn.org.bjca.signet.component.core.callback;

import android.content.Context;
import android.os.Bundle;

import cn.org.bjca.signet.component.core.bean.results.UserStateResult;
import cn.org.bjca.signet.component.core.constants.SignetConstants;
import cn.org.bjca.signet.component.core.parse.UserStateParser;

/**
 * 查询用户密钥状态回调(1078)
 */
public abstract class CheckStateCallBack extends SignetBaseCallBack {

    private int requestCode = SignetConstants.code1078;

    /**
     * Sent exactly as given; a null ID still goes into the bundle as null.
     */
    private String msspId;

    public CheckStateCallBack(Context context, String msspId) {
        super(context);
        this.msspId = msspId;
    }

    @Override
    public final Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("BUNDLE_KEY_REQ_CODE", requestCode);
        bundle.putString("BUNDLE_KEY_MSSP_ID", msspId);
        return bundle;
    }

    @Override
    public final void onSignetResult() {
        this.onCheckKeyStateResult(UserStateParser.getInstance().parse());
    }

    public abstract void onCheckKeyStateResult(UserStateResult result);
}
