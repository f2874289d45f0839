package cn.org.bjca.signet.component.core.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.org.bjca.signet.component.core.keyboard.KeyLabelMap;
import cn.org.bjca.signet.component.core.widget.FingerprintPrompt;

/**
 * 指纹认证状态消息处理句柄
 *
 */
final class PopupHandler extends Handler {
    /**
     * 指纹认证弹出窗口
     */
    private FingerprintPrompt popup;
    /**
     * Activity
     */
    private Context           context;
    /**
     * Handler
     */
    private Handler           handler;
    /**
     * Builder
     */
    private FingerprintPrompt.PromptBuilder builder;

    /**
     * 消息句柄构造器
     * 
     * @param popup 指纹认证弹出窗口
     * @param context Activity
     * @param handler Hanlder
     * @param builder Builder
     */
    PopupHandler(FingerprintPrompt   popup, Context               context, Handler               handler,
                                       FingerprintPrompt.PromptBuilder  builder) {
        this.popup = popup;
        this.context = context;
        this.handler = handler;
        this.builder = builder;
    }

    /**
     * 消息处理实现
     */
    @Override
    public final void handleMessage(Message msg) {
        /*
         * -1 认证失败次数达到上限或认证出错，关闭弹窗并跳转键盘输入
         * 0  认证失败，更新弹窗信息
         * 1  关闭指纹弹窗
         */
        switch (msg.what) {
            // Too many failures or a lockout error. notifyOnDismiss is cleared before dismiss() so
            // no 2115 is sent; the sensor stops listening and input falls back to the PIN keyboard.
            case -1:
                FingerprintPrompt.notifyOnDismiss = false;
                if (PopupHelper.cancellationSignal != null) {
                    PopupHelper.cancellationSignal.cancel();
                }
                PopupHelper.cancellationSignal = null;
                this.popup.dismiss();
                PopupHelper.showKeyboard(
                        this.context,
                        SignetPrefs.getConfig(this.context, "KEYBOARD_RESET_SHOW")
                                .equalsIgnoreCase(KeyLabelMap.TRUE_VALUE), this.handler);
                break;
            // Returns without the reset below, so failureCount keeps counting failures across
            // attempts.
            case 0:
                PopupHelper.showFingerprintFailed(this.context, this.builder);
                return;
            // Success. The prompt closes silently and FingerprintCallback sends the result itself.
            case 1:
                FingerprintPrompt.notifyOnDismiss = false;
                this.popup.dismiss();
                break;
            default:
                return;
        }
        // Reached only by -1 and 1, so the next session starts counting failures from zero.
        PopupHelper.failureCount = 0;
    }
}
