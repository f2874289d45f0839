/*
 * Shutter callback with an empty onShutter; the constructor ignores the activity it is given.
 */
package cn.org.bjca.signet.component.ocr.activity;

import android.hardware.Camera;

final class EmptyShutterCallback implements Camera.ShutterCallback {

    private CaptureIdCardActivity activity;

    EmptyShutterCallback(CaptureIdCardActivity activity) {}

    @Override
    public final void onShutter() {
    }
}
