/*
 * Click handler for a digit key on the PIN keyboard. The visible field gets one more "●" and the
 * shared buffer gets the key's real digit. The field therefore only ever shows dots, while the
 * buffer passed in holds the typed PIN.
 */
package cn.org.bjca.signet.component.core.utils;

import android.view.View;
import android.widget.EditText;

import cn.org.bjca.signet.component.core.keyboard.KeyLabelMap;

final class DigitKeyListener implements View.OnClickListener {
    private EditText mInputField;
    private StringBuffer pinBuffer;

    DigitKeyListener(EditText editText, StringBuffer stringBuffer) {
        this.mInputField = editText;
        this.pinBuffer = stringBuffer;
    }

    @Override
    public final void onClick(View view) {
        this.mInputField.setText(this.mInputField.getText() + "●");
        // Each key view's id must be a key in KeyLabelMap.numberLabels.
        this.pinBuffer.append(KeyLabelMap.numberLabels.get(Integer.valueOf(view.getId())).charValue());
    }
}
