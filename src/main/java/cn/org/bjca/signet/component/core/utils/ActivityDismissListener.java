package cn.org.bjca.signet.component.core.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.PopupWindow;

/**
 * 弹层Dismiss回调接口实现
 *
 */
final class ActivityDismissListener implements PopupWindow.OnDismissListener {
    final Context context;
    private Handler handler;

    /**
     * 弹层Dismiss回调接口实现构造器
     *
     * @param context Activity
     * @param handler Handler
     */
    ActivityDismissListener(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * 重置透明度，如果不是用户主动关闭则发送取消消息
     */
    @Override
    public final void onDismiss() {
        ((Activity) this.context).runOnUiThread(new UiThreadRunnable(this));
        // Button listeners set dismissedByUser and send their own message. Only other dismissals,
        // such as a touch outside, report 2115 here.
        if (!PopupHelper.dismissedByUser) {
            AndroidUtil.sendMessage(2115, null, this.handler);
        }
    }

}
