/*
 * Click handler for the confirm choice of the delete-certificate popup: it marks the dismissal as
 * user-driven, closes the keyboard and confirm popups, then sends code2021 to the owner's handler.
 */
package cn.org.bjca.signet.component.core.utils;

import android.view.View;

import cn.org.bjca.signet.component.core.constants.SignetConstants;

final class ConfirmDeleteListener implements View.OnClickListener {
    private DeleteCertClickListener owner;
    ConfirmDeleteListener(DeleteCertClickListener owner) {
        this.owner=owner;
    }

    @Override
    public final void onClick(View view) {
        PopupHelper.dismissedByUser = true;
        PopupHelper.keyboardPopup.dismiss();
        PopupHelper.dismissConfirmPopup();
        AndroidUtil.sendMessage(SignetConstants.code2021, null, owner.handler);

    }
}
