/*
 * Callback for registration in three forms chosen by constructor: activation code (1003), scan to
 * register (1005) or offline certificate application for an existing MSSP ID (1080). getBundle
 * sends the request code plus whichever of activation code and MSSP ID was given, and
 * onSignetResult passes RegisterParser's result to onRegisterResult.
 */
package cn.org.bjca.signet.component.core.callback;

import android.content.Context;
import android.os.Bundle;

import cn.org.bjca.signet.component.core.bean.results.RegisterResult;
import cn.org.bjca.signet.component.core.constants.SignetConstants;
import cn.org.bjca.signet.component.core.enums.RegisterType;
import cn.org.bjca.signet.component.core.parse.RegisterParser;

/**
 * 注册回调: 激活码注册(1003), 扫码注册(1005), 申请离线证书(1080)
 */
public abstract class RegisterCallBack extends SignetBaseCallBack {

    private int requestCode;

    private String activeCode;

    private String msspId;

    public RegisterCallBack(Context context, String activeCode, RegisterType registerType) {
        super(context);
        this.requestCode = SignetConstants.code1003;
        this.activeCode = activeCode;
    }

    public RegisterCallBack(Context context) {
        super(context);
        this.requestCode = SignetConstants.code1005;
    }

    /**
     * The argument order, String before Context, is what tells this constructor apart from the
     * others.
     */
    public RegisterCallBack(String msspId, Context context) {
        super(context);
        this.requestCode = SignetConstants.code1080;
        this.msspId = msspId;
    }

    @Override
    public final Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("BUNDLE_KEY_REQ_CODE", requestCode);
        // Each optional key is added only when its value was set, so a 1005 bundle carries just
        // the request code.
        if (activeCode != null) {
            bundle.putString("BUNDLE_KEY_ACTIVE_CODE", activeCode);
        }
        if (msspId != null) {
            bundle.putString("BUNDLE_KEY_MSSP_ID", msspId);
        }
        return bundle;
    }

    @Override
    public final void onSignetResult() {
        this.onRegisterResult(RegisterParser.getInstance().parse());
    }

    public abstract void onRegisterResult(RegisterResult result);
}
