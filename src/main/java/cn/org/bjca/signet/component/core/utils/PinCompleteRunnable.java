/*
 * Runs after the sixth PIN digit is typed: it closes the keyboard, then sends code2119 with the
 * shared PIN buffer's text to the key listener's handler.
 */
package cn.org.bjca.signet.component.core.utils;

import android.annotation.SuppressLint;

import cn.org.bjca.signet.component.core.constants.SignetConstants;

final class PinCompleteRunnable implements Runnable {
    private PinKeyListener keyListener;
    PinCompleteRunnable(PinKeyListener keyListener) {
        this.keyListener = keyListener;
    }

    @Override
    @SuppressLint("NewApi")
    public final void run() {
        PopupHelper.dismissKeyboard();
        AndroidUtil.sendMessage(SignetConstants.code2119, this.keyListener.pinBuffer.toString(), this.keyListener.handler);
    }
}
