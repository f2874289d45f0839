/*
 * Drives the EBethuneDoctor plug-in under Robolectric by calling its JavaScript-facing methods
 * with the JSON string arrays a page would pass. It then checks the effects: started activities
 * and their extras, saved preferences, NIMClient state, toasts, and the javascript: strings the
 * EBrowserView records in web.scripts. setUp builds a fresh activity, browser view and plug-in for
 * every test, after resetting the static NIMClient and AsrEngine settings. Work the plug-in posts
 * to the main looper is only seen after idle(), so each asynchronous call is followed by it before
 * asserting. lastScript reads the newest recorded script, which is how callbacks and button clicks
 * are checked.
 */
package com.zaltavex.bethunedoctor;

import static cn.org.bjca.signet.component.ocr.activity.CaptureIdCardActivityTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.baidu.speech.AsrEngine;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.zywx.wbpalmstar.engine.EBrowserView;

import java.util.Arrays;

/** The plug-in's JavaScript methods, called as the AppCan engine calls them, read from the javascript: lines. */
@RunWith(RobolectricTestRunner.class)
public class EBethuneDoctorTest {
    /**
     * Tag the plug-in gives the view it places inside the web view, where findViewWithTag looks
     * for it; the same word is the JavaScript object named in the button-click scripts.
     */
    private static final String TAG = "bethuneDoctor";

    /**
     * Set anew for each test, since JUnit makes a new instance per test method; the login and team
     * tests read the queue of started activities from its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;
    private EBrowserView web;
    private EBethuneDoctor plugin;

    @Before
    public void setUp() {
        // These NIMClient fields are static, so they outlive a test and are cleared first.
        // Otherwise a value left by an earlier login would pass the assertTrue checks without this
        // test's login setting it.
        NIMClient.notificationToggle = false;
        NIMClient.statusBarConfig = null;
        // Resets what AsrEngine will hear, so a speech session with no hear call in the test gets
        // no words.
        AsrEngine.hear(null);
        // setup() takes the activity through create, start and resume, so it can show views and
        // start other activities.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        web = new EBrowserView(activity);
        // The browser window becomes the content view, so views and fragments the plug-in puts in
        // that window join the activity's hierarchy and can be found there.
        activity.setContentView(web.getBrowserWindow());
        plugin = new EBethuneDoctor(activity, web);
    }

    /**
     * Runs every task queued on the main looper; Robolectric runs posted work only when asked, so
     * results of the plug-in's posted callbacks appear only after this.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Throws IndexOutOfBoundsException when no script was recorded (index -1), so it is called
     * only where a script is expected.
     */
    private String lastScript() {
        return web.scripts.get(web.scripts.size() - 1);
    }

    /** Login, account and token saved, notification config set and saved, 1:1 chat opened; bad token toasts. */
    @Test
    public void imLoginOpensTheChatOrToastsTheFailure() {
        // accountREQ and tokenREQ are the login, and accountRCV is the other party of the
        // one-to-one chat.
        plugin.startNeteaseNimActivity(new String[]{"{\"accountREQ\":\"doc1\",\"tokenREQ\":\"t1\",\"accountRCV\":\"pat7\"}"});
        idle();
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals("pat7", chat.getStringExtra("account"));
        assertEquals("P2P", chat.getStringExtra("type"));
        // The preferences file "Demo" in private mode, where the login stored the account, the
        // token and the notification config key.
        SharedPreferences prefs = app.getSharedPreferences("Demo", Context.MODE_PRIVATE);
        assertEquals("doc1", prefs.getString("account", null));
        assertEquals("t1", prefs.getString("token", null));
        assertTrue(NIMClient.notificationToggle);
        assertTrue(NIMClient.statusBarConfig != null);
        assertTrue(prefs.contains("status_bar_notification_config"));

        // The same call with an empty token: the login fails and the chat screen must not open.
        plugin.startNeteaseNimActivity(new String[]{"{\"accountREQ\":\"doc1\",\"tokenREQ\":\"\",\"accountRCV\":\"pat7\"}"});
        idle();
        assertEquals(app.getString(org.zywx.wbpalmstar.widgetone.uex.R.string.login_failed),
                ShadowToast.getTextOfLatestToast());
        // The first chat intent was already taken off the queue above, so null here means the
        // failed login started nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        // A failed login sends no JavaScript callback; only the toast reports it.
        assertTrue(web.scripts.isEmpty());
    }

    /** Login, then a normal team of the requester and the listed accounts, whose chat opens. */
    @Test
    public void teamCallCreatesTheTeam() {
        // test_vibrator returns true and, after logging in, builds a team. accountRCVList gives
        // the members besides the requester.
        assertTrue(plugin.test_vibrator(new String[]{"{\"accountREQ\":\"doc2\",\"tokenREQ\":\"t2\",\"accountRCVList\":[\"pat1\",\"pat2\"]}"}));
        idle();
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals("Team", chat.getStringExtra("type"));
        // The chat's account extra is the team id. The member list puts the requester first, then
        // the listed accounts in their given order.
        assertEquals(Arrays.asList("doc2", "pat1", "pat2"), NIMClient.getService(TeamService.class)
                .queryTeamBlock(chat.getStringExtra("account")).getMemberAccounts());
        assertEquals("doc2", app.getSharedPreferences("Demo", Context.MODE_PRIVATE).getString("account", null));
    }

