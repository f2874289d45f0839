/*
 * Drives a scripted run of the demo activity. main hands the command-line steps to DevicePart,
 * which runs run() under JUnit. run() starts the local signing server, configures the app and then
 * resolves each step to a view, clicks it and runs the looper through settle. waitForNoRequest
 * polls SignetCoreApiActivity's static resultCallback so that one request finishes before a later
 * button starts another.
 */
package cn.org.bjca.signet.component.core.demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.org.bjca.signet.component.core.activity.SignetCoreApiActivity;
import signserver.SignServer;

/**
 * The demo screen's start (not a test): starts the signing-server stand-in on 127.0.0.1, points the
 * SDK's SERV_URL at it, starts TestLifeTimeApiActivity under Robolectric and taps, in order, what the
 * command line names: a button's id name (btn_api_register ...) or a text shown on screen or in a
 * popup (a keypad digit, 确认), or "shoot" (the ID-card screen's confirm button). "qr:TEXT" shows the
 * QR scan camera a code holding TEXT; "card:F1,..|F1,.." hands the OCR engine the card's sides (8
 * fields each). The main looper runs between taps, with DevicePart playing the device; what the demo
 * logs is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoScreenStart {

    private static final String TAG = "TestLifeTimeApiActivity";

    private int printedLogs;
    private final DevicePart device = new DevicePart();

    public static void main(String[] args) {
        DevicePart.main(DemoScreenStart.class, args);
    }

    @Test
    public void run() throws Exception {
        SignServer server = SignServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            DevicePart.prepare(app, server);
            Robolectric.buildActivity(TestLifeTimeApiActivity.class).setup();
            System.out.println("[demo] TestLifeTimeApiActivity started, server at " + server.baseUrl());
            // DevicePart.main joins the steps with newlines. An unset property splits into one
            // empty step, which is skipped, so the run only starts the activity and waits.
            for (String tap : System.getProperty("start.steps", "").split("\n")) {
                // qr: and card: steps only arm the next camera frame or OCR read and click
                // nothing. The next tap's polling, which runs device.play, delivers them.
                if (tap.startsWith("qr:")) {
                    device.showQr(tap.substring(3));
                    continue;
                } else if (tap.startsWith("card:")) {
                    DevicePart.card(tap.substring(5));
                    continue;
                } else if (tap.isEmpty()) {
                    continue;
                }
                View view = waitFor(app, tap);
                // A view that never appears ends the run early without failing the test, and the
                // finally block still stops the server.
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

    private View waitFor(Application app, String tap) throws Exception {
        int id = 0;
        try {
            // Reflection on R.id maps a step such as btn_api_register to its resource id. Any
            // other text throws NoSuchFieldException and leaves id 0, which DevicePart.find treats
            // as a text-only match.
            id = R.id.class.getField(tap).getInt(null);
        } catch (NoSuchFieldException e) {
            // not a button id name: a text shown on screen
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // Only id steps wait here, because keypad digits and confirm texts belong to the request
        // still running and must be tapped while it is open.
        if (id != 0) {
            // a demo button starts a new request: let the running one finish first
            waitForNoRequest(app);
        }
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            View found = device.find(id, tap);
            if (found != null) {
                return found;
            }
            settle(app, 50);
        }
        return null;
    }

    private void waitForNoRequest(Application app) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        // useCoreFunc sets resultCallback when a request starts, and this loop runs until it is
        // null. The 60 s cap ends the wait if it stays set.
        while (SignetCoreApiActivity.resultCallback != null && System.currentTimeMillis() < end) {
            settle(app, 50);
        }
    }

    /** Runs the main looper for a while, starts the activities the SDK asked for, plays the device and prints new logs. */
    private void settle(Application app, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // do-while guarantees at least one pass. Each pass takes at most one started intent and
        // advances the main looper by 10 ms of virtual time. It then sleeps 10 ms of real time so
        // that threads off the looper keep running.
        do {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                device.start(next);
            }
            device.play();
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
