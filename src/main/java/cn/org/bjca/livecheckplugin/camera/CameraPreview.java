/*
 * A SurfaceView that owns at most one Camera at a time. startPreview opens the camera with the
 * configured id, requests a 640x480 preview, binds the preview to this view's holder and sends
 * every frame to the liveness engine. stopPreview unhooks and releases the camera. The id and
 * orientation setters take effect only at the next startPreview.
 */
package cn.org.bjca.livecheckplugin.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.view.SurfaceView;

import cn.cloudwalk.CloudwalkSDK;
import cn.org.bjca.livecheckplugin.util.LiveLogger;

/**
 * 相机预览：打开摄像头预览，并把每一帧（NV21）交给活体检测引擎
 */
public class CameraPreview extends SurfaceView implements Camera.PreviewCallback {

    private static final int PREVIEW_WIDTH = 640;
    private static final int PREVIEW_HEIGHT = 480;

    private Camera camera;
    private int cameraId;
    private int orientation;
    private int frameWidth;
    private int frameHeight;

    public CameraPreview(Context context) {
        super(context);
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    /**
     * 打开摄像头并开始预览；已在预览时不重复打开，打不开时只记录日志
     */
    public void startPreview() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open(cameraId);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(PREVIEW_WIDTH, PREVIEW_HEIGHT);
            camera.setParameters(parameters);
            // The size is read back from the camera rather than assumed, so pushFrame gets the
            // dimensions the camera reports.
            Camera.Size size = camera.getParameters().getPreviewSize();
            frameWidth = size.width;
            frameHeight = size.height;
            // Portrait turns only the on-screen preview 90 degrees. The frame bytes passed to
            // onPreviewFrame are not rotated.
            camera.setDisplayOrientation(orientation == Configuration.ORIENTATION_PORTRAIT ? 90 : 0);
            camera.setPreviewDisplay(getHolder());
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            LiveLogger.log("camera: " + e);
            // A half-opened camera is released and the field cleared, so a later startPreview
            // tries again.
            stopPreview();
        }
    }

    /**
     * 停止预览并释放摄像头
     */
    public void stopPreview() {
        if (camera == null) {
            return;
        }
        // The callback is cleared before stopping and releasing the camera, so no frame reaches
        // the engine for a released camera.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        CloudwalkSDK.getInstance().pushFrame(data, frameWidth, frameHeight);
    }
}