    /** startSpeech reports the last best_result at finish; a later session without speech reports "". */
    @Test
    public void speechReportsTheLastResult() {
        // The phrase the next session hears. startSpeech's second argument, 5, is the callback id
        // that shows up in the reported script.
        AsrEngine.hear("头痛 三天");
        plugin.startSpeech(new String[]{"{}", "5"});
        idle();
        // Nothing is reported while the session runs; the result comes only when endSpeck finishes
        // it.
        assertTrue(web.scripts.isEmpty());
        plugin.endSpeck(new String[]{"{}"});
        idle();
        assertEquals("javascript:uexCallback.callback(5,1,0,{\"result\":\"头痛 三天\"});", lastScript());

        // No hear call comes before this session, so it ends with an empty result rather than the
        // earlier phrase.
        plugin.startSpeech(new String[]{"{}", "6"});
        idle();
        plugin.endSpeck(new String[]{"{}"});
        idle();
        assertEquals("javascript:uexCallback.callback(6,1,0,{\"result\":\"\"});", lastScript());

        // startSpeak starts the engine with no listener: the finished listeners hear nothing more
        AsrEngine.hear("发烧");
        plugin.startSpeak(new String[]{"{}"});
        plugin.endSpeck(new String[]{"{}"});
        idle();
        // Still only the two earlier callbacks: finishing the startSpeak session adds no script.
        assertEquals(2, web.scripts.size());
    }

    /** The speech screen is started for 10/20; its result goes to the caller's callback. */
    @Test
    public void speechScreenResultGoesToTheCallback() {
        // Type symptom starts ActivitySpeech with request code 10. The second argument, 9, is the
        // callback id.
        plugin.startActivitySpeech(new String[]{"{\"type\":\"symptom\"}", "9"});
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10, started.requestCode);
        assertEquals("com.baidu.aip.asrwakeup3.recog.ActivitySpeech", started.intent.getComponent().getClassName());
        // A resultCode of 0 (RESULT_CANCELED) still reports. The callback depends only on the
        // request code and the returnMessage extra, and it echoes the request's type.
        plugin.onActivityResult(10, 0, new Intent().putExtra("returnMessage", "咳嗽"));
        assertEquals("javascript:uexCallback.callback(9,1,0,{\"type\":\"symptom\",\"result\":\"咳嗽\"});", lastScript());

        plugin.startActivitySpeech(new String[]{"{\"type\":\"taskResult\"}", "4"});
        assertEquals(20, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // A null data intent gives an empty result, not a failure.
        plugin.onActivityResult(20, Activity.RESULT_OK, null);
        assertEquals("javascript:uexCallback.callback(4,1,0,{\"type\":\"taskResult\",\"result\":\"\"});", lastScript());

        plugin.startActivitySpeech(new String[]{"{\"type\":\"other\"}", "3"});
        // Any other type starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /** A view over the page, then one in the window (the first removed), then removed; buttons call JS. */
    @Test
    public void demoViewIsAddedTappedAndRemoved() {
        // isScrollWithWebView true puts the view inside the web view itself, with AbsoluteLayout
        // params at left 10 and top 20.
        plugin.test_addView(new String[]{"{\"left\":10,\"top\":20,\"width\":200,\"height\":80,\"isScrollWithWebView\":true}"});
        View view = web.findViewWithTag(TAG);
        assertEquals(10, ((android.widget.AbsoluteLayout.LayoutParams) view.getLayoutParams()).x);
        find(view, "view button").performClick();
        // The click calls the page's handler only if bethuneDoctor defines it, and passes an empty
        // argument.
        assertEquals("javascript:if(bethuneDoctor.onViewButtonClick){bethuneDoctor.onViewButtonClick('');}", lastScript());

        // Without isScrollWithWebView, the new view goes into the browser window, and the one in
        // the web view is removed first.
        plugin.test_addView(new String[]{"{\"left\":10,\"top\":20,\"width\":200,\"height\":80}"});
        assertNull(web.findViewWithTag(TAG));
        assertTrue(find(web.getBrowserWindow(), "view button") != null);
        // removeView accepts null arguments and removes the window's view; find gives null once no
        // such button is left.
        plugin.test_removeView(null);
        assertNull(find(web.getBrowserWindow(), "view button"));
    }

    /** The same with the demo fragment. */
    @Test
    public void demoFragmentIsAddedTappedAndRemoved() {
        plugin.test_addFragment(new String[]{"{\"left\":0,\"top\":0,\"width\":300,\"height\":100,\"isScrollWithWebView\":true}"});
        find(web.findViewWithTag(TAG), "fragment button").performClick();
        assertEquals("javascript:if(bethuneDoctor.onFragmentButtonClick){bethuneDoctor.onFragmentButtonClick('');}",
                lastScript());

        // The second add replaces the first fragment, so exactly one stays in the activity's
        // fragment manager.
        plugin.test_addFragment(new String[]{"{\"left\":0,\"top\":0,\"width\":300,\"height\":100}"});
        assertNull(web.findViewWithTag(TAG));
        assertEquals(1, activity.getFragmentManager().getFragments().size());
        assertTrue(find(web.getBrowserWindow(), "fragment button") != null);
        plugin.test_removeFragment(new String[]{"{}"});
        assertNull(find(web.getBrowserWindow(), "fragment button"));
        // Removal also takes the fragment out of the fragment manager, not just its view out of
        // the window.
        assertTrue(activity.getFragmentManager().getFragments().isEmpty());
    }
}
