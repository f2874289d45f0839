/*
 * Click handler for a letter key on the PIN keyboard. The visible field gets one more "●" and the
 * shared buffer gets the real letter. The letter comes from KeyLabelMap.letterLabels by the key
 * view's id and is upper-cased when KeyLabelMap.upperCase is true at the moment of the click.
 */
package cn.org.bjca.signet.component.core.utils;

import android.view.View;
import android.widget.EditText;

import cn.org.bjca.signet.component.core.keyboard.KeyLabelMap;

final class LetterKeyListener implements View.OnClickListener {
    private EditText mInputField;
    private StringBuffer pinBuffer;

    LetterKeyListener(EditText editText, StringBuffer stringBuffer) {
        this.mInputField = editText;
        this.pinBuffer = stringBuffer;
    }

    @Override
    public final void onClick(View view) {
        this.mInputField.setText(this.mInputField.getText() + "●");
        this.pinBuffer.append(KeyLabelMap.upperCase ? Character.toUpperCase(
                KeyLabelMap.letterLabels.get(Integer.valueOf(view.getId())).charValue())
                : KeyLabelMap.letterLabels.get(Integer.valueOf(view.getId())).charValue());
    }
}
