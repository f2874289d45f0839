package cn.org.bjca.livecheckplugin;

import android.app.Activity;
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

    public LiveCheckApi() {
    }

    public void startLiveCheckInvoke(Context context, final Handler handler, int actionCount) {
        LiveConfig.actionList = new ArrayList<>(Arrays.asList(1000, 1001, 1004, 1005));
        // shuffleSteps cuts actionList at actionCount, so the count stays within 1..4.
        LiveConfig.actionCount = Math.max(1, Math.min(actionCount, LiveConfig.actionList.size()));
        LiveConfig.autoVerify = true;
        LiveConfig.resultCallback = new LiveConfig.ResultCallback() {
            @Override
            public void onResult(byte[] bestFace, boolean verified) {
                Message msg = Message.obtain();
                if (verified && bestFace != null) {
                    msg.what = 1;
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
                msg.obj = json == null ? null : json.optString("errmsg");
                handler.sendMessage(msg);
            }
        };

        Intent intent = new Intent(context, LiveActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
