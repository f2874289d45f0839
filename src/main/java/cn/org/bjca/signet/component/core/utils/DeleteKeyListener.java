/*
 * Backspace handler for a field whose input is mirrored in a shared buffer: each click trims the
 * last character from the field text and from the buffer, and does nothing when the field is
 * empty.
 */
package cn.org.bjca.signet.component.core.utils;

import android.view.View;
import android.widget.EditText;

/**
 * 退格键监听器（键盘删除按钮）
 *
 */
final class DeleteKeyListener implements View.OnClickListener {
    private EditText inputField;
    /**
     * Shared with the letter and digit listeners of the same keyboard; the trim assumes it is at
     * least as long as the field's text, since only the field is checked for emptiness.
     */
    private StringBuffer inputBuffer;

    /**
     * @param inputField  输入框控件
     * @param inputBuffer 输入缓冲区
     */
    DeleteKeyListener(EditText inputField, StringBuffer inputBuffer) {
        this.inputField  = inputField;
        this.inputBuffer = inputBuffer;
    }

    /**
     * 点击删除键处理
     *
     * @param v 当前视图
     */
    @Override
    public final void onClick(View v) {
        // 将输入框内容拷贝到临时缓冲区
        StringBuffer sb = new StringBuffer(inputField.getText().toString());
        // 检查临时缓冲区是否有内容
        if (sb.length() != 0) {
            // 删除末尾一个字符
            sb.delete(sb.length() - 1, sb.length());
            // 把缓冲区内容回写至输入框
            inputField.setText(sb.toString());
            // 删除输入缓冲区末尾对应的字符
            inputBuffer.delete(inputBuffer.length() - 1, inputBuffer.length());
        }
    }
}
