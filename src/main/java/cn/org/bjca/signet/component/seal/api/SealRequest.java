package cn.org.bjca.signet.component.seal.api;

import android.content.Context;
import android.content.Intent;

import cn.org.bjca.signet.component.seal.activity.SignetSealApiActivity;
import cn.org.bjca.signet.component.seal.bean.SealResult;

/**
 * 印章功能启动器：(Context) 拍照采集签名（请求码 1），(Context, String) 打开印章设置页（请求码 2）。
 */
public abstract class SealRequest {
    private Context context;
    private int reqCode;
    private String imageSrc;

    public SealRequest(Context context) {
        this.context = context;
        this.reqCode = 1;
    }

    public SealRequest(Context context, String imageSrc) {
        this.context = context;
        this.reqCode = 2;
        this.imageSrc = imageSrc;
    }

    /**
     * 结果回调
     */
    public abstract void onSealResult(SealResult sealResult);

    /**
     * 开启印章界面
     */
    public final void start() {
        Intent intent = new Intent(context, SignetSealApiActivity.class);
        intent.putExtra("BUNDLE_REQ_CODE", reqCode);
        if (reqCode == 2) {
            intent.putExtra("BUNDLE_IMG_SRC", imageSrc);
        }
        SignetSealApiActivity.resultCallback = this;
        context.startActivity(intent);
    }
}
