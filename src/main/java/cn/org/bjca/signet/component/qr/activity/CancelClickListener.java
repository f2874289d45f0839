/*
 * Forwards a click on the header's cancel text to the activity's cancelScan, which reports the
 * cancel and finishes.
 */
package cn.org.bjca.signet.component.qr.activity;

import android.view.View;

/**
 * 取消按钮事件监听器
 *
 */
final class CancelClickListener implements View.OnClickListener {
    private QRScanActivity activity;

    CancelClickListener(QRScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
    	activity.cancelScan();
    }
}
