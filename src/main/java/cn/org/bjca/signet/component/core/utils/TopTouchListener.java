/*
 * Touch check that reports a touch as handled only when it lands above the view's top edge.
 */
package cn.org.bjca.signet.component.core.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * 弹窗触摸拦截：拦截弹窗上方区域的触摸事件
 *
 */
final class TopTouchListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // 触摸点位于弹窗上方（Y < 0）时消费事件，其余交由系统处理
        return event.getY() < 0.0f;
    }
}
