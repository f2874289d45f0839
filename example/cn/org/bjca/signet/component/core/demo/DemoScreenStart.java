package cn.org.bjca.signet.component.core.demo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.org.bjca.signet.component.core.activity.SignetCoreApiActivity;
import cn.org.bjca.signet.component.core.utils.SignetPrefs;
import keystore.AndroidKeyStoreProvider;
import signserver.SignServer;

/**
 * The demo screen's start (not a test): starts the signing-server stand-in on 127.0.0.1, points the
 * SDK's SERV_URL at it, starts TestLifeTimeApiActivity under Robolectric and taps, in order, what the
 * command line names: a button's id name (btn_api_register ...) or a text shown on screen or in a
 * popup (a keypad digit, 确认). The main looper runs between taps; what the demo logs is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoScreenStart {

    private static final String TAG = "TestLifeTimeApiActivity";

    private int printedLogs;

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        StringBuilder taps = new StringBuilder();
        for (String arg : args) {
            taps.append(arg).append('\n');
        }
        System.setProperty("demo.taps", taps.toString());
        Result result = new JUnitCore().run(DemoScreenStart.class);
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
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            AndroidKeyStoreProvider.install();
            SignetPrefs.setConfig(app, "SERV_URL", server.baseUrl());
            Robolectric.buildActivity(TestLifeTimeApiActivity.class).setup();
            System.out.println("[demo] TestLifeTimeApiActivity started, server at " + server.baseUrl());
            for (String tap : System.getProperty("demo.taps", "").split("\n")) {
                if (tap.isEmpty()) {
                    continue;
                }
                View view = waitFor(app, tap);
                if (view == null) {
                    System.out.println("[demo] not on screen: " + tap);
                    return;
                }
                System.out.println("[demo] tap " + tap);
                view.performClick();
                settle(app, 300);
            }
            // wait for the request the last tap started to deliver its result
            waitForNoRequest(app);
            settle(app, 300);
        } finally {
            server.stop();
        }
    }

    private View waitFor(Application app, String tap) throws InterruptedException {
        int id = 0;
        try {
            id = R.id.class.getField(tap).getInt(null);
        } catch (NoSuchFieldException e) {
            // not a button id name: a text shown on screen
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (id != 0) {
            // a demo button starts a new request: let the running one finish first
            waitForNoRequest(app);
        }
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
            for (int i = windows.size() - 1; i >= 0; i--) {
                View found = find(windows.get(i), id, tap);
                if (found != null) {
                    return found;
                }
            }
            settle(app, 50);
        }
        return null;
    }

    private void waitForNoRequest(Application app) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (SignetCoreApiActivity.resultCallback != null && System.currentTimeMillis() < end) {
            settle(app, 50);
        }
    }

    private static View find(View view, int id, String text) {
        if (view == null || !view.isShown()) {
            return null;
        }
        if ((id != 0 && view.getId() == id)
                || (view instanceof TextView && text.contentEquals(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper for a while, starts the activities the SDK asked for and prints new logs. */
    @SuppressWarnings("unchecked")
    private void settle(Application app, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                try {
                    Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        List<ShadowLog.LogItem> logs = logs();
        for (; printedLogs < logs.size(); printedLogs++) {
            System.out.println("[log] " + TAG + ": " + logs.get(printedLogs).msg);
        }
    }

    private static List<ShadowLog.LogItem> logs() {
        return ShadowLog.getLogsForTag(TAG);
    }
}
