/*
 * Takes a picture when tapped, passing the activity's shutter, raw and JPEG callbacks to the
 * camera in that order.
 */
package cn.org.bjca.signet.component.seal.activity;

import android.view.View;

final class CaptureClickListener implements View.OnClickListener {
    private CaptureSignActivity activity;

    CaptureClickListener(CaptureSignActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The camera must already have been opened by the start listener.
        activity.camera.takePicture(activity.shutterCallback, activity.rawPictureCallback, activity.jpegPictureCallback);
    }
}
