/*
 * Touch check that reports a touch as handled only when it falls outside the stored view's width
 * and height.
 */
package cn.org.bjca.signet.component.core.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * 
 * 判断触摸点是否位于弹层区域之外的监听器
 * 
 */
final class OutsideTouchListener implements View.OnTouchListener {
    /**
     * 弹层区域
     */
    private View view;

    /**
     * 触摸监听器构造器
     * 
     * @param view 弹层区域
     */
    OutsideTouchListener(View view) {
        this.view = view;
    }
    @Override
    public final boolean onTouch(View v, MotionEvent motionEvent) {
        // Coordinates are compared against 0 and the view's size. With a view 200 high, y = -5 or
        // y = 250 returns true, and y = 100 inside the width returns false.
        return motionEvent.getY() < 0.0f || motionEvent.getY() > ((float) this.view.getHeight()) || motionEvent.getX() < 0.0f || motionEvent.getX() > ((float) this.view.getWidth());
    }
}
