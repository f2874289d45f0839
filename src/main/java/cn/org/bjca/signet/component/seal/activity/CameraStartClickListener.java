/*
 * Switches the capture screen from its intro view to a live camera preview when tapped. It opens
 * camera 0, or the default camera before API 9, and attaches it to the preview surface, with the
 * activity as the holder callback. It then starts the preview and swaps the sign controls for the
 * take-picture button. If opening or attaching fails, the activity gets result 20 with
 * BUNDLE_KEY_EXCEPTION_MSG, which SignetSealApiActivity treats as an error.
 */
package cn.org.bjca.signet.component.seal.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.View;

import java.io.IOException;

final class CameraStartClickListener implements View.OnClickListener {
    private CaptureSignActivity activity;

    CameraStartClickListener(CaptureSignActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressLint({"NewApi"})
    public final void onClick(View view) {
        activity.previewLayout.setVisibility(View.VISIBLE);
        activity.previewSurfaceView.setVisibility(View.VISIBLE);
        activity.introView.setVisibility(View.INVISIBLE);
        // Camera.open(int) only exists from API 9 (GINGERBREAD), so older releases fall back to
        // the no-argument open.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            try {
                activity.camera = Camera.open(0);
            } catch (Exception e) {
                e.printStackTrace();
                activity.setResult(20, new Intent().putExtra("BUNDLE_KEY_EXCEPTION_MSG", e.getMessage()));
                activity.finish();
            }
        } else {
            activity.camera = Camera.open();
        }
        activity.surfaceHolder = activity.previewSurfaceView.getHolder();
        activity.surfaceHolder.addCallback(activity);
        // SURFACE_TYPE_PUSH_BUFFERS is what older camera previews need.
        activity.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Attaching is skipped when no camera object was assigned.
        if (activity.camera != null) {
            try {
                activity.camera.setPreviewDisplay(activity.surfaceHolder);
                // Orientation 0 leaves the preview frames unrotated.
                activity.camera.setDisplayOrientation(0);
            } catch (IOException e) {
                e.printStackTrace();
                activity.setResult(20, new Intent().putExtra("BUNDLE_KEY_EXCEPTION_MSG", e.getMessage()));
                activity.finish();
            }
        }
        activity.startCameraPreview();
        activity.signImageView.setVisibility(View.INVISIBLE);
        activity.signActionLayout.setVisibility(View.INVISIBLE);
        activity.previewActionLayout.setVisibility(View.VISIBLE);
        activity.takePictureButton.setVisibility(View.VISIBLE);
    }
}
