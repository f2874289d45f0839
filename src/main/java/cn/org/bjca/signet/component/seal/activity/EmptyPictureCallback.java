/*
 * A picture callback whose onPictureTaken does nothing, so any data given to it is dropped.
 */
package cn.org.bjca.signet.component.seal.activity;

import android.hardware.Camera;

final class EmptyPictureCallback  implements Camera.PictureCallback {
    private CaptureSignActivity activity;

    EmptyPictureCallback(CaptureSignActivity activity) {
    }

    @Override
    public final void onPictureTaken(byte[] data, Camera camera) {
    }
}
