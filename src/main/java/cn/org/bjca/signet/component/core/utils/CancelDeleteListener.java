/*
 * Click handler for the cancel choice of the delete-certificate confirm popup; a click just closes
 * that popup.
 */
package cn.org.bjca.signet.component.core.utils;

import android.view.View;

final class CancelDeleteListener implements View.OnClickListener {
    private DeleteCertClickListener owner;
    CancelDeleteListener(DeleteCertClickListener owner) {
    }

    @Override
    public final void onClick(View view) {
        PopupHelper.dismissConfirmPopup();

    }
}
