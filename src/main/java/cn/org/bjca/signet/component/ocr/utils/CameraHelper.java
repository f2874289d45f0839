/*
 * Provides a lazily created singleton helper for the Android camera API. It also offers a static
 * method that logs each focus mode supported by a Camera.Parameters, and a comparator that orders
 * Camera.Size values by width alone.
 */
package cn.org.bjca.signet.component.ocr.utils;

import android.hardware.Camera;
import android.util.Log;

import java.util.Comparator;
import java.util.List;

public class CameraHelper {
    private static final String TAG = CameraHelper.class.getSimpleName();
    private static final float ASPECT_TOLERANCE = 0.2f;

    private CameraSizeComparator sizeComparator;

    private static CameraHelper instance = null;

    private CameraHelper() {
        new CameraSizeComparator();
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static CameraHelper getInstance() {
        if (instance == null) {
            instance = new CameraHelper();
        }
        return instance;
    }

    public static void logFocusModes(Camera.Parameters params) {
        // Writes one info line per supported focus mode, prefixed with focusModes--.
        final List<String> focusModes = params.getSupportedFocusModes();
        for (String mode : focusModes) {
            Log.i(TAG, "focusModes--" + mode);
        }
    }
    /**
     * 比较器
     */
    public final class CameraSizeComparator implements Comparator<Camera.Size> {
        private CameraHelper helper;
        /**
         * Orders by width only, so sizes with equal width but different heights compare as equal
         * and a stable sort leaves them in their existing relative order.
         */
        private  int compareSizes(Camera.Size lhs, Camera.Size rhs) {
            if (lhs.width == rhs.width) {
                return 0;
            } else if (lhs.width > rhs.width) {
                return 1;
            } else {
                return -1;
            }
        }

        @Override
        public final int compare(Camera.Size lhs, Camera.Size rhs) {
            return compareSizes(lhs, rhs);
        }

    }

}
