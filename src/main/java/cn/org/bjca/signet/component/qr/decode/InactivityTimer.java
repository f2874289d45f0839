package cn.org.bjca.signet.component.qr.decode;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

/**
 * 扫码界面无操作计时: after five minutes without a decoded frame the screen is closed as the
 * Back key closes it.
 */
public final class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable closeTask;

    public InactivityTimer(final Activity activity) {
        closeTask = new Runnable() {
            @Override
            public void run() {
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
        };
        onActivity();
    }

    /**
     * Restarts the count.
     */
    public void onActivity() {
        handler.removeCallbacks(closeTask);
        handler.postDelayed(closeTask, INACTIVITY_DELAY_MS);
    }

    public void shutdown() {
        handler.removeCallbacks(closeTask);
    }
}
