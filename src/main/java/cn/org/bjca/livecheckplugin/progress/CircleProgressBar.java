/*
 * Draws a progress ring with three parts: a full circle in the unreached color, an arc in the
 * reached color, and the raw progress number in gray at the center. The arc sweeps clockwise from
 * three o'clock by progress / max of 360 degrees. onDraw relies on strokeWidth and radius as last
 * computed by onMeasure.
 */
package cn.org.bjca.livecheckplugin.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public final class CircleProgressBar extends PercentProgressBar {
    /**
     * the border width of out arc
     */
    private int strokeWidth;

    /**
     * the radius of in arc
     */
    private int radius = dpToPx(30);

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    private CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, null);
        // The progress arc is drawn 2.5 times as thick as the background ring, so a 4 px ring
        // gives a 10 px arc.
        this.reachedBarHeight = (int) (this.unreachedBarHeight * 2.5f);
        radius = 60;
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);// 消除锯齿
        paint.setDither(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected final synchronized void onDraw(Canvas canvas) {
        String text = getProgress() + "";
        float textWidth = paint.measureText(text);
        float textHeight = (paint.descent() + paint.ascent()) / 2;

        canvas.save();
        // Shifting by half the stroke keeps the outer half of the ring's stroke inside the
        // padding.
        canvas.translate(getPaddingLeft() + strokeWidth / 2, getPaddingTop() + strokeWidth / 2);
        // The style is reset on every draw because the text step at the end leaves it at FILL.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(unreachedBarColor);
        paint.setStrokeWidth(unreachedBarHeight);
        canvas.drawCircle(radius, radius, radius, paint);
        paint.setColor(reachedBarColor);
        paint.setStrokeWidth(reachedBarHeight);
        float sweepAngle = getProgress() * 1.0f / getMax() * 360;
        canvas.drawArc(new RectF(0, 0, radius << 1, radius << 1), 0, sweepAngle, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF999999);
        canvas.drawText(text, radius - textWidth / 2, radius - textHeight, paint);
        canvas.restore();
    }

    @Override
    protected final synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        strokeWidth = Math.max(reachedBarHeight,unreachedBarHeight);
        int expect = radius * 2 + strokeWidth + getPaddingLeft() + getPaddingRight();
        int width = resolveSize(expect,widthMeasureSpec);
        int height = resolveSize(expect,heightMeasureSpec);
        int realWidth = Math.min(width, height);
        // The radius is refit to the square that was actually granted. For example, a 160 px
        // square with padding 5 on each side and strokeWidth 10 gives (160 - 10 - 10) / 2 = 70.
        radius = (realWidth - getPaddingLeft() - getPaddingRight()-strokeWidth) / 2;
        setMeasuredDimension(realWidth, realWidth);
    }

}
