/*
 * Reacts only when the user lets go of the size seek bar: it sets the activity's threshold and
 * starts a RefreshSignTask.
 */
package cn.org.bjca.signet.component.seal.activity;

import android.widget.SeekBar;

final class SignSizeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    private CaptureSignActivity activity;

    SignSizeSeekBarListener(CaptureSignActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // 进度 0-100 映射到 0-255
        activity.threshold = (int) (seekBar.getProgress() / 100.0F * 255.0F);
        // For progress 50, the threshold is 50 / 100 * 255 = 127.5, truncated to 127, and it is
        // set before the task starts.
        activity.new RefreshSignTask().execute(new Void[]{null});
    }
}
