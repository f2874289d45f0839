/*
 * Backspace for PIN entry: clears the masked box of the last digit and drops that digit from the
 * shared buffer, so three digits clear box 2; an empty buffer is left alone.
 */
package cn.org.bjca.signet.component.core.utils;

import android.view.View;
import android.widget.EditText;

final class PinDeleteListener implements View.OnClickListener {
    private EditText[] pinViews;
    private StringBuffer pinBuffer;
    PinDeleteListener(StringBuffer pinBuffer,EditText[] pinViews) {

        this.pinViews=pinViews;
        this.pinBuffer=pinBuffer;
    }

    @Override
    public final void onClick(View view) {
        if(this.pinBuffer.length() != 0) {
            pinViews[this.pinBuffer.length() - 1].setText("");
            this.pinBuffer.delete(this.pinBuffer.length() - 1, this.pinBuffer.length());
        }
    }
}
