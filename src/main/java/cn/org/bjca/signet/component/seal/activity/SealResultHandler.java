/*
 * Converts each seal result into a Handler message, mapping error codes the same way as
 * SealPathResultHandler but built from a context alone. what is 1 on success with the image source
 * in obj, -2 on user cancel and -1 for any other code, the last two carrying errMsg.
 */
package cn.org.bjca.signet.component.seal.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.org.bjca.signet.component.seal.api.SealRequest;
import cn.org.bjca.signet.component.seal.bean.SealResult;

final class SealResultHandler extends SealRequest {

    private SignetSealApi api;
    private Handler handler;

    SealResultHandler(SignetSealApi api, Context context, Handler handler) {
        super(context);
        this.handler = handler;
    }

    @Override
    public final void onSealResult(SealResult sealResult) {
        Message msg = Message.obtain();
        String msgResult;
        // The match ignores case, so 0X00000000 also counts as success.
        if (sealResult.getErrCode().equalsIgnoreCase("0x00000000")) {
            msg.what = 1;
            msgResult = sealResult.getSignImageSrc();
        } else if (sealResult.getErrCode().equalsIgnoreCase("0x11000001")) {
            msg.what = -2;
            msgResult = sealResult.getErrMsg();
        } else {
            msg.what = -1;
            msgResult = sealResult.getErrMsg();
        }

        msg.obj = msgResult;
        handler.sendMessage(msg);
    }
}
