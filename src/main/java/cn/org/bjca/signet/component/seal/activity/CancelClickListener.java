/*
 * Ends the capture screen with result 19 when tapped, which SignetSealApiActivity turns into the
 * user-cancel result.
 */
package cn.org.bjca.signet.component.seal.activity;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    private CaptureSignActivity activity;

    CancelClickListener(CaptureSignActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.setResult(19);
        activity.finish();
    }
}
