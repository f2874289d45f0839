/*
 * Autofocus callback that keeps refocusing through the activity's handler: a failed focus always
 * posts MSG_FOCUS again, while a success posts it only when the incremented focusSuccessCount is
 * at most 1.
 */
package cn.org.bjca.signet.component.ocr.activity;

import android.hardware.Camera;

final class AutoFocusRetryCallback implements Camera.AutoFocusCallback {

    private CaptureIdCardActivity activity;

    AutoFocusRetryCallback(CaptureIdCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
        if (success) {
            activity.focusSuccessCount++;
            if (activity.focusSuccessCount <= 1) {
                activity.handler.sendEmptyMessage(CaptureIdCardActivity.MSG_FOCUS);
            }
        } else {
            activity.handler.sendEmptyMessage(CaptureIdCardActivity.MSG_FOCUS);
        }
    }
}
