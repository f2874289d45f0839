/*
 * Runs a face liveness check screen: it builds its layout in code, picks a random sequence of
 * head-turn, blink and mouth actions, and walks the CloudwalkSDK instance through them with voice
 * prompts, animated tips and a countdown ring. The SDK callbacks detectReady, detectLivess and
 * OnActionNotStandard update currentStep or post a result code, and they schedule MainHandler
 * messages instead of touching views directly. The pager holds one start page plus one page per
 * action, so stepCount is the action count plus one, and a run is complete when currentStep
 * reaches it. Best-face images and info go into static LiveConfig fields, and outcomes go to
 * LiveConfig callbacks or a ResultDialog. onResume starts a fresh run and onStop aborts it;
 * onCreate initializes the SDK before the first reset reads initResult.
 */
package cn.org.bjca.livecheckplugin.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cloudwalk.CloudwalkSDK;
import cn.cloudwalk.callback.FaceInfoCallback;
import cn.cloudwalk.callback.LivessCallBack;
import cn.cloudwalk.jni.FaceInfo;
import cn.org.bjca.livecheckplugin.LiveConfig;
import cn.org.bjca.livecheckplugin.camera.CameraPreview;
import cn.org.bjca.livecheckplugin.util.DensityUtil;
import cn.org.bjca.livecheckplugin.util.LiveLogger;
import cn.org.bjca.livecheckplugin.progress.CircleProgressBar;
import cn.org.bjca.livecheckplugin.progress.FaceViewPager;
import cn.org.bjca.livecheckplugin.progress.ResultDialog;
import cn.org.bjca.signet.component.qr.util.ActivityCameraHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both SDK callback interfaces itself; registerCallbacks hands this instance to the
 * SDK.
 */
public class LiveActivity extends Activity implements FaceInfoCallback, LivessCallBack {

    /**
     * MainHandler message codes. MSG_FRAME_CHECK follows every advanceStep and either prompts the
     * next action or, after the last one, collects the best face.
     */
    private static int MSG_FRAME_CHECK = 101;
    private static int MSG_PROGRESS = 106;
    private static int MSG_RESULT = 122;
    private static int MSG_STEP_SHOW = 124;
    private static int MSG_READY_CHECK = 125; // sound finished, start detection
    private static int MSG_DETECT_POLL = 126; // periodic livenessReady poll loop
    /**
     * Action codes in the order they must be performed. shuffleSteps sets this as a subList view
     * of LiveConfig.actionList, so stepSequence.get(currentStep - 1) is the action on pager page
     * currentStep. It is static, so every instance shares it.
     */
    public static List<Integer> stepSequence; //步骤序列
    private FaceViewPager viewPager;
    private CircleProgressBar progressView;
    private TextView stepTipText;
    private ImageView stepImage;
    private ImageView startImage;
    private CameraPreview previewView;
    CountdownRunnable countdownTask;
    private SoundPool soundPool; // sound engine
    /**
     * Maps prompt names to SoundPool sample ids. The whole map becomes null if any asset fails to
     * open.
     */
    private Map<String, Integer> soundIds; // sound resource IDs
    private LiveActivity.FacePagerAdapter pagerAdapter; // view pager adapter
    /**
     * Id most recently passed to soundPool.play; onStop passes it to soundPool.stop.
     */
    private int soundId; //声音资源Id
    private int cameraFacing; //摄像头ID
    // message handler
    LiveActivity.MainHandler handler;
    private static int byteRange = 256;
    /**
     * playStartSound plays nothing until this is true.
     */
    boolean soundLoaded;
    /**
     * 当前检测步骤
     */
    int currentStep;
    /**
     * 总计检测步骤
     */
    int stepCount;
    //绑定检测步骤
    ArrayList<View> stepViews;
    /**
     * Screen orientation at creation, passed to the preview in initViews.
     */
    private int orientation; //屏幕方向
    public CloudwalkSDK sdk;
    /**
     * Return code of cwInit. resetDetection starts detection only when it is 0 and otherwise shows
     * result 720.
     */
    private int initResult; //初始化结果码
    /**
     * True from onStop until onResume; detectLivess and showResultDialog ignore work while it is
     * set.
     */
    private boolean stopped;
    /**
     * Set as soon as a result dialog is shown, so later results in the same run are dropped;
     * resetDetection clears it.
     */
    private boolean failed = false;
    /**
     * Lets playStartSound play only once per reset.
     */
    private boolean firstStep = true;
    long startTime;
    /**
     * Set true when the final action passes in advanceStep, then replaced by the cwVerifyBestImg
     * outcome. While it is true, OnActionNotStandard reports nothing.
     */
    private boolean bestImageVerified;
    private RelativeLayout rootLayout;
    /**
     * Set by MSG_READY_CHECK 3 s after the start prompt; detectReady and the MSG_DETECT_POLL loop
     * wait for it before advancing. Volatile so the handler's write is seen by whatever thread
     * calls detectReady.
     */
    volatile boolean livenessReady;
    private static int defaultStepDelay = 1000;
    private String pendingMessage;

    public LiveActivity() {
        LiveLogger.log("LiveActivity");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        orientation = this.getResources().getConfiguration().orientation;

        View view = initWindowView();
        // Stored before initViews, which looks up child views by tag inside it.
        contentView = view;
        setContentView(view);

        // Must exist before initSdk registers the callbacks, since those callbacks post to it.
        handler = new LiveActivity.MainHandler(this);
        this.loadSounds();//加载音频文件
        this.initViews();
        // Runs last here but still before onResume, so initResult is set by the time
        // resetDetection reads it.
        this.initSdk();
    }

