/*
 * Converts a SealResult into a Message for the given Handler. Error code 0x00000000 gives what = 1
 * with the image source in obj. 0x11000001, the code SignetSealApiActivity sets on cancel, gives
 * -2 with errMsg, and any other code gives -1 with errMsg. Unlike SealResultHandler, it passes an
 * image source to the SealRequest constructor.
 */
package cn.org.bjca.signet.component.seal.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.org.bjca.signet.component.seal.api.SealRequest;
import cn.org.bjca.signet.component.seal.bean.SealResult;

final class SealPathResultHandler extends SealRequest {
    private SignetSealApi api;
    private Handler handler;

    SealPathResultHandler(SignetSealApi api,
                          Context context, String imageSrc, Handler handler) {
        super(context, imageSrc);
        this.handler = handler;
    }

    @Override
    public final void onSealResult(SealResult sealResult) {
        // sendMessage only queues the message for the Handler's thread, so onSealResult returns
        // before the message is handled.
        Message message = Message.obtain();
        String msgResult;
        if (sealResult.getErrCode().equalsIgnoreCase("0x00000000")) {
            message.what = 1;
            msgResult = sealResult.getSignImageSrc();
        } else if (sealResult.getErrCode().equalsIgnoreCase(
                "0x11000001")) {
            message.what = -2;
            msgResult = sealResult.getErrMsg();
        } else {
            message.what = -1;
            msgResult = sealResult.getErrMsg();
        }
        message.obj = msgResult;
        handler.sendMessage(message);
    }
}
