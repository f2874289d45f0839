/*
 * Image and camera-preview helpers for rotating a bitmap, choosing a camera preview size close to
 * the screen, and encoding a bitmap as Base64 JPEG text. Preview-size selection reads the camera's
 * comma-separated size list from its parameters and parses entries of the form WIDTHxHEIGHT. It
 * keeps the entry with the smallest combined width and height distance from a target point. When
 * no usable entry exists, it falls back to the target rounded down to multiples of 8.
 */
package cn.org.bjca.signet.component.ocr.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.Base64;
import android.view.Display;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.util.regex.Pattern;

public final class ImageUtils {

    private static final Pattern COMMA_PATTERN = Pattern.compile(",");

    /**
     * Rotates by 90 degrees clockwise with filtering and returns a new bitmap whose width and
     * height are swapped.
     */
    public static Bitmap rotateBitmap(int orientation, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Performs the same selection as getCameraResolution, but it targets the screen size as given,
     * without swapping to landscape.
     */
    private static Point findPreviewSize(Camera.Parameters parameters, Point screenPoint) {
        // Tries the list key first and falls back to the single-value key when the list is absent.
        String previewSizeValueString = parameters.get("preview-size-values");
        if (previewSizeValueString == null) {
            previewSizeValueString = parameters.get("preview-size-value");
        }
        Point cameraPoint = null;
        if (previewSizeValueString != null) {
            cameraPoint = parseBestSize(previewSizeValueString, screenPoint);
        }

        if (cameraPoint == null) {
            // Rounds each dimension down to a multiple of 8 by clearing the low three bits, so
            // 1080 stays 1080 and 1925 becomes 1920.
            cameraPoint = new Point((screenPoint.x >> 3) << 3, (screenPoint.y >> 3) << 3);
        }
        return cameraPoint;
    }

    public static Point getCameraResolution(Camera camera, Context context) {
        Point bestPreviewSize = new Point();
        Camera.Parameters parameters = camera.getParameters();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point screenPoint = new Point(display.getWidth(), display.getHeight());
        Point displaySuggest = new Point();
        displaySuggest.x = screenPoint.x;
        displaySuggest.y = screenPoint.y;
        //判断是否横屏
        if (screenPoint.x < screenPoint.y) {
            displaySuggest.x = screenPoint.y;
            displaySuggest.y = screenPoint.x;
        }
        String previewSizeValueString = parameters.get("preview-size-values");
        if (previewSizeValueString == null) {
            previewSizeValueString = parameters.get("preview-size-value");
        }
        Point cameraPoint = null;
        if (previewSizeValueString != null) {
            cameraPoint = parseBestSize(previewSizeValueString, displaySuggest);
        }

        if (cameraPoint == null) {
            cameraPoint = new Point((displaySuggest.x >> 3) << 3, (displaySuggest.y >> 3) << 3);
        }
        return  cameraPoint;
    }

    /**
     * Returns null when no entry parses to a positive width and height, which lets callers apply
     * their rounding fallback.
     */
    private static Point parseBestSize(CharSequence previewValues, Point screenPoint) {
        Point bestSize = null;
        String[] supportValues = COMMA_PATTERN.split(previewValues);
        int smallestDiff = Integer.MAX_VALUE;
        int bestSupportedWidth = 0;
        int bestSupportedHeight = 0;
        for (String supportedValue : supportValues) {
            supportedValue = supportedValue.trim();
            // Entries without an 'x' are skipped here, and entries with non-numeric parts are
            // skipped by the catch below.
            int dimPosition = supportedValue.indexOf('x');
            if (dimPosition < 0) {
                continue;
            }
            try {
                int newHeight = Integer.parseInt(supportedValue.substring(dimPosition + 1));
                int newWidth = Integer.parseInt(supportedValue.substring(0, dimPosition));

                // The distance is the sum of the absolute differences: for a target of 1920x1080,
                // 1280x720 scores 640+360=1000 and 1920x1088 scores 8, so the latter wins.
                int newDiff = Math.abs(newWidth - screenPoint.x) + Math.abs(newHeight - screenPoint.y);
                // An exact match ends the scan at once; on ties the earlier entry stays, because
                // the comparison below is strict.
                if (newDiff == 0) {
                    bestSupportedWidth = newWidth;
                    bestSupportedHeight = newHeight;
                    break;
                } else if (newDiff < smallestDiff) {
                    smallestDiff = newDiff;
                    bestSupportedWidth = newWidth;
                    bestSupportedHeight = newHeight;
                }
            } catch (NumberFormatException nfe) {
                continue;
            }
        }

        if (bestSupportedWidth > 0 && bestSupportedHeight > 0) {
            bestSize = new Point(bestSupportedWidth, bestSupportedHeight);
        }
        return bestSize;
    }

    /**
     * Closes a stream, ignoring a null stream or a failure to close.
     */
    public static void closeQuietly(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Returns null for a null bitmap or when an IOException occurs, and otherwise returns the
     * Base64 text of a JPEG at quality 100.
     */
    public static String encodeBitmap(Bitmap bitmap) {
        String imgBase64 = null;
        if (bitmap != null) {
            ByteArrayOutputStream stream = null;
            try {
                stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                stream.flush();
                stream.close();
                // Reading bytes after close works because closing a ByteArrayOutputStream has no
                // effect; Base64.DEFAULT output contains line breaks.
                imgBase64 = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
            } catch (IOException e) {
                e.printStackTrace();
                imgBase64 = null;
            } finally {
                if (stream != null) {
                    try {
                        stream.flush();
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
        return imgBase64;
    }
}
