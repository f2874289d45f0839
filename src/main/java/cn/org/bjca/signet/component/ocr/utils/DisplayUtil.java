/*
 * Converts pixels to dp by dividing by the display density and rounding half up; for example, 100
 * px at density 3 gives 34.
 */
package cn.org.bjca.signet.component.ocr.utils;

import android.content.Context;

public final class DisplayUtil {

    /**
     * 像素转 dp
     */
    public static int pxToDp(Context context, int px) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }
}
