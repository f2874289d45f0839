/*
 * The abstract entry point for a QR scan: a subclass supplies onResult, and start opens
 * QRScanActivity. Results come back to that onResult.
 */
package cn.org.bjca.signet.component.qr.launcher;

import android.content.Context;
import android.content.Intent;

import cn.org.bjca.signet.component.qr.activity.QRScanActivity;
import cn.org.bjca.signet.component.qr.bean.QrResultBean;

/**
 * 二维码扫描器启动器
 */
public abstract class QrScanLauncher {
    private Context context;

    private QrScanLauncher() {
    }

    public QrScanLauncher(Context mContext) {
        this.context = mContext;
    }

    /**
     * 扫描结果回调
     *
     * @param resultBean 结果量
     */
    public abstract void onResult(QrResultBean resultBean);

    /**
     * 开启扫描界面
     */
    public final boolean start() {
        if (null != context) {
            Intent intent = new Intent();
            intent.setClass(context, QRScanActivity.class);
            // The activity reports to this static field, so only the most recently started
            // launcher gets results.
            QRScanActivity.launcher = this;
            context.startActivity(intent);
        }
        // Returns true even when the context is null and nothing was started.
        return true;
    }

}
