package cn.org.bjca.signet.component.core.utils;

import android.os.Handler;
import android.view.View;

final class ClearClickListener implements View.OnClickListener {
    private Handler handler;

    ClearClickListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(View view) {
        // Same pattern as ResetClickListener, but it closes the confirm popup.
        PopupHelper.dismissedByUser = true;
        PopupHelper.dismissConfirmPopup();
        AndroidUtil.sendMessage(2115, null, this.handler);
    }
}
