/*
 * Exercises PopupHelper's PIN keypad, the forgot-PIN confirmation, the confirm prompts, the
 * fingerprint prompt builder and AndroidUtil's error dialog under Robolectric. Views are found by
 * fixed ids in the latest popup window or the keypad, and clicks are simulated with performClick.
 * Messages are copied with Message.obtain because the looper recycles the originals after
 * dispatch. setUp dismisses popups left in PopupHelper's static fields by an earlier test.
 */
package cn.org.bjca.signet.component.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.org.bjca.signet.component.core.common.ErrorCodes;
import cn.org.bjca.signet.component.core.db.SecureStore;
import cn.org.bjca.signet.component.core.parse.BaseResultParser;
import cn.org.bjca.signet.component.core.widget.FingerprintPrompt;

@RunWith(RobolectricTestRunner.class)
public class PopupHelperTest {
    /**
     * Digit keys are KEY_0 plus the digit. FORGOT and CLOSE share one id: the first is found in
     * the keypad, the second in the confirm popup.
     */
    static final int KEY_0 = 536875008, KEY_X = 537067527, BACKSPACE = 536879106, FORGOT = 536870916;
    static final int OK = 536870915, MSG = 536870914, CLOSE = 536870916;

    Activity act;
    final List<Message> msgs = new ArrayList<Message>();
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message m) {
            msgs.add(Message.obtain(m));
        }
    };

    @Before
    public void setUp() {
        BaseResultParser.objectCache.clear();
        PopupHelper.dismissKeyboard();
        PopupHelper.dismissMainPopup();
        PopupHelper.dismissConfirmPopup();
        act = Robolectric.buildActivity(Activity.class).setup().get();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** what of each message received, and the obj of the last one */
    String received() {
        idle();
        StringBuilder sb = new StringBuilder();
        for (Message m : msgs) {
            sb.append(m.what).append(m.obj == null ? "" : ":" + m.obj).append(' ');
        }
        msgs.clear();
        return sb.toString().trim();
    }

    static View latestPopup(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    static View key(int id) {
        return PopupHelper.keyboardPopup.getContentView().findViewById(id);
    }

    /**
     * '<' taps backspace and any other character taps KEY_0 plus its digit value, so only digits
     * and '<' are meaningful.
     */
    static void type(String digits) {
        for (char c : digits.toCharArray()) {
            key(c == '<' ? BACKSPACE : KEY_0 + (c - '0')).performClick();
        }
    }

    @Test
    public void pinKeypad() {
        PopupHelper.showKeyboard(act, false, handler);
        assertEquals(View.GONE, key(FORGOT).getVisibility());
        // every digit cell of the first row is one sixth wide, "5" included
        assertEquals(key(KEY_0 + 6).getLayoutParams().width, key(KEY_0 + 5).getLayoutParams().width);
        // Trace: 12345, then backspace gives 1234, then 7 and 8 give 123478. The sixth digit sends
        // 2119 with the PIN and closes the keypad, which nulls keyboardPopup, and 9 is dropped.
        type("12345<789"); // a tap after the sixth digit is ignored
        assertEquals("2119:123478", received());
        assertEquals(null, PopupHelper.keyboardPopup);

        PopupHelper.showKeyboard(act, false, handler);
        type("12");
        // Closing after two digits sends 2115 and no PIN.
        key(KEY_X).performClick();
        assertEquals("2115", received());
    }

    @Test
    public void forgotPinAsksBeforeDeletingTheCertificate() {
        // Passing true shows the forgot key, which is GONE with false. Cancelling its confirmation
        // sends nothing and keeps the keypad; confirming sends 2021 and hides it.
        PopupHelper.showKeyboard(act, true, handler);
        key(FORGOT).performClick();
        latestPopup(1342177284).performClick(); // 取消
        assertEquals("", received());
        assertTrue(PopupHelper.keyboardPopup.isShowing());

        key(FORGOT).performClick();
        latestPopup(1342177283).performClick(); // 确定
        assertEquals("2021", received());
        assertFalse(PopupHelper.keyboardPopup.isShowing());
    }

    @Test
    public void prompts() throws Exception {
        SignetPrefs.setConfig(act, "CURRENT_MSSP_ID", "prompt-user");
        SecureStore.getInstance(act).setValue("prompt-user", "_RANDOM_PIN", "cmFuZG9tcGlu");
        // The message puts the name on a second line. OK returns 2119 with the _RANDOM_PIN of the
        // CURRENT_MSSP_ID user as obj, and close returns 2115.
        PopupHelper.showConfirmPrompt(act, "张三", handler, PopupHelper.PopupMode.MODE_CONFIRM);
        assertEquals("请确认为本人操作\n张三", ((TextView) latestPopup(MSG)).getText().toString());
        latestPopup(OK).performClick();
        assertEquals("2119:cmFuZG9tcGlu", received());

        PopupHelper.showConfirmPrompt(act, "张三", handler, PopupHelper.PopupMode.MODE_CONFIRM);
        latestPopup(CLOSE).performClick();
        assertEquals("2115", received());

        final int[] clicks = {0};
        PopupHelper.showConfirm(act, "提示", "msg", "好", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks[0]++;
            }
        });
        latestPopup(OK).performClick();
        assertEquals(1, clicks[0]);
        PopupHelper.dismissMainPopup();

        // the fingerprint prompt takes its texts and image before it is built
        ColorDrawable image = new ColorDrawable(Color.GREEN);
        FingerprintPrompt prompt = new FingerprintPrompt.PromptBuilder(act, handler)
                .setTitle("验证指纹").setSubtitle("使用指纹来验证身份").setTopImage(image).build();
        assertEquals("验证指纹", ((TextView) prompt.getContentView().findViewById(1610612737)).getText().toString());
        assertEquals("使用指纹来验证身份", ((TextView) prompt.getContentView().findViewById(1610612740)).getText().toString());
        assertEquals(image, prompt.getContentView().findViewById(1610612738).getBackground());
        // Dismissing the fingerprint prompt reports 2115.
        prompt.dismiss();
        assertEquals("2115", received());

        // The dialog shows ErrorCodes.ERROR_MESSAGES for the given code, and OK closes it.
        AndroidUtil.showErrorDialog(act, 2002);
        assertEquals(ErrorCodes.ERROR_MESSAGES.get(2002), ((TextView) latestPopup(MSG)).getText().toString());
        latestPopup(OK).performClick();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }
}
