/*
 * Both touch hooks return false, so swipes are neither intercepted nor acted on, and pages change
 * only when code changes them.
 */
package cn.org.bjca.livecheckplugin.progress;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * 检测步骤页：只由检测流程翻页，不响应滑动
 */
public class FaceViewPager extends ViewPager {

    public FaceViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
