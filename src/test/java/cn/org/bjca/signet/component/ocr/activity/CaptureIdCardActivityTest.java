/*
 * Drives CaptureIdCardActivity under Robolectric in two ways: started directly through
 * SignetOcrApi.useOcrFunc, and routed through SignetCoreApi.useCoreFunc with OCR and find-back
 * callbacks. Each test queues what the scanner will read with IDCardScanner.nextSides. It then
 * builds the screen and replays its surface lifecycle with open or show. Each shoot call plays one
 * tap, focus and capture cycle, so two calls read the first queued side and then the second.
 * Answers land in the result and found fields. The core tests also start a SignServer, point
 * SERV_URL at it, and poll the main looper with await until an answer or the PIN keypad appears.
 */
package cn.org.bjca.signet.component.ocr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cn.org.bjca.anysign.android.R2.api.core.ocr.idcard.IDCardScanner;
import cn.org.bjca.signet.component.core.activity.SignetCoreApi;
import cn.org.bjca.signet.component.core.activity.SignetCoreApiActivity;
import cn.org.bjca.signet.component.core.bean.results.FindBackUserResult;
import cn.org.bjca.signet.component.core.callback.FindBackUserCallBack;
import cn.org.bjca.signet.component.core.callback.OcrCallBack;
import cn.org.bjca.signet.component.core.db.SecureStore;
import cn.org.bjca.signet.component.core.enums.FindBackType;
import cn.org.bjca.signet.component.core.enums.OcrOperType;
import cn.org.bjca.signet.component.core.parse.BaseResultParser;
import cn.org.bjca.signet.component.core.task.CoreTasksTest;
import cn.org.bjca.signet.component.core.utils.PopupHelper;
import cn.org.bjca.signet.component.core.utils.SignetPrefs;
import cn.org.bjca.signet.component.ocr.callback.IdCardCallback;
import signserver.SignServer;

/** Reading an ID card directly, with its error paths, and through the core. */
@RunWith(RobolectricTestRunner.class)
public class CaptureIdCardActivityTest {

    /**
     * The eight slots follow the key order checked in frontThenBackGivesAllFields. FRONT fills
     * indices 0 to 5 and BACK only 6 and 7, so each field is read from exactly one side.
     */
    static final String[] FRONT = {"张三", "男", "汉", "19491231", "北京市西城区某街1号", "11010519491231002X", "", ""};
    static final String[] BACK = {"", "", "", "", "", "", "北京市公安局西城分局", "2015.01.01-2035.01.01"};

