package cn.org.bjca.signet.component.seal.activity;

import android.content.Context;
import android.os.Handler;

/**
 * 核心模块通过反射调用（SignetConstants.sealApiClassName）。结果以 Handler 消息返回：
 * what 1 图片，-2 用户取消，-1 错误。
 */
public class SignetSealApi {

    /**
     * 拍照采集签名
     */
    public void useSealFuncInvoke(Context context, Handler handler) {
        new SealResultHandler(this, context, handler).start();
    }

    /**
     * 印章设置页，imageSrc 为当前印章图片
     */
    public void useSealPictureFuncInvoke(Context context, String imageSrc, Handler handler) {
        new SealPathResultHandler(this, context, imageSrc, handler).start();
    }
}
