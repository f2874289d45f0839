/*
 * A launcher subclass that turns a scan result into a message for the Handler passed at
 * construction. When the error code equals "0x00000000" (case ignored), it sends what=1 with the
 * QR text as obj. Otherwise it sends what=-1 with the error code itself as obj.
 */
package cn.org.bjca.signet.component.qr.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.org.bjca.signet.component.qr.bean.QrResultBean;
import cn.org.bjca.signet.component.qr.launcher.QrScanLauncher;

/**
 * 扫描结果异步回调
 */
final class ApiScanCallback extends QrScanLauncher {
    private Handler handler;
    private SignetQrApi api;

    ApiScanCallback(SignetQrApi api, Context context, Handler handler) {
        super(context);
        this.handler = handler;
    }

    @Override
    public final void onResult(QrResultBean resultBean) {
        Message message = Message.obtain();
        String resultText = "";
        if (resultBean.getErrCode().equalsIgnoreCase("0x00000000")) {
            message.what = 1;
            resultText = resultBean.getQrCode();
        } else {
            message.what = -1;
            resultText = resultBean.getErrCode();
        }
        message.obj = resultText;
        handler.sendMessage(message);
    }
}
