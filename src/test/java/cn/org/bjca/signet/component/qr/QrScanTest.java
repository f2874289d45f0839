/*
 * Exercises the QR scanner with frames fed to the shadow camera. A QrScanLauncher subclass records
 * its QrResultBean, and startScan builds the QRScanActivity that the launcher started. scan
 * replays surface creation, feeds one preview frame drawn by DevicePart.qrFrame, and closes the
 * screen once it finishes. The tests cover a decoded code, cancelling by button and by back key, a
 * refused camera permission, and core registration where the scanned JSON carries an activation
 * code that the SignServer either knows or rejects. CameraManager keeps a static instance, so
 * setUp clears it by reflection before every test.
 */
package cn.org.bjca.signet.component.qr;

import static cn.org.bjca.signet.component.ocr.activity.CaptureIdCardActivityTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import cn.org.bjca.signet.component.R;
import cn.org.bjca.signet.component.core.activity.SignetCoreApi;
import cn.org.bjca.signet.component.core.activity.SignetCoreApiActivity;
import cn.org.bjca.signet.component.core.bean.results.RegisterResult;
import cn.org.bjca.signet.component.core.callback.RegisterCallBack;
import cn.org.bjca.signet.component.core.demo.DevicePart;
import cn.org.bjca.signet.component.core.demo.TestLifeTimeApiActivity;
import cn.org.bjca.signet.component.core.parse.BaseResultParser;
import cn.org.bjca.signet.component.core.task.CoreTasksTest;
import cn.org.bjca.signet.component.core.utils.SignetPrefs;
import cn.org.bjca.signet.component.qr.activity.QRScanActivity;
import cn.org.bjca.signet.component.qr.bean.QrResultBean;
import cn.org.bjca.signet.component.qr.camera.CameraManager;
import cn.org.bjca.signet.component.qr.launcher.QrScanLauncher;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import signserver.SignServer;

/** Direct scans through QrScanLauncher and QRScanActivity, frames fed to the shadow camera. */
@RunWith(RobolectricTestRunner.class)
public class QrScanTest {

    /**
     * Keeps the last QrResultBean, which stays null until onResult runs. Tests reset it by hand
     * between runs.
     */
    static class Launcher extends QrScanLauncher {
        QrResultBean result;

        Launcher(Context context) {
            super(context);
        }

        @Override
        public void onResult(QrResultBean resultBean) {
            result = resultBean;
        }
    }

    private Activity host;
    private Launcher launcher;

    @Before
    public void setUp() throws Exception {
        // CameraManager.get() hands out a static instance. Clearing the private field keeps one
        // test's camera and state from being seen by the next test.
        Field f = CameraManager.class.getDeclaredField("cameraManager");
        f.setAccessible(true);
        f.set(null, null);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        launcher = new Launcher(host);
    }

