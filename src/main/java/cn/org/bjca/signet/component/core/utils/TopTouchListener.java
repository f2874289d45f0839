package cn.org.bjca.signet.component.core.utils;

import android.view.MotionEvent;
import android.view.View;

final class TopTouchListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View v, MotionEvent motionEvent) {
        // Consumes only touches above the view's top edge. Everything else passes through.
        return motionEvent.getY() < 0.0f;
    }
}
