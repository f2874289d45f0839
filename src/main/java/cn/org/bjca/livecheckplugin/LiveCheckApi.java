/*
 * Puts the liveness settings and two result callbacks into LiveConfig's static fields before
 * starting LiveActivity. The callbacks turn the outcome into a Message on the caller's handler.
 */
package cn.org.bjca.livecheckplugin;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

import cn.org.bjca.livecheckplugin.ui.LiveActivity;

/**
 * 活体检测入口（由核心模块反射调用）。结果经 Handler 返回：1 最佳人脸的 Base64，-1 失败信息，-2 取消信息
 */
public class LiveCheckApi {

    public void startLiveCheckInvoke(Context context, final Handler handler, int actionCount) {
        // The action list is reset to all four actions on every call, so changes made to the list
        // since an earlier start do not carry over.
        LiveConfig.actionList = new ArrayList<>(Arrays.asList(1000, 1001, 1004, 1005));
        LiveConfig.actionCount = actionCount;
        LiveConfig.autoVerify = true;
        LiveConfig.resultCallback = new LiveConfig.ResultCallback() {
            @Override
            public void onResult(byte[] bestFace, boolean verified) {
                Message msg = Message.obtain();
                // A verified result without a face image is reported as a failure, the same as an
                // unverified one.
                if (verified && bestFace != null) {
                    msg.what = 1;
                    // NO_WRAP keeps the Base64 text on one line.
                    msg.obj = Base64.encodeToString(bestFace, Base64.NO_WRAP);
                } else {
                    msg.what = -1;
                    msg.obj = "抱歉,人脸验证失败!";
                }
                handler.sendMessage(msg);
            }
        };
        LiveConfig.cancelCallback = new LiveConfig.CancelCallback() {
            @Override
            public void onResult(JSONObject json) {
                Message msg = Message.obtain();
                msg.what = -2;
                // A null JSON still sends -2, with a null obj.
                msg.obj = json == null ? null : json.optString("errmsg");
                handler.sendMessage(msg);
            }
        };

        context.startActivity(new Intent(context, LiveActivity.class));
    }
}
