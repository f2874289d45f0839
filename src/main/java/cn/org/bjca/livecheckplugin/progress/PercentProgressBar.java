/*
 * Draws a horizontal progress bar whose percentage label moves with the progress point, splitting
 * the line into a reached segment before the label and an unreached segment after it. onMeasure
 * stores the content width in realWidth, and onDraw takes every x position from it. The paint,
 * colors and bar heights are protected so a subclass can draw with them, and each draw step sets
 * the paint color and stroke width it needs.
 */
package cn.org.bjca.livecheckplugin.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

public class PercentProgressBar extends ProgressBar {
    private int textColor = Color.WHITE;
    private static final int DEFAULT_TEXT_SIZE = 22;
    private static final int DEFAULT_TEXT_COLOR = Color.WHITE;
    private static final int DEFAULT_UNREACHED_COLOR = 0xFFD3D6DA;
    private static final int DEFAULT_REACHED_HEIGHT = 2;
    private static final int DEFAULT_UNREACHED_HEIGHT = 2;
    private static final int DEFAULT_TEXT_GAP = 10;

    private static final int DEFAULT_REACHED_COLOR = 0xFF9AC79C;
    /**
     * the size of textSize  (sp)
     */
    private int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,DEFAULT_TEXT_SIZE,getResources().getDisplayMetrics());
    /**
     * the distance between progress text and progressbar
     */
    private int textGap = dpToPx(DEFAULT_TEXT_GAP);;
    /**
     * the height of reached progress bar
     */
    protected int reachedBarHeight = dpToPx(DEFAULT_REACHED_HEIGHT);;
    /**
     * the color of reached progress bar
     */
    protected int reachedBarColor = DEFAULT_REACHED_COLOR;

    /**
     * the color of unreached progress bar
     */
    protected int unreachedBarColor = DEFAULT_UNREACHED_COLOR;
    /**
     * the height of unreached progess bar
     */
    protected int unreachedBarHeight = dpToPx(DEFAULT_UNREACHED_HEIGHT);

    protected Paint paint = new Paint();

    private boolean showText = true;

    private PercentProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        unreachedBarColor = DEFAULT_UNREACHED_COLOR;
        paint.setTextSize(textSize);
        paint.setColor(textColor);
    }

    public PercentProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * This is the width between the left and right padding, set in onMeasure; it stays zero until
     * the first measure.
     */
    private int realWidth;

    private void resetUnreachedColor() {
        unreachedBarColor = DEFAULT_UNREACHED_COLOR;
    }
    /**
     * Under EXACTLY the spec size is used as is. Otherwise the height is the padding plus the
     * larger of the thicker bar and the text line height, capped at the spec size under AT_MOST.
     * For example, no padding, 4 px bars and a 30 px text line give 30, or 20 under AT_MOST 20.
     */
    private int measureHeight(int heightMeasureSpec) {
        int result = 0;
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int size = MeasureSpec.getSize(heightMeasureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            float textHeight = (paint.descent() - paint.ascent());
            result = (int) (getPaddingTop() + getPaddingBottom() + Math.max(Math.max(reachedBarHeight, unreachedBarHeight), Math.abs(textHeight)));
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, size);
            }
        }
        return result;
    }

    private int defaultTextSize(int size) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,DEFAULT_TEXT_SIZE,getResources().getDisplayMetrics());
    }

    protected final int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.save();
        // Moving the origin to the vertical center lets both lines be drawn at y = 0.
        canvas.translate(getPaddingLeft(), getHeight() / 2);
        boolean noNeedBg = false;
        float ratio = getProgress() * 1.0f / getMax();
        float progressPosX = (int) (realWidth * ratio);//该字符串的位置
        String text = getProgress() + "%";
        float textWidth = paint.measureText(text);//字符的长度
        float textHeight = (paint.descent() + paint.ascent()) / 2;
        // When the label would run past the right end, it is pinned there and the unreached
        // segment is dropped. For example, realWidth 400 with a 40 px label at 100% gives position
        // 400, which is pinned to 360.
        if (progressPosX + textWidth > realWidth) {
            progressPosX = realWidth - textWidth;
            noNeedBg = true;
        }

        // Half the gap separates each line from the label. At 50% with realWidth 400, gap 20 and a
        // 40 px label, the reached line runs from 0 to 190 and the unreached line from 250 to 400.
        float endX = progressPosX - textGap / 2;
        if (endX > 0) {
            paint.setColor(reachedBarColor);
            paint.setStrokeWidth(reachedBarHeight);
            canvas.drawLine(0, 0, endX, 0, paint);
        }
        if (showText) {
            paint.setColor(this.textColor);
            // ascent is negative, so negating the half-sum of descent and ascent moves the
            // baseline down and centers the text on the line.
            canvas.drawText(text, progressPosX, -textHeight, paint);
        }
        if (!noNeedBg) {
            float start = progressPosX + textGap / 2 + textWidth;
            paint.setColor(unreachedBarColor);
            paint.setStrokeWidth(unreachedBarHeight);
            canvas.drawLine(start, 0, realWidth, 0, paint);
        }
        canvas.restore();
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the spec size in every mode; only the height is computed.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
        realWidth = getMeasuredWidth() - getPaddingRight() - getPaddingLeft();
    }

}
