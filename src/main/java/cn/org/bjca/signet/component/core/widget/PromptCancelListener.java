/*
 * Cancel button handler for the fingerprint prompt. It clears notifyOnDismiss before dismissing,
 * so PromptDismissListener sends nothing. It then cancels the shared cancellation signal and sends
 * 2115 itself, so one click produces exactly one 2115.
 */
package cn.org.bjca.signet.component.core.widget;

import android.os.Message;
import android.view.View;

import cn.org.bjca.signet.component.core.constants.SignetConstants;
import cn.org.bjca.signet.component.core.utils.PopupHelper;

final class PromptCancelListener implements View.OnClickListener {
    private FingerprintPrompt.PromptBuilder builder;
    private FingerprintPrompt popup;

    PromptCancelListener(FingerprintPrompt.PromptBuilder promptBuilder, FingerprintPrompt popup) {
        this.builder = promptBuilder;
        this.popup = popup;
    }

    @Override
    public final void onClick(View view) {
        FingerprintPrompt.notifyOnDismiss = false;
        if (PopupHelper.cancellationSignal != null) {
            PopupHelper.cancellationSignal.cancel();
        }
        // The signal is nulled so that later code finds no pending cancellation to repeat.
        PopupHelper.cancellationSignal = null;
        this.popup.dismiss();
        // The message goes to the handler given to the builder, which must not be null.
        Message message = Message.obtain();
        message.what = SignetConstants.code2115;
        this.builder.handler.sendMessage(message);
    }
}
