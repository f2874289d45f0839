/*
 * Button listener that ends the capture as a user cancellation, calling finishWithError with
 * ResultCodes.CODE_USER_CANCEL and an empty message.
 */
package cn.org.bjca.signet.component.ocr.activity;

import android.view.View;

import cn.org.bjca.signet.component.ocr.constants.ResultCodes;

final class SubmitClickListener implements View.OnClickListener {

    private CaptureIdCardActivity activity;

    SubmitClickListener(CaptureIdCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finishWithError(ResultCodes.CODE_USER_CANCEL, "");
    }
}
