/*
 * Rewinds the beep player to the start whenever playback completes, so the next start() call plays
 * the whole sound again.
 */
package cn.org.bjca.signet.component.qr.activity;

import android.media.MediaPlayer;

/**
 * 鸣叫完成事件监听器
 *
 */
final class BeepCompletionListener implements MediaPlayer.OnCompletionListener {
    private QRScanActivity activity;

    BeepCompletionListener(QRScanActivity activity) {
        
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        mediaPlayer.seekTo(0);
    }
}
