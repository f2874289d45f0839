package cn.org.bjca.signet.component.core.utils;

import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import cn.org.bjca.signet.component.core.keyboard.KeyLabelMap;

/**
 * Digit key handler for a six-character PIN. It shares its buffer and box array with the delete
 * listeners.
 */
final class PinKeyListener implements View.OnClickListener {
    private EditText[] pinViews;
    final Handler handler;
    final StringBuffer pinBuffer;

    PinKeyListener(StringBuffer pinBufferIn,EditText[] pinViewsIn, Handler handlerIn) {
        this.pinViews=pinViewsIn;
        this.handler=handlerIn;
        this.pinBuffer=pinBufferIn;
    }

    @Override
    public final void onClick(View view) {

        // The box index is the length before appending, so digit one masks box 0 and digit six
        // masks box 5. A tap after the sixth digit is ignored.
        if(pinBuffer.length() < 6) {
            pinViews[pinBuffer.length()].setText("*");

            pinBuffer.append(KeyLabelMap.KeyCharMap.get(Integer.valueOf(view.getId())).charValue());

            // Only the sixth character triggers completion, which is posted 100 ms later on the
            // current looper.
            if(pinBuffer.length() == 6) {
                PopupHelper.dismissedByUser = true;
                new android.os.Handler().postDelayed(new PinCompleteRunnable(this), 100L);
            }
        }
    }
}
