/*
 * Base for all request callbacks: a subclass supplies the request Bundle, and onSignetResult is
 * called once a result is ready so the subclass can parse and deliver it.
 */
package cn.org.bjca.signet.component.core.callback;

import android.content.Context;
import android.os.Bundle;

/**
 * 核心接口回调基类: 携带请求参数(Bundle)与调用方Context, 结果由子类解析后回调
 */
public abstract class SignetBaseCallBack {

    private Context context;

    public SignetBaseCallBack(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract Bundle getBundle();

    public abstract void onSignetResult();
}
