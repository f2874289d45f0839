/*
 * Toggles the case flag KeyLabelMap.upperCase on each click, switches the shift button's
 * background colour and its label between SHIFT and shift, then relabels the 26 letter buttons
 * through PopupHelper.updateLetterCase.
 */
package cn.org.bjca.signet.component.core.utils;

import android.view.View;
import android.widget.Button;

import cn.org.bjca.signet.component.core.keyboard.KeyLabelMap;

final class ShiftKeyListener implements View.OnClickListener {
    private Button shiftButton;
    private Button[] letterButtons;


    ShiftKeyListener(Button shiftBtn, Button[] letters) {
        this.shiftButton  = shiftBtn;
        this.letterButtons = letters;
    }

    @Override
    public final void onClick(View view) {
        String label;
        // The flag lives on KeyLabelMap rather than in this listener, and it is read again after
        // the toggle, so updateLetterCase gets the new state.
        if (!KeyLabelMap.upperCase) {
            KeyLabelMap.upperCase = true;
            shiftButton.setBackgroundColor(-921103);
            label = "SHIFT";
        } else {
            KeyLabelMap.upperCase = false;
            shiftButton.setBackgroundColor(-1);
            label = "shift";
        }
        shiftButton.setText(label);
        PopupHelper.updateLetterCase(letterButtons, KeyLabelMap.upperCase);
    }
}