    /**
     * 消息业务处理
     */
    public static final class MainHandler extends Handler {
        private final WeakReference<LiveActivity> activityRef;

        public MainHandler(LiveActivity activity) {
            activityRef = new WeakReference<LiveActivity>(activity);
        }

        public final void handleMessage(Message msg) {
            LiveActivity activity = activityRef.get();
            // A collected activity means the screen is gone, so the message is dropped.
            if (activity == null) return;

            if (msg.what == MSG_PROGRESS) {
                // obj is the remaining seconds posted by CountdownRunnable.
                activity.progressView.setProgress((Integer) msg.obj);
            } else if (msg.what == MSG_FRAME_CHECK) {

                // Equality means every action has passed. With 2 actions stepCount is 3, and the
                // third increment (detectReady, then two successes) reaches this branch.
                if (activity.stepCount == activity.currentStep) {
                    activity.saveBestFace();
                    if (activity.sdk != null) {
                        activity.sdk.cwResetLivenessTarget();
                    }

                    // Without autoVerify the run stops here with the best face saved and no result
                    // sent.
                    if (LiveConfig.autoVerify) {
                        activity.finishWithResult();
                    }
                } else {
                    // Page 0 is the start page, so page currentStep holds action
                    // stepSequence[currentStep - 1].
                    activity.playStepSound(stepSequence.get(activity.currentStep - 1));
                }

            }else if (msg.what==MSG_READY_CHECK){
                // The start prompt has had its 3 s, so detection may now advance.
                activity.livenessReady = true;
            }else if (msg.what==MSG_DETECT_POLL){
                // Dropping duplicates first keeps at most one poll pending, retried every 400 ms
                // until livenessReady is set.
                removeMessages(MSG_DETECT_POLL);
                if(activity.livenessReady) {
                    activity.advanceStep();
                }else{
                    sendEmptyMessageDelayed(MSG_DETECT_POLL,400);
                }

            }

            else if (msg.what == MSG_STEP_SHOW) {
                // Shows the tip and animation for the action that currentStep now points at.
                activity.showStepTip(stepSequence.get(activity.currentStep - 1));
            } else if (msg.what == MSG_RESULT) {
                // obj is the result code, mapped to text in showResultDialog.
                activity.showResultDialog((Integer) msg.obj);
            }

            super.handleMessage(msg);
        }
    }

    /**
     * 检测倒计时
     */
    static final class CountdownRunnable implements Runnable {
        /**
         * Cleared by cancelCountdown; a run already queued on the handler then returns without
         * posting anything.
         */
        boolean running = true;
        private int countdown;
        private final WeakReference<LiveActivity> activityRef;

        public CountdownRunnable(int count, LiveActivity activity) {
            countdown = count;
            activityRef = new WeakReference<LiveActivity>(activity);
        }

        private boolean isRunning() {
            return running;
        }

        /**
         * Only clears running; resetStep has no effect.
         */
        public final void stopCountdown(boolean resetStep) {
            running = false;
        }

        /**
         * Ticks once per second on the handler. Each run posts the remaining count and then either
         * reschedules or ends with timeout result 703.
         */
        public final void run() {
            // get activity
            LiveActivity activity = activityRef.get();
            //运行中且有界面
            if (!running || activity == null) return;

            activity.handler.obtainMessage(MSG_PROGRESS, countdown).sendToTarget();
            countdown--;
            // With count 3 it posts 3, 2, 1 and 0 at 0, 1, 2 and 3 s. The run at 3 s takes
            // countdown to -1 and goes to the timeout branch.
            if (countdown >= 0) {
                activity.handler.postDelayed(activity.countdownTask, 1000);
            } else {
                // The SDK is halted before the timeout dialog so no further detectLivess result
                // advances the run.
                if (activity.sdk != null) {
                    activity.sdk.cwStopLivess();
                    activity.sdk.cwResetLivenessTarget();
                }
                activity.handler.obtainMessage(MSG_RESULT, 703).sendToTarget();
            }
        }
    }

    /**
     * ViewPage适配器
     */
    final class FacePagerAdapter extends PagerAdapter {
        private LiveActivity owner;

        /**
         * The list built by setupStepViews: the start page at index 0, then one page per action.
         * The same View objects are removed and re-added rather than recreated.
         */
        private List<View> pages;

        public FacePagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        public final void destroyItem(ViewGroup viewGroup, int position, Object object) {
            viewGroup.removeView(pages.get(position));
        }

        public final int getCount() {
            return pages.size();
        }

        public final Object instantiateItem(ViewGroup viewGroup, int position) {
            // Returns the page itself as the key, which is why isViewFromObject compares by
            // identity.
            viewGroup.addView(pages.get(position), 0);
            return pages.get(position);
        }

