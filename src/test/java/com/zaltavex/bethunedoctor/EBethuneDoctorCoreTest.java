/*
 * Calls the EBethuneDoctor plug-in's methods by name through reflection and reads their answers
 * from the scripts recorded by EBrowserView. Each method answers in one of two ways: it sends a
 * uexCallback.callback script for its function id, or it shows the core's PIN keypad.
 * awaitCallback waits for either, and typePin completes the keypad case. await also builds every
 * activity the SDK starts, which is how the core, liveness and ID-card screens are reached. setUp
 * clears the store, parser cache, work thread, scanner queue, keypad and dialogs, starts a
 * SignServer and points SERV_URL at it.
 */
package com.zaltavex.bethunedoctor;

import static cn.org.bjca.signet.component.ocr.activity.CaptureIdCardActivityTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.PopupWindow;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.zywx.wbpalmstar.engine.EBrowserView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import cn.org.bjca.anysign.android.R2.api.core.ocr.idcard.IDCardScanner;
import cn.org.bjca.signet.component.core.activity.SignetCoreApiActivity;
import cn.org.bjca.signet.component.core.parse.BaseResultParser;
import cn.org.bjca.signet.component.core.task.CoreTasksTest;
import cn.org.bjca.signet.component.core.utils.PopupHelper;
import cn.org.bjca.signet.component.core.utils.SignetPrefs;
import cn.org.bjca.signet.component.ocr.activity.CaptureIdCardActivity;
import signserver.SignServer;

