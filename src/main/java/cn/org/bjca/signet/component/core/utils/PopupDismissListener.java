package cn.org.bjca.signet.component.core.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.PopupWindow;

import cn.org.bjca.signet.component.core.constants.SignetConstants;

/**
 * 弹窗关闭监听器
 * <p>
 * 弹窗关闭时恢复 Activity 透明度为 1.0，并发送消息通知业务层
 *
 */
final class PopupDismissListener implements PopupWindow.OnDismissListener {
    /**
     * Package-visible so AlphaRestoreRunnable can read it.
     */
    final Context context;
    private Handler handler;

    /**
     * @param context 上下文（Activity）
     * @param handler 消息处理器
     */
    PopupDismissListener(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * 弹窗关闭后恢复透明度，并发送关闭消息
     */
    @Override
    public final void onDismiss() {
        // 在 UI 线程恢复 Activity 透明度
        ((Activity) context).runOnUiThread(new AlphaRestoreRunnable(this));
        // 如果不是用户主动关闭，通知业务层
        if (!PopupHelper.dismissedByUser) {
            // Skipped when a close button already sent 2115 and set dismissedByUser, so each
            // dismissal sends the message once.
            AndroidUtil.sendMessage(SignetConstants.code2115, null, handler);
        }
    }
}
