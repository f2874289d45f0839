/*
 * Stores the callback and its bundle in SignetCoreApiActivity's static fields before starting that
 * activity, which reads them in onCreate. The bundle is also attached as extras. A non-Activity
 * context needs FLAG_ACTIVITY_NEW_TASK, which Android requires to start an activity from outside
 * one.
 */
package cn.org.bjca.signet.component.core.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.org.bjca.signet.component.core.callback.SignetBaseCallBack;

/**
 * 核心功能入口: 保存回调与请求参数, 启动SignetCoreApiActivity执行请求
 */
public final class SignetCoreApi {

    private SignetCoreApi() {
    }

    public static void useCoreFunc(SignetBaseCallBack callBack) {
        Bundle bundle = callBack.getBundle();
        SignetCoreApiActivity.resultCallback = callBack;
        SignetCoreApiActivity.requestParams = bundle;
        Context context = callBack.getContext();
        Intent intent = new Intent(context, SignetCoreApiActivity.class);
        intent.putExtras(bundle);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