/** The plug-in's certificate, liveness and OCR methods through the core SDK and the signing-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EBethuneDoctorCoreTest {
    /**
     * The MSSP id expected back for the activation code used below, compared as-is.
     */
    private static final String ZHANG_SAN = "ce21e36cab3256f0d746befb76842d04b5f82035e84454018dda99f89a74bcfc";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every screen that await has built, in start order. The ID-card test takes the last one.
     */
    private final List<Activity> screens = new ArrayList<Activity>();
    private SignServer server;
    private EBrowserView web;
    private EBethuneDoctor plugin;

    @Before
    public void setUp() throws Exception {
        CoreTasksTest.resetStore();
        BaseResultParser.clearCache();
        SignetCoreApiActivity.workThread = null;
        IDCardScanner.nextSides();
        // keypad() reads this static, so a popup left over from another test would look like it is
        // showing.
        PopupHelper.keyboardPopup = null;
        ShadowDialog.reset();
        server = SignServer.start();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        SignetPrefs.setConfig(app, "SERV_URL", server.baseUrl());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        web = new EBrowserView(activity);
        plugin = new EBethuneDoctor(activity, web);
    }

    @After
    public void tearDown() {
        server.stop();
        BaseResultParser.clearCache();
    }

    /** Runs the main looper, and the screens the SDK starts, until the condition holds. */
    private void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each newly started activity is built from its class name, so flows that chain
            // screens keep moving while the condition is polled.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                screens.add(Robolectric.buildActivity(screen, next).setup().get());
            }
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** The JSON of the callback the method sends back to function id. */
    private JSONObject call(String method, String json, final int id) throws Exception {
        // Plug-in methods take a String[] of {json, id}. The cast to Object makes invoke pass the
        // array as the single argument instead of spreading it.
        EBethuneDoctor.class.getMethod(method, String[].class).invoke(plugin, (Object) new String[]{json, String.valueOf(id)});
        return awaitCallback(id);
    }

    private JSONObject awaitCallback(int id) throws Exception {
        // For example, id 2 gives the prefix javascript:uexCallback.callback(2,1,0, and the JSON
        // is the text between this prefix and the script's last two characters.
        final String prefix = "javascript:uexCallback.callback(" + id + ",1,0,";
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Only the latest script is checked, so an older callback for another id cannot
                // satisfy the wait. Because && binds tighter than ||, a showing keypad alone is
                // enough to stop.
                return keypad() != null || !web.scripts.isEmpty() && web.scripts.get(web.scripts.size() - 1).startsWith(prefix);
            }
        });
        // A showing keypad means the method is waiting for a PIN. null is returned, and the caller
        // types the PIN with the same id.
        if (keypad() != null) {
            return null;
        }
        String js = web.scripts.get(web.scripts.size() - 1);
        return new JSONObject(js.substring(prefix.length(), js.length() - 2));
    }

    private static PopupWindow keypad() {
        PopupWindow p = PopupHelper.keyboardPopup;
        return p != null && p.isShowing() ? p : null;
    }

    private JSONObject typePin(String pin, int id) throws Exception {
        for (char c : pin.toCharArray()) {
            find(keypad().getContentView(), String.valueOf(c)).performClick();
        }
        // After the last digit, 200 ms of looper time pass before waiting for this id's callback.
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        return awaitCallback(id);
    }

    /** Register with a code (PIN on the keypad), list the users, read the certificate, find a user back. */
    @Test
    public void registerCheckStatusGetCertAndFindBack() throws Exception {
        // getCert for an id not yet registered answers with an error code.
        JSONObject r = call("getCert", "{\"msspID\":\"" + ZHANG_SAN + "\"}", 6);
        assertEquals("0x80001003", r.getString("errCode"));

        // An unknown activation code fails with its message and never shows the keypad.
        r = call("register", "{\"activeCode\":\"00000000\"}", 1);
        assertEquals("0x81100002", r.getString("errCode"));
        assertEquals("激活码无效: 00000000", r.getString("errMsg"));

        // A known code shows the keypad, so call returns null. typePin then yields the new user's
        // callback.
        call("register", "{\"activeCode\":\"5c1f07a2\"}", 2);
        r = typePin("123456", 2);
        assertEquals("0x00000000", r.getString("errCode"));
        assertEquals(ZHANG_SAN, r.getString("msspID"));
        assertEquals("张三", r.getString("userName"));
        assertEquals("13800000001", r.getString("userMobile"));

        r = call("checkStatus", "{}", 3);
        assertEquals("0x00000000", r.getString("errCode"));
        assertEquals("张三", r.getJSONObject("userListMap").getString(ZHANG_SAN));

        r = call("getCert", "{\"msspID\":\"" + ZHANG_SAN + "\"}", 4);
        assertEquals("0x00000000", r.getString("errCode"));
        assertTrue(r.getJSONObject("infoMap").getString("subject").contains("张三"));

        // findBack by name and card number. The returned msspID must belong to a server user with
        // that name.
        call("findBack", "{\"name\":\"李四\",\"cardNumber\":\"110101198501010009\"}", 5);
        r = typePin("246810", 5);
        assertEquals("0x00000000", r.getString("errCode"));
        assertEquals("李四", server.users.get(r.getString("msspID")).name);
    }

    /** The liveness engine refuses its licence, and the user cancels: the cancel result reaches JS. */
    @Test
    public void startFaceReportsTheLivenessResult() throws Exception {
        // Liveness is expected to show a dialog. Its cancel button must send the cancel code to JS
        // under function id 7.
        plugin.startFace(new String[]{"{}", "7"});
        await(new Callable<Boolean>() {
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing();
            }
        });
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消").performClick();
        JSONObject r = awaitCallback(7);
        assertEquals("0x11000001", r.getString("errCode"));
        assertEquals("用户取消操作", r.getString("errMsg"));
    }

    /** The ID card's two sides are shot; the OCR fields reach JS under the plug-in's names. */
    @Test
    public void startIdReportsTheCardFields() throws Exception {
        String[] front = {"张三", "男", "汉", "19491231", "北京市西城区某街1号", "11010519491231002X", "", ""};
        String[] back = {"", "", "", "", "", "", "北京市公安局西城分局", "2015.01.01-2035.01.01"};
        IDCardScanner.nextSides(front, back);
        plugin.startID(new String[]{"{}", "8"});
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !screens.isEmpty() && screens.get(screens.size() - 1) instanceof CaptureIdCardActivity;
            }
        });
        CaptureIdCardActivity screen = (CaptureIdCardActivity) screens.get(screens.size() - 1);
        // The same surface replay as in CaptureIdCardActivityTest's show, applied to the screen
        // that await built.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) screen.findViewById(1879048193)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : holder.getCallbacks()) {
            c.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(0, 1080, 1920);
        // camera and confirmButton are read by reflection. The camera is re-read on each pass
        // rather than once.
        Field cameraField = CaptureIdCardActivity.class.getDeclaredField("camera");
        cameraField.setAccessible(true);
        Field confirmField = CaptureIdCardActivity.class.getDeclaredField("confirmButton");
        confirmField.setAccessible(true);
        // Two passes shoot the front and then the back. Each pass clicks confirm, idles, answers
        // auto-focus and idles 300 ms.
        for (int side = 0; side < 2; side++) {
            ((View) confirmField.get(screen)).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Camera camera = (Camera) cameraField.get(screen);
            shadowOf(camera).invokeAutoFocusCallback(true, camera);
            shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        }
        // The plug-in renames the OCR keys. For example, USER_ID_CARD_NUMBER arrives as
        // userIDCardNumber.
        JSONObject r = awaitCallback(8);
        assertEquals("0x00000000", r.getString("errCode"));
        assertEquals("张三", r.getString("userName"));
        assertEquals("11010519491231002X", r.getString("userIDCardNumber"));
        assertEquals("男", r.getString("userSex"));
        assertEquals("2015.01.01-2035.01.01", r.getString("userIDCardPeriod"));
        assertFalse(r.getString("userIDCardHeadImgbase64").isEmpty());
    }
}
