package cn.org.bjca.signet.component.core.utils;

final class DelayedZoomRunnable implements Runnable {
	private ZoomAnimator animTarget;

	DelayedZoomRunnable(ZoomAnimator animator) {
		super();
		this.animTarget = animator;
	}

	@Override
	public final void run() {
		// Restores the animator's window to full opacity (alpha 1.0) when the delayed post runs.
		PopupHelper.setWindowAlpha(this.animTarget.context, 1.0f);
	}
}
