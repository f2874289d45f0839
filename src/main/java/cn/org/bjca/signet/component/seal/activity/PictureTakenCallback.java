/*
 * Hands each picture's bytes to a new PictureProcessTask on the activity, as a one-element array.
 */
package cn.org.bjca.signet.component.seal.activity;

import android.hardware.Camera;

final class PictureTakenCallback implements Camera.PictureCallback {
    private CaptureSignActivity activity;

    PictureTakenCallback(CaptureSignActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPictureTaken(byte[] data, Camera camera) {
        activity.new PictureProcessTask((byte)0).execute(new byte[][]{data});
    }
}
