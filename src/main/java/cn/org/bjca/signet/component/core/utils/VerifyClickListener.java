/*
 * Handler for the verify button on the PIN input popup. Every click marks the popup as closed by
 * the user and closes it. Only in confirm mode does the click also read the random PIN stored for
 * the current MSSP id and send it as 2119. If that read fails, the exception goes to the handler
 * instead.
 */
package cn.org.bjca.signet.component.core.utils;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import cn.org.bjca.signet.component.core.constants.SignetConstants;
import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.db.SecureStore;

/**
 * PIN输入框验证按钮监听器
 *
 */
final class VerifyClickListener implements View.OnClickListener {
    /**
     * 验证类型
     */
    private int type;
    /**
     * Activity
     */
    private Context context;
    /**
     * Handler
     */
    private Handler handler;
    
    /**
     * 按钮监听器构造器
     * 
     * @param type 验证类型
     * @param context Activity
     * @param handler Handler
     */
    VerifyClickListener(int type, Context context, Handler handler) {
        this.type = type;
        this.context = context;
        this.handler = handler;
    }

    /**
     * 取消PIN输入弹层，并发送随机PIN码
     */
    @Override
    public final void onClick(View v) {
        // The flag is set before dismissMainPopup() runs, so it is already true during the
        // dismissal.
        PopupHelper.dismissedByUser = true;
        PopupHelper.dismissMainPopup();
        // In any other mode the click only closes the popup and sends nothing.
        if (this.type == PopupHelper.PopupMode.MODE_CONFIRM) {
            try {
                AndroidUtil.sendMessage(SignetConstants.code2119, SecureStore.getInstance(this.context)
                        .getValue(SignetPrefs.getConfig(this.context, "CURRENT_MSSP_ID"), "_RANDOM_PIN"), this.handler);
            } catch (SignetException e) {
                // If the secure store fails, 2119 is not sent and the handler gets the error.
                AndroidUtil.handleExceptionWithHandler(e, this.handler);
            }
        }
    }
}
