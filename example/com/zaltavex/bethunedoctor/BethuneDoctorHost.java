package com.zaltavex.bethunedoctor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.baidu.speech.AsrEngine;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.zywx.wbpalmstar.engine.EBrowserView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.org.bjca.anysign.android.R2.api.core.ocr.idcard.IDCardScanner;
import cn.org.bjca.signet.component.core.utils.SignetPrefs;
import keystore.AndroidKeyStoreProvider;
import signserver.SignServer;

/**
 * The plug-in's start (not a test): does the AppCan engine's part under Robolectric. It creates
 * EBethuneDoctor with the engine stand-in's EBrowserView in an Activity and runs the command line in
 * order: a JavaScript method name, optionally followed by its JSON (parm[0]; parm[1] is a fresh
 * callback id), or
 * - "hear:TEXT": what the speech engine stand-in hears next;
 * - "card:F1,F2,..|F1,..": the ID-card sides the OCR engine stand-in reads next (8 fields each);
 * - "tap:TEXT": taps the view showing TEXT (a plug-in button, a keypad digit, 确认, 确定);
 * - "return:TEXT": the speech screen started for a result answers with returnMessage TEXT.
 * It prints the javascript: lines the plug-in sends back, the toasts and the screens it starts.
 * The signing-server stand-in runs on 127.0.0.1 with the SDK's SERV_URL pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public class BethuneDoctorHost {
    private Activity activity;
    private EBrowserView browserView;
    private int printedScripts;
    private int printedToasts;
    private final List<Activity> screens = new ArrayList<Activity>();

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("host.steps", String.join("\n", args));
        Result result = new JUnitCore().run(BethuneDoctorHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        SignServer server = SignServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
            AndroidKeyStoreProvider.install();
            SignetPrefs.setConfig(app, "SERV_URL", server.baseUrl());
            activity = Robolectric.buildActivity(Activity.class).setup().get();
            browserView = new EBrowserView(activity);
            activity.setContentView(browserView.getBrowserWindow());
            EBethuneDoctor plugin = new EBethuneDoctor(activity, browserView);
            String[] steps = System.getProperty("host.steps", "").split("\n");
            int callbackId = 0;
            for (int i = 0; i < steps.length; i++) {
                String step = steps[i];
                if (step.startsWith("hear:")) {
                    AsrEngine.hear(step.substring(5));
                } else if (step.startsWith("card:")) {
                    String[] sides = step.substring(5).split("\\|");
                    String[][] fields = new String[sides.length][];
                    for (int side = 0; side < sides.length; side++) {
                        fields[side] = sides[side].split(",", -1);
                    }
                    IDCardScanner.nextSides(fields);
                } else if (step.startsWith("tap:")) {
                    View view = find(step.substring(4));
                    System.out.println(view == null ? "[host] not on screen: " + step : "[host] " + step);
                    if (view != null) {
                        view.performClick();
                    }
                } else if (step.startsWith("return:")) {
                    ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
                    plugin.onActivityResult(started.requestCode, 0,
                            new Intent().putExtra("returnMessage", step.substring(7)));
                } else if (!step.isEmpty()) {
                    awaitScreensClosed(app);
                    String json = i + 1 < steps.length && steps[i + 1].startsWith("{") ? steps[++i] : "{}";
                    String[] parm = {json, String.valueOf(++callbackId)};
                    System.out.println("[js] bethuneDoctor." + step + "(" + json + ", function " + callbackId + ")");
                    Object back = EBethuneDoctor.class.getMethod(step, String[].class).invoke(plugin, (Object) parm);
                    if (back != null) {
                        System.out.println("[returned] " + back);
                    }
                }
                settle(app, 500);
            }
            awaitScreensClosed(app);
            settle(app, 300);
        } finally {
            server.stop();
        }
    }

    /** Lets the SDK screens the last call started (server calls, a keypad) end, for up to 20 s. */
    private void awaitScreensClosed(Application app) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        for (Activity screen : screens) {
            while (!screen.isFinishing() && System.currentTimeMillis() < end) {
                settle(app, 50);
            }
        }
    }

    /** The system's part: a screen's camera preview surfaces become ready (1080x1920). */
    private static void showSurfaces(View view) {
        if (view instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceCreated(holder);
            }
            holder.emitSurfaceChanged(0, 1080, 1920);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            showSurfaces(((ViewGroup) view).getChildAt(i));
        }
    }

    /** The device's part: a camera a screen asked to focus reports it focused. */
    private void focusCameras() throws IllegalAccessException {
        for (Activity screen : screens) {
            for (Field field : screen.getClass().getDeclaredFields()) {
                if (field.getType() == Camera.class && !screen.isFinishing()) {
                    field.setAccessible(true);
                    Camera camera = (Camera) field.get(screen);
                    if (camera != null && shadowOf(camera).hasRequestedAutoFocus()) {
                        shadowOf(camera).invokeAutoFocusCallback(true, camera);
                    }
                }
            }
        }
    }

    private View find(String text) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
            for (int i = windows.size() - 1; i >= 0; i--) {
                View found = find(windows.get(i), text);
                if (found != null) {
                    return found;
                }
            }
            settle(RuntimeEnvironment.getApplication(), 50);
        }
        return null;
    }

    private static View find(View view, String text) {
        if (view == null || !view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper, starts the SDK's own screens, prints other screens, toasts and scripts. */
    @SuppressWarnings("unchecked")
    private void settle(Application app, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null && next.getComponent() != null) {
                String name = next.getComponent().getClassName();
                try {
                    Activity screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), next).setup().get();
                    screens.add(screen);
                    showSurfaces(screen.getWindow().getDecorView());
                } catch (ClassNotFoundException e) {
                    ShadowActivity.IntentForResult forResult = shadowOf(activity).peekNextStartedActivityForResult();
                    String request = forResult != null && forResult.intent == next && forResult.requestCode >= 0 ? " request " + forResult.requestCode : "";
                    System.out.println("[screen] " + name + request + " " + next.getExtras());
                }
            }
            focusCameras();
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        for (; printedScripts < browserView.scripts.size(); printedScripts++) {
            System.out.println(browserView.scripts.get(printedScripts));
        }
        if (printedToasts < ShadowToast.shownToastCount()) {
            printedToasts = ShadowToast.shownToastCount();
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
    }
}
