/*
 * Dismisses the main popup through PopupHelper when clicked, and sends no message to any handler.
 */
package cn.org.bjca.signet.component.core.utils;

import android.content.Context;
import android.view.View;

/**
 * showErrorDialog 的确定按钮：关闭错误提示弹层
 */
final class ErrorDialogListener implements View.OnClickListener {

    ErrorDialogListener(Context context, int responseCode) {
    }

    @Override
    public final void onClick(View view) {
        PopupHelper.dismissMainPopup();
    }
}
