/*
 * Dismiss handler for the fingerprint prompt. It acts only when notifyOnDismiss is still true,
 * which means the cancel button and PopupHandler did not start this dismissal. In that case it
 * cancels and clears the shared cancellation signal, then sends 2115 to the builder's handler.
 */
package cn.org.bjca.signet.component.core.widget;

import android.os.Message;
import android.widget.PopupWindow;

import cn.org.bjca.signet.component.core.constants.SignetConstants;
import cn.org.bjca.signet.component.core.utils.PopupHelper;

final class PromptDismissListener implements PopupWindow.OnDismissListener {
    private FingerprintPrompt.PromptBuilder builder;

    PromptDismissListener(FingerprintPrompt.PromptBuilder promptBuilder) {
        this.builder = promptBuilder;
    }

    @Override
    public final void onDismiss() {
        // A false flag means the code that dismissed the prompt has already handled the signal and
        // any message.
        if (FingerprintPrompt.notifyOnDismiss) {
            if (PopupHelper.cancellationSignal != null) {
                PopupHelper.cancellationSignal.cancel();
            }
            PopupHelper.cancellationSignal = null;
            Message message = Message.obtain();
            message.what = SignetConstants.code2115;
            this.builder.handler.sendMessage(message);
        }
    }
}
