package cn.org.bjca.signet.component.qr.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import cn.org.bjca.signet.component.qr.camera.CameraManager;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 取景框: darkens the screen outside the scan frame, outlines the frame and marks the points the
 * decoder has found.
 */
public final class ViewfinderView extends View {

    private static final long REDRAW_DELAY_MS = 100L;
    private static final int MASK_COLOR = 0x60000000;
    private static final int FRAME_COLOR = 0xFF00CC00;
    private static final int POINT_COLOR = 0xC0FFFF00;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>();

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing to frame before the camera is set up (it waits for the camera permission).
        if (CameraManager.get() == null) {
            return;
        }
        Rect frame = CameraManager.get().getFramingRect();
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(MASK_COLOR);
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(FRAME_COLOR);
        canvas.drawRect(frame, paint);

        List<ResultPoint> points;
        synchronized (this) {
            points = possibleResultPoints;
            possibleResultPoints = new ArrayList<ResultPoint>();
        }
        // The points are in the scanned part of the preview frame: drawn from the scan frame's corner.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(POINT_COLOR);
        for (ResultPoint point : points) {
            canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 6.0f, paint);
        }
        postInvalidateDelayed(REDRAW_DELAY_MS, frame.left, frame.top, frame.right, frame.bottom);
    }

    public synchronized void addPossibleResultPoint(ResultPoint point) {
        possibleResultPoints.add(point);
    }

    /**
     * No decoded picture is ever kept over the preview: this only redraws the live frame.
     */
    public void clearResultBitmap() {
        invalidate();
    }
}
