/*
 * Wraps android.hardware.Camera as a process-wide singleton: init creates it once from the screen
 * size, and get returns it, or null before init. Requests are ignored unless openDriver and then
 * startPreview have run. Each request for a frame or an autofocus pass stores its handler and
 * message code, and the camera callback clears the handler before replying, so a request yields at
 * most one message. stopPreview forgets pending requests, and closeDriver releases the camera. The
 * screen size drives the preview size choice, the centred scan square and the mapping of that
 * square onto frame pixels.
 */
package cn.org.bjca.signet.component.qr.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * 相机管理: opens the camera, runs the preview and hands single preview frames and autofocus
 * results to the handlers that ask for them.
 */
public final class CameraManager {

    /** Delay before the next autofocus is asked for. */
    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

    private static CameraManager cameraManager;

    /**
     * Taken once from the default display in the constructor and never updated, so later size or
     * orientation changes are not seen.
     */
    private final Point screenResolution;
    private Camera camera;
    private Point previewSize;
    private Rect framingRect;
    private boolean previewing;
    private Handler previewHandler;
    private int previewMessage;
    private Handler autoFocusHandler;
    private int autoFocusMessage;

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera cam) {
            // One frame per request: the handler is dropped once the frame is sent.
            Handler handler = previewHandler;
            if (handler != null) {
                previewHandler = null;
                handler.obtainMessage(previewMessage, previewSize.x, previewSize.y, data).sendToTarget();
            }
        }
    };

    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera cam) {
            Handler handler = autoFocusHandler;
            if (handler != null) {
                autoFocusHandler = null;
                // The Boolean result arrives 1.5 s later, so a handler that asks again on each
                // reply focuses about every 1.5 s.
                handler.sendMessageDelayed(handler.obtainMessage(autoFocusMessage, success), AUTO_FOCUS_INTERVAL_MS);
            }
        }
    };

    private CameraManager(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        screenResolution = new Point(display.getWidth(), display.getHeight());
    }

    public static void init(Context context) {
        // Later calls keep the first instance and ignore their context.
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    /**
     * Opens the camera and shows its preview on holder.
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            // Camera.open returns null when the device has no back-facing camera.
            if (camera == null) {
                throw new IOException("no camera");
            }
        }
        camera.setPreviewDisplay(holder);
        Camera.Parameters parameters = camera.getParameters();
        // With no supported sizes, the camera keeps its default preview size.
        Camera.Size size = findPreviewSize(parameters.getSupportedPreviewSizes());
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        camera.setParameters(parameters);
        // Read back from the camera so that previewSize matches the frames the callback will
        // deliver.
        Camera.Size used = camera.getParameters().getPreviewSize();
        previewSize = new Point(used.width, used.height);
        // The screen is portrait while the sensor is landscape.
        camera.setDisplayOrientation(90);
    }

    /**
     * The supported size (landscape) nearest to the portrait screen turned sideways.
     */
    private Camera.Size findPreviewSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        int bestDiff = Integer.MAX_VALUE;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                // Compares width with screen height and height with screen width. On a 1080×1920
                // screen, 1920×1080 scores 0 and 1280×720 scores 1000; ties keep the earlier size.
                int diff = Math.abs(size.width - screenResolution.y) + Math.abs(size.height - screenResolution.x);
                if (diff < bestDiff) {
                    bestDiff = diff;
                    best = size;
                }
            }
        }
        return best;
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            // Pending requests are forgotten, so their callbacks send nothing if they still fire.
            previewHandler = null;
            autoFocusHandler = null;
            previewing = false;
        }
    }

    /**
     * Sends the next preview frame to handler as message what (arg1 width, arg2 height, obj the
     * NV21 data).
     */
    public void requestPreviewFrame(Handler handler, int what) {
        if (camera != null && previewing) {
            // A new request replaces any pending handler and message code.
            previewHandler = handler;
            previewMessage = what;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /**
     * Focuses once; handler gets message what (obj the Boolean outcome) a little later.
     */
    public void requestAutoFocus(Handler handler, int what) {
        if (camera != null && previewing) {
            autoFocusHandler = handler;
            autoFocusMessage = what;
            camera.autoFocus(autoFocusCallback);
        }
    }

    /**
     * The scan frame in screen coordinates, centred.
     */
    public Rect getFramingRect() {
        if (framingRect == null) {
            // The square's side is five eighths of the shorter screen edge; on a 1080×1920 screen
            // that gives side 675, left 202 and top 622, and the result is cached.
            int side = Math.min(screenResolution.x, screenResolution.y) * 5 / 8;
            int left = (screenResolution.x - side) / 2;
            int top = (screenResolution.y - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /**
     * The luminance of the part of a portrait (already turned) frame that lies under the scan
     * frame.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect frame = getFramingRect();
        // Scales the screen rectangle to frame pixels, multiplying before dividing; a 1080×1920
        // frame on a 1080×1920 screen keeps the same rectangle.
        int left = frame.left * width / screenResolution.x;
        int right = frame.right * width / screenResolution.x;
        int top = frame.top * height / screenResolution.y;
        int bottom = frame.bottom * height / screenResolution.y;
        // false means no horizontal flip; the crop must fit inside width × height, or the
        // constructor throws.
        return new PlanarYUVLuminanceSource(data, width, height, left, top,
                right - left, bottom - top, false);
    }
}
