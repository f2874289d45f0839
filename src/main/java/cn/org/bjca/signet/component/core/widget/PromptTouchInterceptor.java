/*
 * Swallows touches that land outside the prompt's content bounds and lets all other touches
 * through.
 */
package cn.org.bjca.signet.component.core.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * 指纹弹层触摸拦截：消费落在弹层区域之外的触摸
 */
final class PromptTouchInterceptor implements View.OnTouchListener {
    private View content;

    PromptTouchInterceptor(FingerprintPrompt.PromptBuilder builder, View content) {
        this.content = content;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Coordinates are relative to v; with content 600 px tall, a touch at y = 650 returns true
        // and is consumed.
        return event.getY() < 0.0f || event.getY() > ((float) content.getHeight())
                || event.getX() < 0.0f || event.getX() > ((float) content.getWidth());
    }
}
