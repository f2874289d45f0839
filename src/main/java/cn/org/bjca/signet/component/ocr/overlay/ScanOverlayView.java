/*
 * Draws a scan-frame overlay: a translucent mask around a rectangle set as fractions of the
 * display size, and a pair of colored bars at each corner of that rectangle. The display size is
 * read once in the constructor. onDraw rebuilds the frame from it on every pass, while the mask
 * strips reach out to the canvas size.
 */
package cn.org.bjca.signet.component.ocr.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

/**
 * 准星框
 */
@SuppressLint("DrawAllocation")
public final class ScanOverlayView extends View {
    private final Paint paint;
    private final int maskColor;
    private final int shadowColor;
    private int screenWidth;
    private int screenHeight;
    private Bitmap bitmap;

    private static final int OPAQUE_ALPHA = 0xFF;

    public ScanOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getResources();
        this.paint = new Paint();
        this.maskColor = 0x66000000;
        this.shadowColor = 0xB0000000;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Display size is read only here, so later draws keep the frame where these values put it.
        this.screenWidth = wm.getDefaultDisplay().getWidth();
        this.screenHeight = wm.getDefaultDisplay().getHeight();
    }

    @Override
    @SuppressLint({ "DrawAllocation", "NewApi" })
    public final void onDraw(Canvas canvas) {
    	/**准星框的坐标数据**/
        int top = (int) (screenHeight*0.25);//顶部起点
        // For a 1080x1920 display the frame spans y=480 to y=1056 and x=108 to x=972.
        int bottom = (int) (screenHeight*0.55);//底部终点
        int left = (int) (screenWidth*0.10);//左边起点
        int right = (int) (screenWidth*0.90);//右边终点

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // 画扫描框外面的阴影部分
        paint.setColor(maskColor);
        // These four strips cover everything outside the frame; the +1 offsets leave the bottom
        // and right edge rows inside the clear area.
        canvas.drawRect(0, 0, width, top, paint);
        canvas.drawRect(0, top, left, bottom+1, paint);
        canvas.drawRect(right+1, top, width, bottom + 1, paint);
        canvas.drawRect(0, bottom+1, width, height, paint);
        // 绘制扫描框的四角
        paint.setColor(0xFF0073C8);
        // Each corner is a vertical bar and a horizontal bar, both 5 pixels thick and 40 pixels
        // long; the lower vertical bars run from bottom-39 to bottom+1, which is also 40.
        canvas.drawRect(left, top, left+5, top+40, paint);//左上角最小框
        canvas.drawRect(left, top, left+40, top+5, paint);//左上角最大框
        canvas.drawRect(right-5, top, right+1, top+40, paint);//右上角最小框
        canvas.drawRect(right-40, top, right, top+5, paint);//右上角最大框
        canvas.drawRect(left, bottom-5-34, left+5, bottom+1, paint);//左下角最小框
        canvas.drawRect(left, bottom-5, left+40, bottom+1, paint);//左下角最大框
        canvas.drawRect(right-5, bottom-5-34, right+1, bottom+1, paint);//右下角最小框
        canvas.drawRect(right-40, bottom-5, right, bottom+1, paint);//右下角最大框
    }

}