    private ActivityController<QRScanActivity> startScan() {
        // The launcher starts the scan screen from host, so its intent is read from host's shadow
        // rather than the application's.
        launcher.start();
        return Robolectric.buildActivity(QRScanActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
    }

    /** Lets the scan screen's surface appear, shows the camera the code and closes the screen. */
    private static void scan(ActivityController<QRScanActivity> c, String text) throws Exception {
        // Every callback on the shadow's surface holder gets surfaceCreated, which is where the
        // screen is expected to open its camera through CameraManager.
        SurfaceView sv = (SurfaceView) c.get().findViewById(1);
        for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(sv.getHolder());
        }
        // The camera is private to CameraManager. Its preview size sets the frame dimensions, so
        // the drawn code fits the buffer the decoder reads.
        Field f = CameraManager.class.getDeclaredField("camera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(CameraManager.get());
        Camera.Size size = camera.getParameters().getPreviewSize();
        // One preview frame is delivered. Decoding may end on another thread, so the loop polls up
        // to 1000 times at 20 ms each, about 20 s in all, until the screen finishes.
        shadowOf(camera).invokePreviewCallback(DevicePart.qrFrame(text, size.width, size.height));
        for (int i = 0; i < 1000 && !c.get().isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Pausing, stopping and destroying runs the screen's teardown before the next scan or
        // test.
        c.pause().stop().destroy();
    }

    @Test
    public void scanReportsTheCodeText() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<QRScanActivity> c = startScan();
        scan(c, "QR-ACT-20261216");
        assertEquals("0x00000000", launcher.result.getErrCode());
        assertEquals("QR-ACT-20261216", launcher.result.getQrCode());
        assertTrue(c.get().isFinishing());
        // A successful decode vibrates the host's vibrator, and the shadow records the 200 ms
        // duration.
        assertEquals(200L, shadowOf((Vibrator) host.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void cancelButtonAndBackReportUserCancel() {
        ActivityController<QRScanActivity> c = startScan();
        // The cancel control is located by its text anywhere in the decor view, not by its id.
        find(c.get().getWindow().getDecorView(), "取消").performClick();
        assertEquals("0x11000001", launcher.result.getErrCode());
        assertEquals("用户取消操作", launcher.result.getErrMsg());
        assertTrue(c.get().isFinishing());

        // The result is cleared so that the back-key run is checked on its own answer.
        launcher.result = null;
        c = startScan();
        c.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("0x11000001", launcher.result.getErrCode());
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void refusedCameraPermissionReportsError() {
        ActivityController<QRScanActivity> c = startScan();
        // an interrupted request answers with no results: the screen waits for the next one
        c.get().onRequestPermissionsResult(0x100, new String[0], new int[0]);
        // The empty answer must leave the result unset and the screen open; only the following
        // real denial reports the error and finishes.
        assertEquals(null, launcher.result);
        c.get().onRequestPermissionsResult(0x100, new String[] { Manifest.permission.CAMERA },
                new int[] { PackageManager.PERMISSION_DENIED });
        assertEquals("0x12200000", launcher.result.getErrCode());
        assertEquals("异常 : no camera permission", launcher.result.getErrMsg());
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
    }

    /**
     * Set by the RegisterCallBack. scanRegister's wait loop stops as soon as it is non-null.
     */
    private RegisterResult registered;

    /** The core's scan registration (1005): core screen, scan screen, then the server's answer. */
    private void scanRegister(String code) throws Exception {
        // The core's SignetCoreApiActivity must start first. After it is set up and the looper
        // idles, it starts QRScanActivity, whose intent is read next from host.
        Intent core = shadowOf(host).getNextStartedActivity();
        assertEquals(SignetCoreApiActivity.class.getName(), core.getComponent().getClassName());
        Robolectric.buildActivity(SignetCoreApiActivity.class, core).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The scanned text is the JSON the core parses: version 2.0, operType ActiveUser, and the
        // activation code in data.
        scan(Robolectric.buildActivity(QRScanActivity.class, shadowOf(host).getNextStartedActivity()).setup(),
                "{\"version\":\"2.0\",\"operType\":\"ActiveUser\",\"data\":\"" + code + "\"}");
        // Waits up to about 20 s for either the register callback or the first log line under the
        // TestLifeTimeApiActivity tag, which is how the demo reports a failure.
        for (int i = 0; i < 1000 && registered == null && ShadowLog.getLogsForTag("TestLifeTimeApiActivity").isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void registerByScannedCode() throws Exception {
        CoreTasksTest.resetStore();
        BaseResultParser.clearCache();
        SignServer server = SignServer.start();
        try {
            // The server's app policy is set to an empty certPolicys list before registering.
            server.appPolicy = "{\"certPolicys\":[]}";
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
            SignetPrefs.setConfig(app, "SERV_URL", server.baseUrl());
            SignetPrefs.setConfig(app, "APP_ID", "APP-TEST");
            SignetCoreApi.useCoreFunc(new RegisterCallBack(host) {
                @Override
                public void onRegisterResult(RegisterResult result) {
                    registered = result;
                }
            });
            // The server maps activation codes to MSSP ids. The id mapped to this code is the one
            // registration must return.
            String msspId = server.activationCodes.get("5c1f07a2");
            scanRegister("5c1f07a2");
            assertEquals("0x00000000", registered.getErrCode());
            assertEquals(msspId, registered.getMsspID());

            // the demo's qrreg button, with a code the server does not know: its message is logged
            registered = null;
            // The demo activity becomes host, so scanRegister now reads the intents it starts. Its
            // unknown code ends in a logged message instead of a callback result.
            host = Robolectric.buildActivity(TestLifeTimeApiActivity.class).setup().get();
            host.findViewById(R.id.btn_api_qrreg).performClick();
            scanRegister("00000000");
            assertEquals("激活码无效: 00000000", ShadowLog.getLogsForTag("TestLifeTimeApiActivity").get(0).msg);
        } finally {
            server.stop();
        }
    }
}
