package cn.org.bjca.livecheckplugin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.cloudwalk.CloudwalkSDK;
import cn.org.bjca.livecheckplugin.LiveConfig;
import cn.org.bjca.signet.component.core.activity.SignetCoreApi;
import cn.org.bjca.signet.component.core.activity.SignetCoreApiActivity;
import cn.org.bjca.signet.component.core.bean.results.LiveCheckResult;
import cn.org.bjca.signet.component.core.callback.LiveCheckCallBack;
import cn.org.bjca.signet.component.core.parse.BaseResultParser;

@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {

    private final List<Object> results = new ArrayList<>();
    private CloudwalkSDK engine;

    @Before
    public void setUp() {
        LiveConfig.actionList = new ArrayList<>(Arrays.asList(1000, 1001, 1004, 1005));
        LiveConfig.actionCount = 2;
        LiveConfig.detectTimeout = 8;
        LiveConfig.autoVerify = true;
        LiveConfig.resultCallback = new LiveConfig.ResultCallback() {
            @Override
            public void onResult(byte[] bestFace, boolean verified) {
                results.add(verified ? bestFace : null);
            }
        };
        LiveConfig.cancelCallback = new LiveConfig.CancelCallback() {
            @Override
            public void onResult(JSONObject json) {
                results.add(json);
            }
        };
        engine = CloudwalkSDK.getInstance();
        engine.cwDestory();
        engine.setFace(CloudwalkSDK.FACE_IN_PLACE, 0);
        BaseResultParser.objectCache.clear();
    }

    /** Direct start: the engine refuses the licence: 720 dialog; its "取消" reports the cancel. */
    @Test
    public void licenceRefusedEndsIn720Dialog() throws Exception {
        LiveActivity activity = start(null, false);
        assertEquals("初始化失败,授权码无效!", dialogMessage());
        push(activity);
        assertEquals(0, activity.currentStep);
        click(ShadowDialog.getLatestDialog(), "取消");
        assertEquals("-2", ((JSONObject) results.get(0)).getString("errcode"));
        assertTrue(activity.isFinishing());
    }

    /** Through the core (request 1064): licence refused -> cancel; behind it -> best face. */
    @Test
    public void throughTheCore() throws Exception {
        final List<LiveCheckResult> core = new ArrayList<>();
        LiveCheckCallBack callBack = new LiveCheckCallBack(RuntimeEnvironment.getApplication(), 4) {
            @Override
            public void onLiveCheckResult(LiveCheckResult result) {
                core.add(result);
            }
        };
        SignetCoreApi.useCoreFunc(callBack);
        start(coreStarts(), false);
        assertEquals(4, LiveActivity.stepSequence.size());
        assertEquals("初始化失败,授权码无效!", dialogMessage());
        click(ShadowDialog.getLatestDialog(), "取消");
        idle(1);
        assertEquals("0x11000001", core.get(0).getErrCode());
        assertEquals("用户取消操作", core.get(0).getErrMsg());

        SignetCoreApi.useCoreFunc(callBack);
        LiveActivity activity = start(coreStarts(), true);
        ready(activity);
        for (int action : LiveActivity.stepSequence.toArray(new Integer[0])) {
            engine.setFace(CloudwalkSDK.FACE_IN_PLACE, action);
            push(activity);
            idle(2);
        }
        idle(1);
        assertEquals("0x00000000", core.get(1).getErrCode());
        byte[] face = Base64.decode(core.get(1).getBestFace(), Base64.DEFAULT);
        assertEquals((byte) 0xD8, face[1]);
    }

    /** Behind the licence check, 2 and 4 actions pass: one page each, then the best face. */
    @Test
    public void actionsPassedGiveBestFace() throws Exception {
        for (int count : new int[]{2, 4}) {
            results.clear();
            LiveConfig.actionCount = count;
            LiveActivity activity = start(null, true);
            ready(activity);
            for (int i = 1; i <= count; i++) {
                int action = LiveActivity.stepSequence.get(i - 1);
                View page = activity.stepViews.get(i);
                assertEquals(i, activity.currentStep);
                assertEquals(i, ((android.support.v4.view.ViewPager) activity.contentView.findViewWithTag("VIEW_PAGER")).getCurrentItem());
                assertEquals(tip(action), ((TextView) page.findViewWithTag("FACE_STEP_TIP")).getText().toString());
                assertEquals(2, ((AnimationDrawable) page.findViewWithTag("FACE_STEP").getBackground()).getNumberOfFrames());
                engine.setFace(CloudwalkSDK.FACE_IN_PLACE, action);
                push(activity);
                idle(2);
            }
            assertEquals(1, results.size());
            byte[] face = (byte[]) results.get(0);
            assertEquals((byte) 0xFF, face[0]);
            assertEquals((byte) 0xD8, face[1]);
            assertTrue(activity.isFinishing());
        }
    }

    /** Error paths: 703 timeout, retry from the start page, and the three ways to cancel. */
    @Test
    public void timeoutRetryAndCancel() throws Exception {
        LiveActivity activity = start(null, true);
        ready(activity);
        engine.setFace(CloudwalkSDK.FACE_IN_PLACE, 0);
        push(activity);
        idle(10);
        assertEquals("检测超时,请在规定的时间内做出相应的动作", dialogMessage());

        click(ShadowDialog.getLatestDialog(), "重新检测");
        assertEquals(0, activity.currentStep);
        ready(activity);
        assertEquals(1, activity.currentStep);

        activity.contentView.findViewWithTag("BACK").performClick();
        assertEquals("-2", ((JSONObject) results.get(0)).getString("errcode"));
        assertTrue(activity.isFinishing());

        activity = start(null, true);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("用户取消操作", ((JSONObject) results.get(1)).getString("errmsg"));
        assertTrue(activity.isFinishing());
    }

    /** The start page's tip follows where the engine says the face is. */
    @Test
    public void startPageTipsFollowEngine() throws Exception {
        LiveActivity activity = start(null, true);
        TextView tip = activity.stepViews.get(0).findViewWithTag("FACE_STEP_TIP");
        engine.setFace(2, 0);
        push(activity);
        assertEquals("请再近一点", tip.getText().toString());
        engine.setFace(CloudwalkSDK.NO_FACE, 0);
        push(activity);
        assertEquals("请再近一点", tip.getText().toString());
        // FaceTipUpdater reads the wall clock: move its last update a second back.
        activity.startTime -= 1001;
        push(activity);
        assertEquals("没有检测到人脸", tip.getText().toString());
        assertEquals(0, activity.currentStep);
    }

    // The engine refuses every licence: past init is where the test itself puts the activity.
    private LiveActivity start(Intent intent, boolean pastInit) throws Exception {
        ShadowDialog.reset();
        ActivityController<LiveActivity> controller = Robolectric.buildActivity(LiveActivity.class, intent).create();
        if (pastInit) {
            Field initResult = LiveActivity.class.getDeclaredField("initResult");
            initResult.setAccessible(true);
            initResult.setInt(controller.get(), 0);
        }
        LiveActivity activity = controller.start().postCreate(null).resume().visible().get();
        idle(0);
        // SoundPool's asset loads are not run by Robolectric: report the first sample loaded.
        new SoundLoadListener(activity).onLoadComplete(null, 1, 0);
        return activity;
    }

    // The core's activity, started by useCoreFunc, starts the liveness screen.
    private static Intent coreStarts() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(SignetCoreApiActivity.class, intent).setup();
        idle(1);
        intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void ready(LiveActivity activity) throws Exception {
        engine.setFace(CloudwalkSDK.FACE_IN_PLACE, 0);
        push(activity);
        idle(4);
    }

    private void push(LiveActivity activity) {
        try {
            Field cameraField = activity.contentView.findViewWithTag("PREVIEW").getClass().getDeclaredField("camera");
            cameraField.setAccessible(true);
            Camera camera = (Camera) cameraField.get(activity.contentView.findViewWithTag("PREVIEW"));
            byte[] frame = new byte[640 * 480 * 3 / 2];
            Arrays.fill(frame, (byte) 0x80);
            ShadowCamera shadow = org.robolectric.shadow.api.Shadow.extract(camera);
            shadow.invokePreviewCallback(frame);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String tip(int action) {
        return action == 1000 ? "向左缓慢转头" : action == 1001 ? "向右缓慢转头" : action == 1004 ? "眨眼" : "张嘴";
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return ((TextView) dialog.getWindow().getDecorView().findViewWithTag("MESSAGE")).getText().toString();
    }

    private static void click(Dialog dialog, String text) {
        Button button = find(dialog.getWindow().getDecorView(), text);
        assertNotNull(button);
        button.performClick();
        assertTrue(!dialog.isShowing());
    }

    private static Button find(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