        public final boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * 加载音频
     */
    private void loadSounds() {
        this.soundIds = new HashMap<>();
        // maxStreams 1 lets only one prompt sound at a time.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
        // Registered before any load starts so no completion is missed.
        soundPool.setOnLoadCompleteListener(new SoundLoadListener(this));

        try {
            soundIds.put("main", loadSound("LiveSound/cloudwalk_main.mp3"));
            //检测成功
            soundIds.put("good", loadSound("LiveSound/cloudwalk_good.mp3"));
            //张嘴：1005
            soundIds.put("mouth_open", loadSound("LiveSound/cloudwalk_live_mouth.mp3"));
            //抬头
            soundIds.put("head_up", loadSound("LiveSound/cloudwalk_live_top.mp3"));
            //点头
            soundIds.put("head_down", loadSound("LiveSound/cloudwalk_live_down.mp3"));
            //左转头：1000
            soundIds.put("head_left", loadSound("LiveSound/cloudwalk_live_left.mp3"));
            //右转头：1001
            soundIds.put("head_right", loadSound("LiveSound/cloudwalk_live_right.mp3"));
            //眨眼：1004
            soundIds.put("eye_blink", loadSound("LiveSound/cloudwalk_live_eye.mp3"));
        } catch (IOException e) {
            e.printStackTrace();
            // One unreadable asset discards the whole map, not just that entry.
            soundIds = null;
        }

    }

    /**
     * Loads one prompt at priority 1 and closes the asset's descriptor, which the pool has copied.
     */
    private int loadSound(String asset) throws IOException {
        AssetFileDescriptor fd = this.getAssets().openFd(asset);
        try {
            return soundPool.load(fd, 1);
        } finally {
            fd.close();
        }
    }

    //SDK返回结果
    private void showResultDialog(int errorCode) {
        // Drops every pending step, poll and countdown tick first so nothing advances behind the
        // dialog.
        handler.removeCallbacksAndMessages(null);
        // Only the first result of a run is shown. failed stays set, even after success codes 5
        // and 618, until resetDetection.
        if ((!failed) && (!stopped)) {
            failed = true;
            String message = "检测失败,请正对屏幕、调整光线并按提示完成相应的动作!";
            // Unlisted codes keep the generic failure text above, for example an
            // OnActionNotStandard code not in this table.
            switch (errorCode) {
                case 5:
                    //静默活体检测成功
                    message ="验证成功,感谢您的配合!";
                    break;
                case 6:
                    //静默活体检测失败
                    message ="抱歉,人脸验证失败!";
                    break;
                case 7:
                    message ="网络连接失败,请检查网络后再试!";
                    break;
                case 8:
                    //无法获取清晰人脸
                    message="检测失败,获取最佳人脸失败";
                    break;
                case 700:
                    message ="没有检测到人脸";
                    break;
                case 701:
                    message ="多张人脸!";
                    break;
                case 703:
                    message ="检测超时,请在规定的时间内做出相应的动作";
                    break;

                case 618:
                    message ="检测成功,感谢您的配合!";
                    break;
                case 720:
                    message ="初始化失败,授权码无效!";
                    break;

                default:
                    break;
            }

            RetryClickListener listener = new RetryClickListener(this);

            CancelResultListener cancelListener = new CancelResultListener(this);

            ResultDialog dialog = new ResultDialog(this, "提示", message, "重新检测", "取消", true, listener, cancelListener);
            dialog.show();
        }

    }

    @NonNull
    private static String getErrorMessage(int errorCode) {
        String message;
        message = "检测失败,请正对屏幕、调整光线并按提示完成相应的动作!";


        switch (errorCode) {
            case 5:
                //静默活体检测成功
                message ="验证成功,感谢您的配合!";
                break;
            case 6:
                //静默活体检测失败
                message ="抱歉,人脸验证失败!";
                break;
            case 7:
                message ="网络连接失败,请检查网络后再试!";
                break;
            case 8:
                //无法获取清晰人脸
                message="检测失败,获取最佳人脸失败";
                break;
            case 700:
                message ="没有检测到人脸";
                break;
            case 701:
                message ="多张人脸!";
                break;
            case 703:
                message ="检测超时,请在规定的时间内做出相应的动作";
                break;

            case 618:
                message ="检测成功,感谢您的配合!";
                break;
            case 720:
                message ="初始化失败,授权码无效!";
                break;

            default:
                break;
        }
        return message;
    }

    @Override
    public void OnActionNotStandard(int errorCode) {
        // Reports only once a step is under way (currentStep above 0) and before the final action
        // passes. It stops the SDK and routes the SDK's own code into the result dialog.
        if(currentStep != 0 && !bestImageVerified){
            if (sdk != null) {
                sdk.cwStopLivess();
                sdk.cwResetLivenessTarget();
            }
            handler.obtainMessage(MSG_RESULT, errorCode).sendToTarget();
        }



    }


    public void detectFaceInfo(FaceInfo[] faceInfo, int faceNum) {

    }

    public void detectFinished() {

    }

    public void detectInfo(int tipCode) {

        // Hands the tip code to the UI thread whichever thread delivers the callback.
        runOnUiThread(new FaceTipUpdater(this, tipCode));
    }

