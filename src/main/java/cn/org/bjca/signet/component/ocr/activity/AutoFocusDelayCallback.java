/*
 * Autofocus callback for the tap-to-capture path: whatever the focus outcome, it asks the
 * activity's handler to take the picture 300 ms later.
 */
package cn.org.bjca.signet.component.ocr.activity;

import android.hardware.Camera;

final class AutoFocusDelayCallback implements Camera.AutoFocusCallback {

    private CaptureIdCardActivity activity;

    AutoFocusDelayCallback(CaptureIdCardActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
        activity.handler.sendEmptyMessageDelayed(CaptureIdCardActivity.MSG_TAKE_PICTURE, 300L);
    }
}
