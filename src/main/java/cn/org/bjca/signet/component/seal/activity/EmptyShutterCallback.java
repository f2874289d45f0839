/*
 * A shutter callback that does nothing when the shutter fires.
 */
package cn.org.bjca.signet.component.seal.activity;

import android.hardware.Camera;

final class EmptyShutterCallback implements Camera.ShutterCallback {
    private CaptureSignActivity activity;

    EmptyShutterCallback(CaptureSignActivity activity) {
    }

    @Override
    public final void onShutter() {
    }
}