    @Override
    public void detectLivess(int resultCode, byte[] image) {
        // The SDK and the countdown are stopped before the failed and stopped checks, so even an
        // ignored result halts detection.
        sdk.cwStopLivess();
        cancelCountdown();

        if (failed) {
            return;
        }
        if (stopped) {
            return;
        }
        // Each pass code from 600 to 605 counts as one completed action; any other code changes
        // nothing further.
        switch (resultCode) {
            case 600:
                // The class-level lock is shared by every instance and guards this increment
                // against the write in resetDetection.
                synchronized (LiveActivity.class) {
                    currentStep = currentStep + 1;
                }
                advanceStep();
                break;
            case 601:
                synchronized (LiveActivity.class) {
                    currentStep = currentStep + 1;
                }
                advanceStep();
                break;
            case 602:
                synchronized (LiveActivity.class) {
                    currentStep = currentStep + 1;
                }
                advanceStep();
                break;
            case 603:
                synchronized (LiveActivity.class) {
                    currentStep = currentStep + 1;
                }
                advanceStep();
                break;
            case 604:
                synchronized (LiveActivity.class) {
                    currentStep = currentStep + 1;
                }
                advanceStep();
                break;
            case 605:
                synchronized (LiveActivity.class) {
                    currentStep = currentStep + 1;
                }
                advanceStep();
                break;
            default:
                break;
        }

    }

    @Override
    public void detectReady() {
        // Moves from the start page (0) to the first action (1). If the start prompt's 3 s have
        // not passed, MSG_DETECT_POLL retries every 400 ms until they have.
        synchronized (LiveActivity.class) {
            currentStep = currentStep + 1;
        }
        sdk.cwStopLivess();
        if(livenessReady) {
            advanceStep();
        }else{
            handler.sendEmptyMessageDelayed(MSG_DETECT_POLL,400);
        }
    }


    private void finishWithResult() {
        // A return of 0 from cwVerifyBestImg counts as verified and replaces the true set in
        // advanceStep.
        bestImageVerified = sdk.cwVerifyBestImg() == 0;

        // Without a result callback the run ends in the 618 dialog and does not finish.
        if (LiveConfig.resultCallback == null) {
            // With no result callback, the run ends in the 618 dialog and the activity stays open.
            handler.obtainMessage(MSG_RESULT, 618).sendToTarget();
            return;
        }
        // originalBestFace was filled by saveBestFace, which MSG_FRAME_CHECK calls just before
        // this.
        LiveConfig.resultCallback.onResult(LiveConfig.originalBestFace, bestImageVerified);
        finish();
    }

    /**
     * 初始化布局
     *
     * @return view绑定
     */
    private View initWindowView() {
        LinearLayout parentLL = new LinearLayout(this);
        parentLL.setOrientation(LinearLayout.VERTICAL);
        parentLL.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT

        ));
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Real screen metrics; every size below is a fraction of these pixels.
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        ActivityCameraHelper.setupWindow(this);
        // Keeps a 480:640 preview aspect: a width of 1080 gives a height of 1440.
        int showHeight = (int) (width * 640.0 / 480.0);
        //最顶层的布局
        RelativeLayout rl = new RelativeLayout(this);

