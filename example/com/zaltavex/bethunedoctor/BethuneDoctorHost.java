/*
 * Runs the plug-in outside its host app. run() builds a bare Activity, sets an EBrowserView as its
 * content and creates EBethuneDoctor. It then walks the steps, calling plug-in methods by
 * reflection and feeding simulated input between them. Every step is followed by settle, which
 * pumps the looper, starts the SDK's own screens through DevicePart and prints new scripts and
 * toasts. awaitScreensClosed keeps a method call from starting while screens from the previous
 * call are still open.
 */
package com.zaltavex.bethunedoctor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.baidu.speech.AsrEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.zywx.wbpalmstar.engine.EBrowserView;

import java.util.concurrent.TimeUnit;

import cn.org.bjca.signet.component.core.demo.DevicePart;
import signserver.SignServer;

/**
 * The plug-in's start (not a test): does the AppCan engine's part under Robolectric. It creates
 * EBethuneDoctor with the engine stand-in's EBrowserView in an Activity and runs the command line in
 * order: a JavaScript method name, optionally followed by its JSON (parm[0]; parm[1] is a fresh
 * callback id), or
 * - "hear:TEXT": what the speech engine stand-in hears next;
 * - "card:F1,F2,..|F1,..": the ID-card sides the OCR engine stand-in reads next (8 fields each);
 * - "tap:TEXT": taps the view showing TEXT (a plug-in button, a keypad digit, 确认, 确定);
 * - "shoot": presses the open ID-card screen's confirm button, whatever its text;
 * - "return:TEXT": the speech screen started for a result answers with returnMessage TEXT.
 * DevicePart plays the device. It prints the javascript: lines the plug-in sends back, the toasts and the screens it starts.
 * The signing-server stand-in runs on 127.0.0.1 with the SDK's SERV_URL pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public class BethuneDoctorHost {
    private Activity activity;
    private EBrowserView browserView;
    private int printedScripts;
    private int printedToasts;
    private final DevicePart device = new DevicePart();

    public static void main(String[] args) {
        DevicePart.main(BethuneDoctorHost.class, args);
    }

    @Test
    public void run() throws Exception {
        SignServer server = SignServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            DevicePart.prepare(app, server);
            activity = Robolectric.buildActivity(Activity.class).setup().get();
            browserView = new EBrowserView(activity);
            // Making the browser window the content view attaches it to a shown window, which is
            // where DevicePart.find looks for plug-in buttons.
            activity.setContentView(browserView.getBrowserWindow());
            EBethuneDoctor plugin = new EBethuneDoctor(activity, browserView);
            String[] steps = System.getProperty("start.steps", "").split("\n");
            int callbackId = 0;
            for (int i = 0; i < steps.length; i++) {
                String step = steps[i];
                if (step.startsWith("hear:")) {
                    AsrEngine.hear(step.substring(5));
                } else if (step.startsWith("card:")) {
                    DevicePart.card(step.substring(5));
                } else if (step.startsWith("tap:") || step.equals("shoot")) {
                    View view = find(step.startsWith("tap:") ? step.substring(4) : step);
                    System.out.println(view == null ? "[host] not on screen: " + step : "[host] " + step);
                    if (view != null) {
                        view.performClick();
                    }
                } else if (step.startsWith("return:")) {
                    // The next recorded startActivityForResult entry is consumed, so each return:
                    // step answers the next request in order. The reply uses that entry's request
                    // code, resultCode 0 and the text as returnMessage.
                    ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
                    plugin.onActivityResult(started.requestCode, 0,
                            new Intent().putExtra("returnMessage", step.substring(7)));
                } else if (!step.isEmpty()) {
                    awaitScreensClosed(app);
                    // A line beginning with { right after a method name is that method's JSON and
                    // is consumed with ++i; otherwise the method gets "{}". For example, the steps
                    // "m" and "{\"x\":1}" call m with {"x":1}.
                    String json = i + 1 < steps.length && steps[i + 1].startsWith("{") ? steps[++i] : "{}";
                    String[] parm = {json, String.valueOf(++callbackId)};
                    System.out.println("[js] bethuneDoctor." + step + "(" + json + ", function " + callbackId + ")");
                    // Methods are looked up by name with a single String[] parameter. The cast to
                    // Object passes parm as one argument instead of spreading it as varargs. An
                    // unknown name throws NoSuchMethodException and fails the run.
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
        // All screens share one 20 s deadline, so the total wait never exceeds 20 s however many
        // are open. Screens still open when it passes are left as they are.
        for (Activity screen : device.screens) {
            while (!screen.isFinishing() && System.currentTimeMillis() < end) {
                settle(app, 50);
            }
        }
    }

    private View find(String text) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            View found = device.find(0, text);
            if (found != null) {
                return found;
            }
            settle(RuntimeEnvironment.getApplication(), 50);
        }
        return null;
    }

    /** Runs the main looper, starts the SDK's own screens, plays the device, prints other screens, toasts and scripts. */
    private void settle(Application app, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            Intent next;
            // Every pending intent is drained on each pass. Intents whose class is not in this
            // program make start return false and are only printed.
            while ((next = shadowOf(app).getNextStartedActivity()) != null && next.getComponent() != null) {
                if (!device.start(next)) {
                    String name = next.getComponent().getClassName();
                    ShadowActivity.IntentForResult forResult = shadowOf(activity).peekNextStartedActivityForResult();
                    // peek leaves the entry for a later return: step. The request code is shown
                    // only when that entry holds this same intent object with a non-negative code.
                    String request = forResult != null && forResult.intent == next && forResult.requestCode >= 0 ? " request " + forResult.requestCode : "";
                    System.out.println("[screen] " + name + request + " " + next.getExtras());
                }
            }
            device.play();
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        for (; printedScripts < browserView.scripts.size(); printedScripts++) {
            System.out.println(browserView.scripts.get(printedScripts));
        }
        // When several toasts appeared since the last pass, only the latest text is printed, but
        // the count moves past all of them.
        if (printedToasts < ShadowToast.shownToastCount()) {
            printedToasts = ShadowToast.shownToastCount();
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
    }
}
