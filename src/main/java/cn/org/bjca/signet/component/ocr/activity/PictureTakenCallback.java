/*
 * JPEG callback that stops the preview, hands the captured bytes to the activity's handler as
 * MSG_PICTURE_TAKEN, then clears previewing.
 */
package cn.org.bjca.signet.component.ocr.activity;

import android.hardware.Camera;
import android.os.Message;

final class PictureTakenCallback implements Camera.PictureCallback {

    private CaptureIdCardActivity activity;

    PictureTakenCallback(CaptureIdCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPictureTaken(byte[] data, Camera camera) {
        // Null data is ignored, leaving the preview and the previewing flag as they were.
        if (data != null) {
            activity.camera.stopPreview();
            Message message = activity.handler.obtainMessage();
            message.what = CaptureIdCardActivity.MSG_PICTURE_TAKEN;
            message.obj = data;
            activity.handler.sendMessage(message);
            activity.setPreviewing(false);
        }
    }
}
