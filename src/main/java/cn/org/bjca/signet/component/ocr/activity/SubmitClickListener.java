package cn.org.bjca.signet.component.ocr.activity;

import android.view.View;

final class SubmitClickListener implements View.OnClickListener {

    private CaptureIdCardActivity activity;

    SubmitClickListener(CaptureIdCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finishWithError("0x11000001", "");
    }
}
