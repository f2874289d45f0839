/*
 * Sets the owner's Activity window alpha back to 1.0 when run; PopupDismissListener posts it to
 * the UI thread after a popup closes.
 */
package cn.org.bjca.signet.component.core.utils;

/**
 * UI 线程恢复透明度任务
 *
 */
final class AlphaRestoreRunnable implements Runnable {
    private PopupDismissListener owner;

    /**
     * @param owner 所属弹窗关闭监听器
     */
    AlphaRestoreRunnable(PopupDismissListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // 恢复窗口透明度
        PopupHelper.setWindowAlpha(owner.context, 1.0f);
    }
}
