/*
 * Handles the confirm popup's cancel click by flagging the close as user-made, dismissing that
 * popup and sending code2115 to the handler given at construction.
 */
package cn.org.bjca.signet.component.core.utils;

import android.os.Handler;
import android.view.View;

import cn.org.bjca.signet.component.core.constants.SignetConstants;

final class ConfirmPopupCancelListener implements View.OnClickListener {
    private Handler handler;

    ConfirmPopupCancelListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(View view) {
        // Same pattern as MainPopupCancelListener, but it closes the confirm popup.
        PopupHelper.dismissedByUser = true;
        PopupHelper.dismissConfirmPopup();
        AndroidUtil.sendMessage(SignetConstants.code2115, null, this.handler);
    }
}
