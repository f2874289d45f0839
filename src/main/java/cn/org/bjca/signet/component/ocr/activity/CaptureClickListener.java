/*
 * Capture button listener that posts MSG_CAPTURE to the activity's handler, but only while
 * previewing is set and a camera exists.
 */
package cn.org.bjca.signet.component.ocr.activity;

import android.view.View;

final class CaptureClickListener implements View.OnClickListener {

    private CaptureIdCardActivity activity;

    CaptureClickListener(CaptureIdCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.previewing && activity.camera != null) {
            // Clearing previewing before posting makes further taps do nothing while it stays
            // false, so one tap starts one capture.
            activity.setPreviewing(false);
            activity.handler.sendEmptyMessage(CaptureIdCardActivity.MSG_CAPTURE);
        }
    }
}
