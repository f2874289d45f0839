/*
 * Click handler that closes the main popup through PopupHelper.dismissMainPopup().
 */
package cn.org.bjca.signet.component.core.utils;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
    CloseClickListener() {
    }

    @Override
    public final void onClick(View view) {
        PopupHelper.dismissMainPopup();
    }
}