        // The content area takes 92% of screen height and the title bar 8%, e.g. 1840 and 160 px
        // on a 2000 px screen.
        rl.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (outMetrics.heightPixels * 0.92)
        ));
        //标题栏
        LinearLayout titleBar = new LinearLayout(this);
        titleBar.setGravity(Gravity.CENTER);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setBackgroundColor(Color.WHITE);
        titleBar.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (outMetrics.heightPixels * 0.08)
        ));
        titleBar.setVisibility(View.VISIBLE);
        {
            TextView tv_left_space = new TextView(this);
            tv_left_space.setLayoutParams(new LinearLayout.LayoutParams(
                    (int) (outMetrics.widthPixels * 0.025),
                    (int) (outMetrics.heightPixels * 0.04)
            ));
            titleBar.addView(tv_left_space);

            TextView tv_back = new TextView(this);
            // initViews finds the cancel button by this tag.
            tv_back.setTag("BACK");
            tv_back.setLayoutParams(new LinearLayout.LayoutParams(
                    (int) (outMetrics.widthPixels * 0.15),
                    (int) (outMetrics.heightPixels * 0.04)
            ));
            tv_back.setText("取消");
            tv_back.setGravity(Gravity.CENTER);
            tv_back.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            titleBar.addView(tv_back);

            TextView tv_title = new TextView(this);
            tv_title.setLayoutParams(new LinearLayout.LayoutParams(
                    (int) (outMetrics.widthPixels * 0.7),
                    LinearLayout.LayoutParams.WRAP_CONTENT
            ));
            tv_title.setGravity(Gravity.CENTER);
            tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tv_title.setTextColor(Color.WHITE);
            titleBar.addView(tv_title);

            TextView tv_right_space = new TextView(this);
            tv_right_space.setLayoutParams(new LinearLayout.LayoutParams(
                    (int) (outMetrics.widthPixels * 0.15),
                    LinearLayout.LayoutParams.MATCH_PARENT
            ));
            titleBar.addView(tv_right_space);
        }
        parentLL.addView(titleBar);

        //相机预览
        CameraPreview preview = new CameraPreview(this);
        // The preview is taller than the square mask; the bottom panel, added later, covers the
        // rest of it.
        preview.setTag("PREVIEW");
        RelativeLayout.LayoutParams cameraParams = new RelativeLayout.LayoutParams(
                width,
                showHeight
        );


        preview.setLayoutParams(cameraParams);
        rl.addView(preview);

        //预览界面周围有白色的填充框
        ImageView maskTopIV = new ImageView(this);
        maskTopIV.setTag("TOP_IV");
        maskTopIV.setBackground(ActivityCameraHelper.getAssetDrawable(this, "LiveImage/cloudwalk_face_main_camera_mask.png"));
        // Square mask, screen width on each side, pinned to the top.
        RelativeLayout.LayoutParams maskTopParams = new RelativeLayout.LayoutParams(
                width,
                width
        );
        maskTopParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        maskTopIV.setLayoutParams(maskTopParams);
        rl.addView(maskTopIV);

        //底部步骤区域
        RelativeLayout bottomRL = new RelativeLayout(this);
        bottomRL.setTag("BOTTOM_RL");
        // Fills what the square leaves: 0.92 × 2000 − 1080 = 760 px on a 1080×2000 screen, so the
        // panel starts right where the mask ends.
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(
                width,
                (int) (outMetrics.heightPixels * 0.92) - width
        );

        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        bottomRL.setLayoutParams(bottomParams);
        bottomRL.setBackgroundColor(Color.WHITE);

        CircleProgressBar mCircleProgressBar = new CircleProgressBar(this);
        mCircleProgressBar.setTag("FACE_STEP_PROCESS");
        // Placeholder range; showStepTip resets max and progress to LiveConfig.detectTimeout.
        mCircleProgressBar.setMax(8);
        mCircleProgressBar.setPadding(5, 5, 5, 5);
        mCircleProgressBar.setProgress(8);
        int processWidth = DensityUtil.dip2px(this, 80.0f);
        int processHeight = DensityUtil.dip2px(this, 80.0f);
        RelativeLayout.LayoutParams processLayoutParams = new RelativeLayout.LayoutParams(
                processWidth,
                processHeight
        );
        processLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        processLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        mCircleProgressBar.setLayoutParams(processLayoutParams);

        FaceViewPager mViewpager = new FaceViewPager(this);
        mViewpager.setTag("VIEW_PAGER");
        RelativeLayout.LayoutParams viewPageLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        viewPageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        mViewpager.setLayoutParams(viewPageLayoutParams);
        bottomRL.addView(mViewpager);
        // Added after the full-size pager so the ring draws on top of it.
        bottomRL.addView(mCircleProgressBar);

        rl.addView(bottomRL);

        parentLL.addView(rl);

        return parentLL;
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // The cancel button gets the same listener as the dialog's cancel action.
        contentView.findViewWithTag("BACK").setOnClickListener(new CancelResultListener(this));
        this.viewPager = this.contentView.findViewWithTag("VIEW_PAGER");
        this.previewView = this.contentView.findViewWithTag("PREVIEW");
        previewView.setOrientation(this.orientation);
        //获取照相机数量，检查是否有前摄像头
        boolean frontCameraExist = false;
        // Camera.getNumberOfCameras and getCameraInfo need API 9.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            int cameraNum = Camera.getNumberOfCameras();
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            for (int i = 0; i < cameraNum; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                switch (cameraInfo.facing) {
                    case Camera.CameraInfo.CAMERA_FACING_FRONT: {
                        frontCameraExist = true;
                        break;
                    }
                }
                // Stops at the first front-facing camera.
                if (frontCameraExist) {
                    break;
                }
            }
        }
        if (frontCameraExist) {
            cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        } else {
            // Falls back to the back camera when no front camera is found.
            cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
        }
        this.previewView.setCameraId(this.cameraFacing);
        this.contentView.findViewWithTag("TOP_IV");
        this.contentView.findViewWithTag("BOTTOM_RL");
        this.progressView =  this.contentView
                .findViewWithTag("FACE_STEP_PROCESS");
        // Needs viewPager, found above, to attach the adapter.
        this.setupStepViews();
    }

    /**
     * 随机打乱检测步骤
     */
    private static void shuffleSteps() {
        // For 2 to 4 actions it reshuffles until the chosen prefix holds a head turn (1000/1001)
        // and a mouth or blink (1005/1004), for whichever of those groups the pool offers. Other
        // counts take a plain shuffled prefix. actionCount must not exceed actionList.size(), or
        // subList throws IndexOutOfBoundsException.
        if (1 < LiveConfig.actionCount && LiveConfig.actionCount <= 4) {
            //是否有左转头或右转头相关检测
            boolean containsHeadLeftOrRight = LiveConfig.actionList.contains(1000) || LiveConfig.actionList.contains(1001);
            //是否有张嘴或眨眼相关检测
            boolean containsMouthOrBlink = LiveConfig.actionList.contains(1005) || LiveConfig.actionList.contains(1004);

            if (containsHeadLeftOrRight && containsMouthOrBlink) {
                //既有张嘴或眨眼，又有左转头或右转头
                boolean matched = false;
                // Rejection loop: with pool [1000,1001,1004,1005] and count 2, a prefix like
                // [1000,1001] is redrawn until one code from each group appears.
                while (!matched) {
                    //是否是满足左转头或右转头、张嘴或眨眼的步骤要求
                    Collections.shuffle(LiveConfig.actionList);
                    // subList is a live view of actionList, so stepSequence follows any later
                    // change to that list.
                    stepSequence = LiveConfig.actionList.subList(0, LiveConfig.actionCount);
                    if ((stepSequence.contains(1000) || stepSequence.contains(1001))
                            && (stepSequence.contains(1005) || stepSequence.contains(1004))) {
                        matched = true;
                    }
                }
            } else {
                if (containsHeadLeftOrRight) {
                    //1000  1001
                    boolean matched = false;

                    while (!matched) {
                        Collections.shuffle(LiveConfig.actionList);
                        stepSequence = LiveConfig.actionList.subList(0, LiveConfig.actionCount);
                        if (stepSequence.contains(1000) || stepSequence.contains(1001)) {
                            matched = true;
                        }
                    }
                } else if (containsMouthOrBlink) {
                    //1005 1004
                    boolean matched = false;

                    while (!matched) {
                        Collections.shuffle(LiveConfig.actionList);
                        stepSequence = LiveConfig.actionList.subList(0, LiveConfig.actionCount);
                        if (stepSequence.contains(1005) || stepSequence.contains(1004)) {
                            matched = true;
                        }
                    }
                } else {
                    Collections.shuffle(LiveConfig.actionList);
                    stepSequence = LiveConfig.actionList.subList(0, LiveConfig.actionCount);
                }

            }
        } else {
            //打乱顺序，左转头、右转头、眨眼、张嘴
            Collections.shuffle(LiveConfig.actionList);
            stepSequence = LiveConfig.actionList.subList(0, LiveConfig.actionCount);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops delayed steps and countdown ticks so none runs against a destroyed activity.
        handler.removeCallbacksAndMessages(null);

        sdk.cwDestory();
        if (soundPool != null) {
            // The listener is detached before release so no late load completion reaches this
            // activity.
            soundPool.setOnLoadCompleteListener(null);
            soundPool.release();
            soundPool = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key reports cancel code -2 through cancelCallback and finishes. If building the
        // JSON fails, null is passed instead.
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            JSONObject json = new JSONObject();

            try {
                json.put("data", "");
                json.put("errcode", "-2");
                json.put("errmsg", "用户取消操作");
            } catch (JSONException e) {
                e.printStackTrace();
                json = null;
            }

            LiveConfig.cancelCallback.onResult(json);

            this.finish();
        }

        // The default back handling still runs after the cancel report.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        previewView.stopPreview();
        cancelCountdown();
        // Set after the countdown is cancelled, so detectLivess and showResultDialog ignore
        // anything the SDK delivers while stopped.
        stopped = true;
        handler.removeCallbacksAndMessages(null);
        soundPool.stop(soundId);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared first so the new run's results, including the 720 init failure, can reach
        // showResultDialog.
        stopped = false;
        this.resetDetection();
        previewView.startPreview();
    }

    /**
     * 重置步骤
     */
    private void resetDetection() {
        // Drops every pending message from the previous run before any state is reset.
        handler.removeCallbacksAndMessages(null);
        firstStep = true;
        LiveConfig.originalBestFace = null;
        LiveConfig.clippedBestFace = null;
        this.bestImageVerified = false;

        // Depends on firstStep having just been set true.
        this.playStartSound();

        failed = false;

        synchronized (LiveActivity.class) {
            this.currentStep = 0;
        }

        this.viewPager.setCurrentItem(this.currentStep);
        this.progressView.setVisibility(View.GONE);
        // Cleared after playStartSound, but MSG_READY_CHECK is delayed 3 s, so it still sets the
        // flag later.
        livenessReady = false;

        // Detection is configured only after a successful cwInit; otherwise the run ends in the
        // 720 dialog.
        if (initResult == 0) {
            sdk.setWorkType(CloudwalkSDK.DetectType.LIVE_DETECT);
            sdk.setStageflag(1);
        } else {
            handler.obtainMessage(MSG_RESULT, 720).sendToTarget();
        }
    }

    private void clearBestFace() {
        sdk.cwClearBestFace();
    }

    private void saveBestFace() {
        // Copies the SDK's best and next faces and their info into static LiveConfig fields, where
        // finishWithResult reads originalBestFace.
        LiveConfig.clippedBestFace = sdk.cwGetClipedBestFace();
        LiveConfig.originalBestFace = sdk.cwGetOriBestFace();
        LiveConfig.nextFace = sdk.cwGetNextFace();
        LiveConfig.bestInfo = sdk.cwGetBestInfo();
        LiveConfig.nextInfo = sdk.cwGetNextInfo();
    }

    /**
     * 初始化SDK
     */
    private void initSdk() {
        sdk = CloudwalkSDK.getInstance();
        sdk.setOperator(4070);
        sdk.cwSetLivessLevel(2);
        // A nonzero result is not handled here; resetDetection turns it into result 720.
        initResult = sdk.cwInit(this, LiveConfig.licenseKey);
        this.registerCallbacks();
    }

    /*
      设置人脸信息、活体回调
     */
    private void registerCallbacks() {
        sdk.cwFaceInfoCallback(this);
        sdk.cwLivessInfoCallback(this);
    }

    /**
     * 播放步骤提示音并延时开始该步骤检测
     *
     * @param step 步骤
     */
    private void playStepSound(int step) {
        switch (step) {
            // Each case plays the action's prompt and posts StartLivenessRunnable 100 ms later.
            // Codes other than 1000, 1001, 1004 and 1005 play and start nothing.
            case 1000:
                //左转头
                soundId = soundIds.get("head_left");
                soundPool.play(soundId, 1.0F, 1.0F, 0, 0, 1.0F);

                handler.postDelayed(new StartLivenessRunnable(this, step), 100);
                break;
            case 1001:
                //右转头
                soundId = soundIds.get("head_right");
                soundPool.play(soundId, 1.0F, 1.0F, 0, 0, 1.0F);
                handler.postDelayed(new StartLivenessRunnable(this, step), 100);
                break;
            case 1004:
                //眨眼
                soundId = soundIds.get("eye_blink");
                soundPool.play(soundId, 1.0F, 1.0F, 0, 0, 1.0F);
                handler.postDelayed(new StartLivenessRunnable(this, step), 100);
                break;
            case 1005:
                //张嘴
                soundId = soundIds.get("mouth_open");
                soundPool.play(soundId, 1.0F, 1.0F, 0, 0, 1.0F);
                handler.postDelayed(new StartLivenessRunnable(this, step), 100);
                break;
            default:
                break;
        }

    }

    /**
     * 首次播放
     */
    final void playStartSound() {
        // firstStep stays true while sounds are not loaded, so a later call can still play the
        // prompt. Until a call gets through, MSG_READY_CHECK is not scheduled and livenessReady
        // stays false.
        if (firstStep&&soundLoaded) {
            firstStep = false;

            soundId = 1;
            soundPool.play(soundId, 1.0F, 1.0F, 0, 0, 1.0F);
            // After 3 s detection may advance.
            handler.sendEmptyMessageDelayed(MSG_READY_CHECK,3000);
        }
    }

    /**
     * viewpage数据设置
     */
    private void setupStepViews() {
        // Runs first because the page loop below is sized by stepSequence.
        this.shuffleSteps();

        Activity context = this;
        LayoutInflater inflater = this.getLayoutInflater().from(context);
        stepViews = new ArrayList<View>();

        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        double width = outMetrics.widthPixels;

        //起始步骤页
        RelativeLayout faceStart = new RelativeLayout(this);
        faceStart.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        ));

        faceStart.setBackgroundColor(Color.TRANSPARENT);

        LinearLayout centerLL = new LinearLayout(this);
        centerLL.setGravity( Gravity.CENTER);
        centerLL.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout.LayoutParams centerRLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        centerRLp.addRule(RelativeLayout.CENTER_IN_PARENT);

        centerLL.setLayoutParams(centerRLp);

        ImageView face = new ImageView(context);
        face.setTag("FACE_START");
        // E.g. width 1080 gives 432 and then 345 px. Both sides use the height value, so the image
        // is square.
        double faceIVWidth = (int) (width * 0.4);
        double faceIVHeight = (int) (faceIVWidth * 0.8);

        LinearLayout.LayoutParams faceIVParams = new LinearLayout.LayoutParams((int) faceIVHeight, (int) faceIVHeight);
        face.setBackground(ActivityCameraHelper.getAssetDrawable(this, "LiveImage/live_start.png"));

        face.setLayoutParams(faceIVParams);
        centerLL.addView(face);

        TextView faceTV = new TextView(context);
        faceTV.setTag("FACE_STEP_TIP");
        LinearLayout.LayoutParams faceTVParams = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        faceTVParams.setMargins(0, DensityUtil.dip2px(this, 6), 0, 0);
        faceTVParams.setLayoutDirection(View.LAYOUT_DIRECTION_INHERIT);
        faceTV.setLayoutParams(faceTVParams);
        faceTV.setGravity(Gravity.CENTER);
        faceTV.setText("请按图示将人脸放入取景框中");
        faceTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        faceTV.setTextColor(0xFF999999);
        centerLL.addView(faceTV);

        faceStart.addView(centerLL);
        // The start page is index 0 and is counted in stepCount.
        this.addStepView(faceStart);

        // One blank page per action; showStepTip fills in its image and text when that step
        // begins.
        for (int i = 0; i < this.stepSequence.size(); i++) {
            Activity stepContext = this;

            WindowManager stepWm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics stepMetrics = new DisplayMetrics();
            stepWm.getDefaultDisplay().getMetrics(stepMetrics);
            double stepWidth = stepMetrics.widthPixels;

            RelativeLayout rl = new RelativeLayout(this);
            rl.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            ));
            rl.setBackgroundColor(Color.WHITE);

            LinearLayout stepCenterLL = new LinearLayout(this);

            RelativeLayout.LayoutParams stepCenterRLp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            stepCenterRLp.addRule(RelativeLayout.CENTER_IN_PARENT);

            stepCenterLL.setLayoutParams(stepCenterRLp);
            stepCenterLL.setGravity(Gravity.CENTER);
            stepCenterLL.setOrientation(LinearLayout.VERTICAL);

            ImageView stepIV = new ImageView(stepContext);
            // showStepTip finds the image and the tip text by these tags within the current page.
            stepIV.setTag("FACE_STEP");
            double stepIVWidth = (int) (stepWidth * 0.4);
            double stepIVHeight = (int) (stepIVWidth * 0.8);
            LinearLayout.LayoutParams stepIVParams = new LinearLayout.LayoutParams(
                    (int) stepIVHeight,
                    (int) stepIVHeight
            );

            stepIV.setLayoutParams(stepIVParams);

            stepIV.setBackground(ActivityCameraHelper.getAssetDrawable(this, "LiveImage/head.png"));

            stepCenterLL.addView(stepIV);

            TextView stepTV = new TextView(stepContext);

            stepTV.setTag("FACE_STEP_TIP");
            LinearLayout.LayoutParams stepTVParams = new LinearLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );

            stepTV.setLayoutParams(stepTVParams);
            stepCenterRLp.setMargins(0, DensityUtil.dip2px(this, 6), 0, 0);
            stepTV.setLayoutParams(stepCenterRLp);
            stepTV.setGravity(Gravity.CENTER);
            stepTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            stepTV.setTextColor(0xFF999999);
            stepCenterLL.addView(stepTV);


            rl.addView(stepCenterLL);
            this.addStepView(rl);
        }

        this.pagerAdapter = new LiveActivity.FacePagerAdapter(this.stepViews);
        // The adapter keeps stepViews itself, so the pages added above are the pages shown.
        this.viewPager.setAdapter(this.pagerAdapter);

    }

    private void addStepView(View view) {
        this.stepViews.add(view);
        // Only incremented here and never reset, so it stays at actionCount + 1 for the activity's
        // life.
        ++this.stepCount;
    }

    /**
     * 进度展示
     *
     * @param stepCode 展示当前步骤
     */
    void showStepTip(int stepCode) {
        // Page currentStep holds action stepSequence[currentStep - 1]. Both tags are searched only
        // inside that page, so the tags can repeat across pages.
        View currentView = stepViews.get(this.currentStep);
        stepTipText = currentView.findViewWithTag("FACE_STEP_TIP");
        stepImage = currentView.findViewWithTag("FACE_STEP");
        //绘制一个圆形进度条
        this.progressView.setVisibility(View.VISIBLE);

        // The ring runs from detectTimeout down to 0 as CountdownRunnable posts MSG_PROGRESS.
        this.progressView.setMax(LiveConfig.detectTimeout);
        this.progressView.setProgress(LiveConfig.detectTimeout);
        if (1004 == stepCode) {
            // Two frames of 1 s each alternate the neutral head with the action pose.
            AnimationDrawable anim = new AnimationDrawable();
            anim.addFrame(ActivityCameraHelper.getAssetDrawable(this, "LiveImage/head.png"), 1000);
            anim.addFrame(ActivityCameraHelper.getAssetDrawable(this, "LiveImage/head_eye.png"), 1000);

            stepImage.setBackground(anim);

            stepTipText.setText("眨眼");

            anim.start();
        } else if (1005 == stepCode) {
            AnimationDrawable anim = new AnimationDrawable();
            anim.addFrame(ActivityCameraHelper.getAssetDrawable(this, "LiveImage/head.png"), 1000);
            anim.addFrame(ActivityCameraHelper.getAssetDrawable(this, "LiveImage/head_mouth.png"), 1000);

            stepImage.setBackground(anim);

            stepTipText.setText("张嘴");

            anim.start();
        } else if (1000 == stepCode) {
            AnimationDrawable anim = new AnimationDrawable();
            anim.addFrame(ActivityCameraHelper.getAssetDrawable(this, "LiveImage/head.png"), 1000);
            anim.addFrame(ActivityCameraHelper.getAssetDrawable(this, "LiveImage/head_left.png"), 1000);

            stepImage.setBackground(anim);

            stepTipText.setText("向左缓慢转头");

            anim.start();
        } else if (1001 == stepCode) {
            AnimationDrawable anim = new AnimationDrawable();
            anim.addFrame(ActivityCameraHelper.getAssetDrawable(this, "LiveImage/head.png"), 1000);
            anim.addFrame(ActivityCameraHelper.getAssetDrawable(this, "LiveImage/head_right.png"), 1000);

            stepImage.setBackground(anim);

            stepTipText.setText("向右缓慢转头");

            anim.start();
        }

        // Smooth scroll to the page that was just filled.
        this.viewPager.setCurrentItem(this.currentStep, true);

    }

    private void advanceStep() {
        // Branches on currentStep. Step 1 shows the first tip after 250 ms. stepCount means every
        // action has passed, so it plays the success sound. Otherwise it plays the success sound,
        // shows the next tip after 500 ms and waits 1000 ms before MSG_FRAME_CHECK. With stepCount
        // 3, the frame check comes after 500, 1000 and 500 ms.
        int frameCheckDelay = 500;
        if (1 == currentStep) {
            handler.sendEmptyMessageDelayed(MSG_STEP_SHOW, 250);
        } else if (stepCount == currentStep) {
            // Stops OnActionNotStandard from reporting during the finishing path.
            bestImageVerified = true;
            soundId = soundIds.get("good");
            if (soundPool != null) {
                soundPool.play(soundId, 1.0F, 1.0F, 0, 0, 1.0F);
            }
        } else {
            soundId = soundIds.get("good");
            if (soundPool != null) {
                soundPool.play(soundId, 1.0F, 1.0F, 0, 0, 1.0F);
            }
            frameCheckDelay = 1000;
            handler.sendEmptyMessageDelayed(MSG_STEP_SHOW, 500);
        }
        handler.sendEmptyMessageDelayed(MSG_FRAME_CHECK, frameCheckDelay);
    }

    /**
     * 取消进度条
     */
    private void cancelCountdown() {
        // Null before the first countdown starts.
        if (countdownTask != null) {
            countdownTask.running = false;
        }
    }

    /**
     * 进度条开始线程
     *
     * @param count 倒计时秒数
     */
    void startCountdown(int count) {
        // Replaces countdownTask. A delay of 0 still defers the first tick to the handler's queue.
        countdownTask = new LiveActivity.CountdownRunnable(count, this);
        handler.postDelayed(countdownTask, 0);
    }

    /**
     * Root view from initWindowView; initViews finds children by tag within it.
     */
    View contentView;
}
