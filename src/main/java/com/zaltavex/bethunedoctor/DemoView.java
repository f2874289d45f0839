package com.zaltavex.bethunedoctor;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Demo native view laid over the page: a text and a button; a tap on the button calls
 * onButtonClick.
 */
public class DemoView extends LinearLayout {

    public DemoView(Context context, String text, String buttonText, final EBethuneDoctor.OnButtonClick onButtonClick) {
        super(context);
        setOrientation(VERTICAL);
        TextView textView = new TextView(context);
        textView.setText(text);
        addView(textView);
        Button button = new Button(context);
        button.setText(buttonText);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick.onButtonClick();
            }
        });
        addView(button);
    }
}
