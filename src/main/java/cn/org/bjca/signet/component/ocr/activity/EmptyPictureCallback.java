/*
 * Picture callback that ignores the image data it receives; its constructor also discards the
 * activity argument.
 */
package cn.org.bjca.signet.component.ocr.activity;

import android.hardware.Camera;

final class EmptyPictureCallback implements Camera.PictureCallback {

    private CaptureIdCardActivity activity;

    EmptyPictureCallback(CaptureIdCardActivity activity) {}

    @Override
    public final void onPictureTaken(byte[] data, Camera camera) {
    }
}
