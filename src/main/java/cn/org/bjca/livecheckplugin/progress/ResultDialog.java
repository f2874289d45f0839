/*
 * Builds its whole layout in code, with no resource files: a vertical white panel holding the
 * title, the message and a row of buttons. Callers pass a null listener for a button that only
 * needs to close the dialog.
 */
package cn.org.bjca.livecheckplugin.progress;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 检测结果对话框：标题、提示信息和两个按钮。点击按钮先关闭对话框再回调，返回键不关闭
 */
public class ResultDialog extends Dialog {

    /**
     * @param twoButtons 是否显示第二个（取消）按钮
     */
    public ResultDialog(Context context, String title, String message, String positiveText, String negativeText,
                        boolean twoButtons, final View.OnClickListener positive, final View.OnClickListener negative) {
        super(context);
        // This must come before setContentView, or Android throws. It removes the window's own
        // title bar because the title is drawn as a TextView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // These paddings are raw pixels, not dp, so the spacing shrinks on denser screens.
        root.setPadding(40, 30, 40, 20);

        TextView titleTV = new TextView(context);
        titleTV.setText(title);
        titleTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleTV.setTextColor(Color.BLACK);
        titleTV.setGravity(Gravity.CENTER);
        root.addView(titleTV);

        TextView messageTV = new TextView(context);
        // The tag lets code holding the dialog find the message view with findViewWithTag and
        // change its text.
        messageTV.setTag("MESSAGE");
        messageTV.setText(message);
        messageTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        messageTV.setTextColor(0xFF333333);
        messageTV.setPadding(0, 30, 0, 30);
        root.addView(messageTV);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.addView(button(context, positiveText, positive));
        // When twoButtons is false, negativeText and negative are not used.
        if (twoButtons) {
            buttons.addView(button(context, negativeText, negative));
        }
        root.addView(buttons);
        setContentView(root);
    }

    private Button button(Context context, String text, final View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(text);
        // Zero width with weight 1 makes the buttons share the row equally: one button fills the
        // row, and two get half each.
        button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        return button;
    }
}
