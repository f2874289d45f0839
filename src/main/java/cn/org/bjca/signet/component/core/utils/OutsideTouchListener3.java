package cn.org.bjca.signet.component.core.utils;

import android.view.MotionEvent;
import android.view.View;

final class OutsideTouchListener3 implements View.OnTouchListener {
	private View anchorView;

	OutsideTouchListener3(View anchor) {
		super();
		this.anchorView = anchor;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		// Returns true, consuming the touch, only when it lands outside the anchor's width and
		// height.
		return event.getY() < 0f || event.getY() > ((float)this.anchorView.getHeight()) || event.getX() < 0f || event
				.getX() > ((float)this.anchorView.getWidth());
	}
}
