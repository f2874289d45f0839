/*
 * Reacts to the confirm popup closing by scheduling a ConfirmAlphaRestoreRunnable, which reads
 * this listener's context.
 */
package cn.org.bjca.signet.component.core.utils;

import android.content.Context;
import android.os.Handler;
import android.widget.PopupWindow;

/**
 * showConfirm 弹层关闭监听器：稍后在 UI 线程恢复窗口透明度
 */
final class ConfirmDismissListener implements PopupWindow.OnDismissListener {
    /**
     * Package-visible so ConfirmAlphaRestoreRunnable can read it.
     */
    final Context context;

    ConfirmDismissListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onDismiss() {
        // new Handler() binds to the Looper of the thread calling onDismiss, and the alpha reset
        // runs there 100 ms later.
        new Handler().postDelayed(new ConfirmAlphaRestoreRunnable(this), 100L);
    }
}
