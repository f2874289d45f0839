package cn.org.bjca.signet.component.core.utils;

import android.view.View;
import android.widget.EditText;

final class PinBackspaceListener implements View.OnClickListener {
    private EditText[] pinViews;
    private StringBuffer pinBuffer;
    PinBackspaceListener(StringBuffer pinBufferIn,EditText[] pinViewsIn) {
        this.pinBuffer=pinBufferIn;
        this.pinViews=pinViewsIn;
    }

    @Override
    public final void onClick(View view) {
        // Index length-1 is the last masked box, so its mask and character go together. With
        // nothing entered the tap does nothing.
        if(this.pinBuffer.length() != 0) {
            pinViews[this.pinBuffer.length() - 1].setText("");
            this.pinBuffer.delete(this.pinBuffer.length() - 1, this.pinBuffer.length());
        }
    }
}
