package cn.org.bjca.signet.component.core.utils;

final class UiThreadRunnable implements Runnable {
    private ActivityDismissListener activityDismissListener;

    UiThreadRunnable(ActivityDismissListener activityDismissListener) {
        this.activityDismissListener = activityDismissListener;
    }

    @Override
    public final void run() {
        // Alpha 1.0 is fully opaque. Posted via runOnUiThread so the window change happens on the
        // UI thread.
        PopupHelper.setWindowAlpha(this.activityDismissListener.context, 1.0f);
    }
}
