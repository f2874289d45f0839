/*
 * Posted by ConfirmDismissListener; when run, it sets the window alpha for that listener's context
 * back to fully opaque.
 */
package cn.org.bjca.signet.component.core.utils;

final class ConfirmAlphaRestoreRunnable implements Runnable {
	private ConfirmDismissListener owner;

	ConfirmAlphaRestoreRunnable(ConfirmDismissListener owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void run() {
		// Restores the listener's window to full opacity (alpha 1.0) when the delayed post runs.
		PopupHelper.setWindowAlpha(this.owner.context, 1.0f);
	}
}