    /**
     * Set by whichever callback the test registered. It stays null until that callback runs, and
     * await polls on exactly that.
     */
    private Map<String, String> result;
    private FindBackUserResult found;
    private CaptureIdCardActivity screen;
    private SignServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // These statics outlive a single test under the same runner, so each one is reset: the
        // scanner queue is emptied, the screen's static callback and the core work thread are set
        // to null, and the store and parser cache are cleared.
        result = null;
        found = null;
        IDCardScanner.nextSides();
        CaptureIdCardActivity.callback = null;
        CoreTasksTest.resetStore();
        BaseResultParser.clearCache();
        SignetCoreApiActivity.workThread = null;
    }

    @After
    public void tearDown() {
        // Only the core tests set server, through startServer; the direct tests leave it null.
        if (server != null) {
            server.stop();
        }
        BaseResultParser.clearCache();
    }

    /** Starts the screen as useOcrFunc does from a host activity; shows its surface to it. */
    private void open(boolean cameraGranted) {
        // Without the grant the screen has no camera, and cameraPermissionDenied answers the
        // permission request by hand.
        if (cameraGranted) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        }
        // The IdCardCallback is bound to a plain, fully set-up Activity. show then reads the
        // intent that useOcrFunc started from the application's shadow.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SignetOcrApi.useOcrFunc(new IdCardCallback(host) {
            @Override
            public void onResult(Map<String, String> results) {
                result = results;
            }
        });
        show(cameraGranted);
    }

    /** Builds the activity last started (the core's screen first, if that came), then the ID-card screen. */
    private void show(boolean cameraGranted) {
        // On the core route, the first started intent is SignetCoreApiActivity. Setting it up and
        // idling the looper lets it start the ID-card screen, whose intent is read next. On the
        // direct route, the first intent is already the ID-card screen.
        Intent next = shadowOf(app).getNextStartedActivity();
        if (SignetCoreApiActivity.class.getName().equals(next.getComponent().getClassName())) {
            Robolectric.buildActivity(SignetCoreApiActivity.class, next).setup();
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
        }
        screen = Robolectric.buildActivity(CaptureIdCardActivity.class, next).setup().get();
        // The surface is driven only when the camera is granted. Every registered callback gets
        // surfaceCreated, and then the holder emits a 1080x1920 surfaceChanged. After that, shoot
        // expects screen.camera to be set.
        if (cameraGranted) {
            SurfaceView surface = (SurfaceView) screen.findViewById(1879048193);
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback c : holder.getCallbacks()) {
                c.surfaceCreated(holder);
            }
            holder.emitSurfaceChanged(0, 1080, 1920);
        }
    }

    /** The user taps 确定; the camera focuses and takes the picture. */
    private void shoot() {
        // The click asks the camera to focus. Idling runs what the click posted, so the focus
        // request is pending before invokeAutoFocusCallback(true) answers it. The following 300 ms
        // idle lets the posted capture and recognition work finish.
        screen.confirmButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(screen.camera).invokeAutoFocusCallback(true, screen.camera);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void frontThenBackGivesAllFields() {
        // Each shoot consumes one queued side. After the first shot no result has arrived yet and
        // scanEnabled is false; the second shot completes the card.
        IDCardScanner.nextSides(FRONT, BACK);
        open(true);
        shoot();
        assertNull(result);
        assertFalse(screen.scanEnabled);
        shoot();

        assertEquals("0x00000000", result.get("ERR_CODE"));
        assertEquals("成功", result.get("ERR_MSG"));
        String[] keys = {"USER_NAME", "USER_SEX", "USER_FOLK", "USER_BIRTHDAY", "USER_ADDRESS",
                "USER_ID_CARD_NUMBER", "USER_ID_CARD_ISSUE", "USER_ID_CARD_PERIOD"};
        for (int i = 0; i < keys.length; i++) {
            // For index i below 6 the value comes from FRONT, otherwise from BACK. For example, i
            // = 6 is USER_ID_CARD_ISSUE and is checked against BACK[6].
            assertEquals(keys[i], (i < 6 ? FRONT : BACK)[i], result.get(keys[i]));
        }
        // All three image entries must be present and non-empty. A missing key fails with a
        // NullPointerException rather than an assertion message.
        for (String img : new String[]{"INFOSIDE", "FLAGSIDE", "HEAD"}) {
            assertFalse(img, result.get("USER_ID_CARD_" + img + "_IMGBASE64").isEmpty());
        }
        // After a complete card, the screen drops its camera reference and finishes.
        assertNull(screen.camera);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backSideFirstOrInvalidNumberAsksAgainThenBackIconCancels() throws Exception {
        // Cloning keeps FRONT intact for the other tests. Only index 5 changes, to a number that
        // differs from FRONT's in its last character and that this test expects to be rejected.
        String[] badNumber = FRONT.clone();
        badNumber[5] = "110105194912310021";
        // The back side comes first, then the rejected front. Both shots are refused, so no result
        // arrives, while scanning and preview stay on and the screen stays open.
        IDCardScanner.nextSides(BACK, badNumber);
        open(true);
        // The camera now offers a single picture size. The screen must pick its capture size from
        // that list, so the width read after shooting is 1280.
        screen.camera.getParameters().set("picture-size-values", "1280x960"); // a camera with one picture size
        shoot();
        shoot();
        assertEquals(1280, screen.camera.getParameters().getPictureSize().width);
        assertNull(result);
        assertTrue(screen.scanEnabled);
        assertTrue(screen.previewing);
        assertFalse(screen.isFinishing());

        // backButton is private, so it is reached by reflection. Its click must report the cancel
        // to the IdCardCallback and finish the screen.
        Field back = CaptureIdCardActivity.class.getDeclaredField("backButton");
        back.setAccessible(true);
        ((View) back.get(screen)).performClick();
        assertEquals("0x11000001", result.get("ERR_CODE"));
        assertEquals("用户取消操作", result.get("ERR_MSG"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cameraPermissionDenied() {
        // Here the screen has asked for CAMERA. The test answers request 0x100 with a denial,
        // which must produce the error map and finish the screen.
        open(false);
        screen.onRequestPermissionsResult(0x100, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("0x14100001", result.get("ERR_CODE"));
        assertTrue(screen.isFinishing());
    }

    // ---- through the core ----

    private void startServer(String msspId) throws Exception {
        // The server gets one user whose name and ID number are FRONT[0] and FRONT[5], so a scan
        // of FRONT matches that account. The last argument is the PIN that typePin enters later.
        server = SignServer.start();
        server.addUser(msspId, FRONT[0], FRONT[5], "13800000009", "135790");
        SignetPrefs.setConfig(app, "SERV_URL", server.baseUrl());
        SignetPrefs.setConfig(app, "APP_ID", "APP-OCR");
    }

    private OcrCallBack ocr(OcrOperType type) {
        // The callback is built on the application context, so the core route uses no host
        // activity. Its map goes to result.
        return new OcrCallBack(app, type) {
            @Override
            public void onOcrResult(Map<String, String> map) {
                result = map;
            }
        };
    }

    /** The user shows the card (this front, then BACK) on the screen the core opened. */
    private void showCard(String[] front) {
        // Both permissions are granted first, so neither the core nor the ID-card screen stops to
        // ask. Then the two sides are shot in order.
        IDCardScanner.nextSides(front, BACK);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        show(true);
        shoot();
        shoot();
    }

    private void await(BooleanSupplier done) throws Exception {
        // Polls for at most 60 s. Each turn advances the main looper by 10 ms and sleeps 10 ms of
        // real time, so server calls on other threads can progress and post back.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** Types the PIN on the core's keypad (certificates are issued as in the register flow). */
    private void typePin(String pin) throws Exception {
        // The keypad popup shows only after the card is read and the server has answered, so it is
        // awaited. Each digit is then clicked on the TextView whose text is that digit.
        await(() -> PopupHelper.keyboardPopup != null && PopupHelper.keyboardPopup.isShowing());
        for (char c : pin.toCharArray()) {
            find(PopupHelper.keyboardPopup.getContentView(), String.valueOf(c)).performClick();
        }
    }

    /**
     * Depth-first search for the first TextView (a Button counts) whose text equals text; it
     * returns null if none matches. Callers call performClick on the result directly, so a missing
     * key fails with a NullPointerException. The QR and plug-in tests reuse this method.
     */
    public static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        // The instanceof test in the loop condition also guards the cast: for a view that is not a
        // group, the loop never runs.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void coreOcrInfoGivesTheCardFields() throws Exception {
        // GET_INFO needs no server. The map carries the same card fields as a direct scan does.
        SignetCoreApi.useCoreFunc(ocr(OcrOperType.GET_INFO));
        showCard(FRONT);
        await(() -> result != null);
        assertEquals("0x00000000", result.get("ERR_CODE"));
        assertEquals(FRONT[1], result.get("USER_SEX"));
        assertEquals(FRONT[5], result.get("USER_ID_CARD_NUMBER"));
        assertEquals(BACK[6], result.get("USER_ID_CARD_ISSUE"));
        assertFalse(result.get("USER_ID_CARD_HEAD_IMGBASE64").isEmpty());
    }

    @Test
    public void selfRegistrationByIdCardAndAnUnknownPerson() throws Exception {
        // A random MSSP id ties the registration result to the single user that startServer
        // created.
        String msspId = SignServer.randomHex(32);
        startServer(msspId);
        SignetCoreApi.useCoreFunc(ocr(OcrOperType.REGISTER));
        showCard(FRONT);
        typePin("135790");
        await(() -> result != null);
        // ERR_MSG is passed as the assertion message, so a failure shows the text that came back.
        assertEquals(result.get("ERR_MSG"), "0x00000000", result.get("ERR_CODE"));
        assertEquals(msspId, result.get("USER_MSSPID"));
        assertEquals(FRONT[4], result.get("USER_ADDRESS"));
        assertEquals(BACK[7], result.get("USER_ID_CARD_PERIOD"));
        // A certificate stored under the MSSP id shows that registration wrote to the secure
        // store.
        assertFalse(SecureStore.getInstance(app).getValue(msspId, "_RSA_SIGN_CERT").isEmpty());

        // A second registration uses an ID number the server has no user for. No PIN is typed,
        // because the call must end with the not-found code and message.
        result = null;
        String[] stranger = FRONT.clone();
        stranger[5] = "110101199003071233";
        SignetCoreApi.useCoreFunc(ocr(OcrOperType.REGISTER));
        showCard(stranger);
        await(() -> result != null);
        assertEquals("0x80001003", result.get("ERR_CODE"));
        assertEquals("用户不存在或已注销", result.get("ERR_MSG"));
    }

    @Test
    public void findBackBySignetReadsTheCardFirst() throws Exception {
        String msspId = SignServer.randomHex(32);
        startServer(msspId);
        // Find-back through the core reads the card first and then takes the PIN. The MSSP id it
        // returns must be the server user's.
        SignetCoreApi.useCoreFunc(new FindBackUserCallBack(app, FindBackType.FINDBACK_USER) {
            @Override
            public void onFindBackResult(FindBackUserResult r) {
                found = r;
            }
        });
        showCard(FRONT);
        typePin("135790");
        await(() -> found != null);
        assertEquals(found.getErrMsg(), "0x00000000", found.getErrCode());
        assertEquals(msspId, found.getMsspID());
    }
}
