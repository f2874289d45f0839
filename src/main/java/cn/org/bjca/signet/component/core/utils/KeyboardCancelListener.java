/*
 * Handles the keyboard popup's cancel button: the close is marked as user-made, the keyboard is
 * dismissed, and code2115 goes to the handler passed in.
 */
package cn.org.bjca.signet.component.core.utils;

import android.os.Handler;
import android.view.View;

import cn.org.bjca.signet.component.core.constants.SignetConstants;

/**
 * 键盘关闭监听器
 *
 */
final class KeyboardCancelListener implements View.OnClickListener {
    private Handler handler;

    /**
     * @param hdr 消息处理器
     */
    KeyboardCancelListener(Handler hdr) {
        // onClick sets dismissedByUser before dismissKeyboard so the dismiss listener does not
        // send 2115 as well.
        handler = hdr;
    }

    /**
     * 点击后标记为用户主动关闭，关闭键盘并通知业务层
     *
     * @param v 当前视图
     */
    @Override
    public final void onClick(View v) {
        // 标记为用户主动关闭，阻止 PopupDismissListener 再次发送消息
        PopupHelper.dismissedByUser = true;
        // 关闭键盘弹窗
        PopupHelper.dismissKeyboard();
        // 发送键盘消失消息给业务层
        AndroidUtil.sendMessage(SignetConstants.code2115, null, handler);
    }
}
