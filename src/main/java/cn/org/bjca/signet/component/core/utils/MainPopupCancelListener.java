/*
 * Handles the main popup's cancel click by flagging the close as user-made, dismissing the main
 * popup and sending code2115 to the handler given at construction.
 */
package cn.org.bjca.signet.component.core.utils;

import android.os.Handler;
import android.view.View;

import cn.org.bjca.signet.component.core.constants.SignetConstants;

final class MainPopupCancelListener implements View.OnClickListener {
    private Handler handler;

    MainPopupCancelListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(View view) {
        // Set before dismissing so PopupDismissListener does not send a second 2115.
        PopupHelper.dismissedByUser = true;
        PopupHelper.dismissMainPopup();
        AndroidUtil.sendMessage(SignetConstants.code2115, null, this.handler);
    }
}
