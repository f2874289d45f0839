/*
 * Plugin that a page running in the hybrid web engine calls by method name to reach native
 * features. It covers signing in to the messaging service and then opening a one-to-one chat or
 * creating a team, and the signing SDK's liveness check, ID card OCR, registration, certificate
 * lookup and account recovery. It also drives a speech recognizer, launches a separate speech
 * activity, and places a demo view or fragment in the web view or over the window. Most entry
 * points decode parm[0] as JSON into a value object and answer through callbackToJs with the
 * integer id in parm[1], while the demo buttons call a named global JS function instead. State
 * kept between calls includes the pending login, the recognizer's latest partial result, the
 * callback id saved for onActivityResult, and the view or fragment currently added together with
 * its layout data.
 */
package com.zaltavex.bethunedoctor;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.org.bjca.signet.component.core.activity.SignetCoreApi;
import cn.org.bjca.signet.component.core.activity.SignetToolApi;
import cn.org.bjca.signet.component.core.bean.results.AnalyzeCertResult;
import cn.org.bjca.signet.component.core.bean.results.FindBackUserResult;
import cn.org.bjca.signet.component.core.bean.results.GetCertResult;
import cn.org.bjca.signet.component.core.bean.results.GetUserListResult;
import cn.org.bjca.signet.component.core.bean.results.LiveCheckResult;
import cn.org.bjca.signet.component.core.bean.results.RegisterResult;
import cn.org.bjca.signet.component.core.callback.FindBackUserCallBack;
import cn.org.bjca.signet.component.core.callback.LiveCheckCallBack;
import cn.org.bjca.signet.component.core.callback.OcrCallBack;
import cn.org.bjca.signet.component.core.callback.RegisterCallBack;
import cn.org.bjca.signet.component.core.enums.CertType;
import cn.org.bjca.signet.component.core.enums.IdCardType;
import cn.org.bjca.signet.component.core.enums.OcrOperType;
import cn.org.bjca.signet.component.core.enums.RegisterType;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.zaltavex.netease.nim.DemoCache;
import com.zaltavex.netease.nim.config.preference.Preferences;
import com.zaltavex.netease.nim.config.preference.UserPreferences;
import com.zaltavex.netease.nim.session.SessionHelper;
import com.zaltavex.netease.nim.team.TeamCreateHelper;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.zywx.wbpalmstar.base.util.AppCanAPI;
import org.zywx.wbpalmstar.engine.DataHelper;
import org.zywx.wbpalmstar.engine.EBrowserView;
import org.zywx.wbpalmstar.engine.universalex.EUExBase;
import org.zywx.wbpalmstar.widgetone.uex.R;

public class EBethuneDoctor extends EUExBase {
    private static final String TAG = "bethuneDoctor";
    /**
     * Static, so it holds the browser view of the most recently constructed instance and is shared
     * by all instances.
     */
    public static EBrowserView eView = null;
    /**
     * Callback id stored by startActivitySpeech and read by onActivityResult; stays -1 until a
     * call passes parm[1].
     */
    int mFuncActivityCallback = -1;
    JSONObject json = new JSONObject();
    /**
     * Field initializers run after the superclass constructor, so mContext is already set here.
     * One recognizer engine per plugin instance is shared by startSpeak, endSpeck and startSpeech.
     */
    EventManager eventManager = EventManagerFactory.create(mContext, "asr");
    /**
     * Latest best_result from a partial recognition event; startSpeech resets it to "" and the
     * finish event reports it.
     */
    String result = "";
    static final int mMyActivityRequestCode = 10000;
    private View mAddView;
    private static final String CALLBACK_ON_VIEW_BUTTON_CLICK = "bethuneDoctor.onViewButtonClick";
    private ViewDataVO mAddViewData;
    /**
     * Set while a login is in flight; onLoginDone puts it back to null on success, failure and
     * exception alike.
     */
    private AbortableFuture<LoginInfo> loginRequest;

    public EBethuneDoctor(Context context, EBrowserView inParent) {
        super(context, inParent);
        eView = inParent;
        DemoCache.setContext(context);
    }

    /**
     * Expects parm[0] as JSON for ViewDataVO, holding size, position and the scroll flag. With an
     * empty array nothing happens, and any view already added is removed first, so at most one is
     * tracked at a time.
     */
    public void test_addView(String[] parm) {

        if (parm.length < 1) {
            return;
        }
        if (mAddView != null) {
            test_removeView(null);
        }
        // Gson returns null for empty input, which the next check turns into a silent return.
        mAddViewData = DataHelper.gson.fromJson(parm[0], ViewDataVO.class);
        if (mAddViewData == null) {
            return;
        }
        mAddView = new DemoView(mContext, "我是一个添加的view的text", "view button", onViewButtonClick);
        // The flag picks the container. True adds the view inside the web view with absolute
        // coordinates and tags it with TAG so it can be removed by tag; false lays it over the
        // current window using margins. Example: width 300, height 200, left 10, top 50 gives a
        // 300x200 view whose top-left corner sits 10 px right and 50 px down.
        if (mAddViewData.isScrollWithWebView()) {
            AbsoluteLayout.LayoutParams lp =

                    new AbsoluteLayout.LayoutParams(
                            mAddViewData.getWidth(),
                            mAddViewData.getHeight(),
                            mAddViewData.getLeft(),
                            mAddViewData.getTop());
            addViewToWebView(mAddView, lp, TAG);
        } else {
            RelativeLayout.LayoutParams lp =
                    new RelativeLayout.LayoutParams(
                            mAddViewData.getWidth(),
                            mAddViewData.getHeight());
            lp.leftMargin = mAddViewData.getLeft();
            lp.topMargin = mAddViewData.getTop();
            addViewToCurrentWindow(mAddView, lp);
        }
    }

    /**
     * Removal must use the same container that adding used, so the branch is picked from the
     * stored mAddViewData flag, not from the arguments, which are ignored.
     */
    public void test_removeView(String[] params) {
        if (mAddViewData == null || mAddView == null) {
            return;
        }
        if (mAddViewData.isScrollWithWebView()) {
            removeViewFromWebView(TAG);
        } else {
            removeViewFromCurrentWindow(mAddView);
            mAddView = null;
        }
    }

    /**
     * Expects parm[0] as JSON for DialogDataVO with the sender's account and token and the
     * receiver's account. The method returns at once and sends nothing back to JS; the outcome
     * shows only as a chat screen on success or a toast on failure.
     */
    @AppCanAPI
    public void startNeteaseNimActivity(final String[] parm) {

        // parm needs at least one element. dataVO is read again inside onSuccess, which is why it
        // must stay effectively final.
        DialogDataVO dataVO = DataHelper.gson.fromJson(parm[0], DialogDataVO.class);
        final String accountREQ = dataVO.getAccountREQ();
        final String tokenREQ = dataVO.getTokenREQ();


        // 登录
        loginRequest = NimUIKit.login(new LoginInfo(accountREQ, tokenREQ), new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                LogUtil.i(TAG, "login success");

                // Called first on every outcome so the progress dialog closes and loginRequest is
                // cleared before anything else runs.
                onLoginDone();

                DemoCache.setAccount(accountREQ);
                saveLoginInfo(accountREQ, tokenREQ);

                // 初始化消息提醒
                NIMClient.toggleNotification(UserPreferences.getNotificationToggle());

                // 初始化通知栏
                StatusBarNotificationConfig statusBarNotificationConfig = UserPreferences.getStatusConfig();
                // With no saved status-bar config, the default from DemoCache is used and also
                // saved, so later logins read the stored copy.
                if (statusBarNotificationConfig == null) {
                    statusBarNotificationConfig = DemoCache.getNotificationConfig();
                    UserPreferences.setStatusConfig(statusBarNotificationConfig);
                }
                NIMClient.updateStatusBarNotificationConfig(statusBarNotificationConfig);

                String accountRCV = dataVO.getAccountRCV();
                Log.i(TAG, "onChat");
                SessionHelper.startP2PSession(mContext, accountRCV);  // 进入单聊界面，与联系人对话
            }

            @Override
            public void onFailed(int code) {
                onLoginDone();
                // Codes 302 and 404 show the localized failure text; any other code is shown as a
                // number, for example 500 shows "登录失败: 500".
                if (code == 302 || code == 404) {
                    Toast.makeText(mContext, R.string.login_failed, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "登录失败: " + code, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onException(Throwable exception) {
                // This string comes from the app's own R class, not from the plugin R class
                // imported at the top.
                Toast.makeText(mContext, com.zaltavex.wbpalmstar.widgetone.bethuneDoctor.R.string.login_exception,
                        Toast.LENGTH_LONG).show();
                onLoginDone();
            }
        });

    }

    /**
     * Shared end step for both login flows; it must run whatever the outcome, or the progress
     * dialog stays on screen.
     */
    private void onLoginDone() {
        loginRequest = null;
        DialogMaker.dismissProgressDialog();
    }

    /**
     * Persists both values through Preferences; called only after a successful login.
     */
    private void saveLoginInfo(final String account, final String token) {
        Preferences.saveUserAccount(account);
        Preferences.saveUserToken(token);
    }

    /**
     * Same steps as the inline block in startNeteaseNimActivity; the team flow calls this version.
     */
    private void initNotificationConfig() {
        // 初始化消息提醒
        NIMClient.toggleNotification(UserPreferences.getNotificationToggle());

        // 初始化通知栏
        StatusBarNotificationConfig statusBarNotificationConfig = UserPreferences.getStatusConfig();
        if (statusBarNotificationConfig == null) {
            statusBarNotificationConfig = DemoCache.getNotificationConfig();
            UserPreferences.setStatusConfig(statusBarNotificationConfig);
        }
        NIMClient.updateStatusBarNotificationConfig(statusBarNotificationConfig);
    }


    private Vibrator mVibrator;

    /*登录后创建team群聊*/

    public boolean test_vibrator(String[] parm) {
        // Expects parm[0] as JSON for TeamDataVO. Returns true as soon as the login is sent,
        // before its result is known, and the team is created only if that login succeeds.
        final TeamDataVO dataVO = DataHelper.gson.fromJson(parm[0], TeamDataVO.class);
        final String accountREQ = dataVO.getAccountREQ();
        final String tokenREQ = dataVO.getTokenREQ();

        // 登录
        loginRequest = NimUIKit.login(new LoginInfo(accountREQ, tokenREQ), new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                LogUtil.i(TAG, "login success");

                onLoginDone();

                DemoCache.setAccount(accountREQ);
                saveLoginInfo(accountREQ, tokenREQ);

                initNotificationConfig();

                /*创建team*/
                List<String> list = dataVO.getAccountRCVList();
                // Members come from accountRCVList; nothing is reported back to JS from this flow.
                TeamCreateHelper.createNormalTeam(mContext, list, false, null);
            }

            @Override
            public void onFailed(int code) {
                onLoginDone();
                if (code == 302 || code == 404) {
                    Toast.makeText(mContext, R.string.login_failed, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "登录失败: " + code, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onException(Throwable exception) {
                Toast.makeText(mContext, com.zaltavex.wbpalmstar.widgetone.bethuneDoctor.R.string.login_exception,
                        Toast.LENGTH_LONG).show();
                onLoginDone();
            }
        });
        return true;

    }

    /**
     * 活体检测功能
     */
    public void startFace(final String[] parm) {
        // parm[1] must parse as an int, because it is the callback id used when the check
        // finishes.
        DialogDataVO dataVO = DataHelper.gson.fromJson(parm[0], DialogDataVO.class);
        dataVO.getAccountREQ();

        // Starts the liveness check; the result arrives later in onLiveCheckResult, and this
        // method returns before then.
        SignetCoreApi.useCoreFunc(new LiveCheckCallBack(mContext, 1) {

            @Override
            public void onLiveCheckResult(LiveCheckResult result) {
                JSONObject jsonObject = new JSONObject();
                try {
                    // A JSONException here is only printed, so the callback still fires with
                    // whatever fields were already set.
                    jsonObject.put("errCode", result.getErrCode());
                    jsonObject.put("errMsg", result.getErrMsg());
                    jsonObject.put("bestFace", result.getBestFace());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e(TAG, jsonObject.toString());
                // The outcome travels inside the JSON as errCode and errMsg; the other arguments
                // are the same whatever the result.
                callbackToJs(Integer.parseInt(parm[1]), true, 0, jsonObject);
            }
        });
    }


    /**
     * OCR功能
     */
    public void startID(final String[] parm) {
        // Runs the OCR flow in info mode and copies selected result-map keys into camelCase JSON
        // fields. A key missing from the map yields null, and org.json's put with null removes
        // that name, so the field is simply absent. The three image fields hold base64 strings
        // taken as they are.
        SignetCoreApi.useCoreFunc(new OcrCallBack(mContext, OcrOperType.GET_INFO) {

            @Override
            public void onOcrResult(Map<String, String> ocrResultMap) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("errCode", ocrResultMap.get("ERR_CODE"));
                    jsonObject.put("errMsg", ocrResultMap.get("ERR_MSG"));
                    jsonObject.put("userName", ocrResultMap.get("USER_NAME"));
                    jsonObject.put("userMobile", ocrResultMap.get("USER_MOBILE"));
                    jsonObject.put("userIDCardNumber", ocrResultMap.get("USER_ID_CARD_NUMBER"));
                    jsonObject.put("userSex", ocrResultMap.get("USER_SEX"));
                    jsonObject.put("userFolk", ocrResultMap.get("USER_FOLK"));
                    jsonObject.put("userBirthday", ocrResultMap.get("USER_BIRTHDAY"));
                    jsonObject.put("userAddress", ocrResultMap.get("USER_ADDRESS"));
                    jsonObject.put("userIDCardIssue", ocrResultMap.get("USER_ID_CARD_ISSUE"));
                    jsonObject.put("userIDCardPeriod", ocrResultMap.get("USER_ID_CARD_PERIOD"));
                    jsonObject.put("userIDCardHeadImgbase64", ocrResultMap.get("USER_ID_CARD_HEAD_IMGBASE64"));
                    jsonObject.put("userIDCardInfosideImgbase64", ocrResultMap.get("USER_ID_CARD_INFOSIDE_IMGBASE64"));
                    jsonObject.put("userIDCardFlagsideImgbase64", ocrResultMap.get("USER_ID_CARD_FLAGSIDE_IMGBASE64"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e(TAG, jsonObject.toString());
                callbackToJs(Integer.parseInt(parm[1]), true, 0, jsonObject);
            }
        });
    }

    /**
     * 检查状态
     */
    public void checkStatus(final String[] parm) {
        // Synchronous, unlike the other signing calls: it reads the locally stored users and calls
        // back at once. A null userListMap leaves that key out of the JSON.
        GetUserListResult result = SignetToolApi.getUserList(mContext);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("errCode", result.getErrCode());
            jsonObject.put("errMsg", result.getErrMsg());
            jsonObject.put("userListMap", result.getUserListMap() == null ? null : new JSONObject(result.getUserListMap()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, jsonObject.toString());
        callbackToJs(Integer.parseInt(parm[1]), true, 0, jsonObject);
    }

    /**
     * 注册
     */
    public void register(final String[] parm) {
        // Expects parm[0] with activeCode. The code is wrapped in a version 2.0 ActiveUser
        // envelope, for example ABC123 becomes
        // {"version":"2.0","operType":"ActiveUser","data":"ABC123"}.
        CaDataVO dataVO = DataHelper.gson.fromJson(parm[0], CaDataVO.class);
        String activeCode = dataVO.getActiveCode();
        activeCode = "{\"version\":\"2.0\",\"operType\":\"ActiveUser\",\"data\":\"" + activeCode + "\"}";

        SignetCoreApi.useCoreFunc(new RegisterCallBack(mContext, activeCode, RegisterType.COORDINATE) {
            @Override
            public void onRegisterResult(RegisterResult result) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("errCode", result.getErrCode());
                    jsonObject.put("errMsg", result.getErrMsg());
                    jsonObject.put("msspID", result.getMsspID());
                    jsonObject.put("userMobile", result.getUserMobile());
                    jsonObject.put("userName", result.getUserName());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e(TAG, jsonObject.toString());
                callbackToJs(Integer.parseInt(parm[1]), true, 0, jsonObject);
            }
        });
    }

    /**
     * 获取证书CA
     */
    public void getCert(final String[] parm) {
        // Expects parm[0] with msspID; the lookup asks for every certificate type of that user.
        CaDataVO dataVO = DataHelper.gson.fromJson(parm[0], CaDataVO.class);
        String msspID = dataVO.getMsspID();
        // Only the first entry the map's iterator yields is analyzed. With no certificate the
        // lookup's own error is reported.
        GetCertResult result = SignetToolApi.getUserCert(mContext, msspID, CertType.ALL_CERT);
        Iterator<CertType> iter = result.getUserCertMap().keySet().iterator();
        // Seeded with the lookup's code and message, then replaced entirely by analyzeCert's
        // result when a certificate exists.
        AnalyzeCertResult analyzeResult = new AnalyzeCertResult();
        analyzeResult.setErrCode(result.getErrCode());
        analyzeResult.setErrMsg(result.getErrMsg());
        if (iter.hasNext()) {
            CertType key = iter.next();
            String value = result.getUserCertMap().get(key);
            analyzeResult = SignetToolApi.analyzeCert(value);
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("errCode", analyzeResult.getErrCode());
            jsonObject.put("errMsg", analyzeResult.getErrMsg());
            jsonObject.put("infoMap", analyzeResult.getInfoMap() == null ? null : new JSONObject(analyzeResult.getInfoMap()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, jsonObject.toString());
        callbackToJs(Integer.parseInt(parm[1]), true, 0, jsonObject);
    }

    /**
     * 找回
     */
    public void findBack(final String[] parm) {
        // Recovers an account from name and ID card number, with the card type fixed to
        // IdCardType.SF. The found msspID comes back to JS alongside errCode and errMsg.
        CaDataVO dataVO = DataHelper.gson.fromJson(parm[0], CaDataVO.class);
        String name = dataVO.getName();
        String cardNumber = dataVO.getCardNumber();
        IdCardType cardType = IdCardType.SF;

        SignetCoreApi.useCoreFunc(new FindBackUserCallBack(mContext, name, cardNumber, cardType) {
            @Override
            public void onFindBackResult(FindBackUserResult result) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("errCode", result.getErrCode());
                    jsonObject.put("errMsg", result.getErrMsg());
                    jsonObject.put("msspID", result.getMsspID());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e(TAG, jsonObject.toString());
                callbackToJs(Integer.parseInt(parm[1]), true, 0, jsonObject);
            }
        });
    }

    /**
     * 结束语音识别
     */
    public void endSpeck(String[] parm) {
        // Stops the session on the shared engine; a listener from startSpeech stays registered
        // until it receives asr.finish.
        eventManager.send("asr.stop", null, null, 0, 0);
    }


    /**
     * 开始语音识别
     */
    public void startSpeak(String[] parm) {
        // Starts recognition with volume events off and adds no listener, so results reach only
        // listeners that startSpeech registered earlier.
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("accept-audio-volume", false);
        String json = new JSONObject(params).toString();
        eventManager.send("asr.start", json, null, 0, 0);
    }

    /**
     * 语音识别【原始监听】
     */
    public void startSpeech(final String[] parm) {
        // Each call resets result, registers its own new listener, then starts the engine with
        // volume events off. The listener keeps the last partial best_result and, on asr.finish,
        // unregisters itself and sends {"result": ...} to callback id parm[1].
        result = "";
        EventListener yourListener = new EventListener() {
            @Override
            public void onEvent(String name, String params, byte[] data, int offset, int length) {
                // Each event name is tested in its own if with an exact match; names not listed
                // here are ignored.
                if (name.equals("asr.ready")) {
                    // 引擎准备就绪，可以开始说话
                    Log.e(TAG, "--------ready" + params);
                    Log.e(TAG, "--------params" + params);
                    Log.e(TAG, "--------data" + data);
                    Log.e(TAG, "--------length" + length);
                }

                if (name.equals("asr.finish")) {
                    Log.e(TAG, "--------finish" + params);
                    Log.e(TAG, "--------params" + params);
                    Log.e(TAG, "--------data" + data);
                    Log.e(TAG, "--------length" + length);


                    // This local json hides the field of the same name. result is cleared when
                    // startSpeech begins, so a session with no partial event reports "".
                    JSONObject json = new JSONObject();
                    try {
                        json.put("result", result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Unregistered before the callback so this listener no longer receives events
                    // from later sessions.
                    eventManager.unregisterListener(this);
                    callbackToJs(Integer.parseInt(parm[1]), true, 0, json);

                }

                if (name.equals("asr.begin")) {
                    // 检测到用户的已经开始说话（静音检测的结果）
                    Log.e(TAG, "--------begin" + params);
                    Log.e(TAG, "--------params" + params);
                    Log.e(TAG, "--------data" + data);
                    Log.e(TAG, "--------length" + length);
                }

                if (name.equals("asr.end")) {
                    Log.e(TAG, "--------end" + params);
                    Log.e(TAG, "--------params" + params);
                    Log.e(TAG, "--------data" + data);
                    Log.e(TAG, "--------length" + length);
                }
                if (name.equals("asr.partial")) {
                    // 临时识别结果
                    Log.e(TAG, "--------PARTIAL" + params);
                    Log.e(TAG, "--------params" + params);
                    Log.e(TAG, "--------data" + data);
                    Log.e(TAG, "--------length" + length);
                    try {
                        // If params is not JSON or has no best_result, getString throws before the
                        // assignment, so the previous result is kept.
                        JSONObject json = new JSONObject(params);
                        result = json.getString("best_result");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };


        // 调用 EventManager.registerListener 可以注册自己的事件监听器，实现语音识别等功能
        eventManager.registerListener(yourListener);
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("accept-audio-volume", false);
        String json = new JSONObject(params).toString();
        eventManager.send("asr.start", json, null, 0, 0);
    }

    private DemoFragment mAddFragmentView;
    private static final String CALLBACK_ON_FRAGMENT_BUTTON_CLICK = "bethuneDoctor.onFragmentButtonClick";
    private ViewDataVO mAddFragmentData;

    /**
     * Same flow as test_addView, but with a DemoFragment whose button forwards to
     * onFragmentButtonClick. An empty array or null data adds nothing, and any fragment already
     * added is removed first.
     */
    public void test_addFragment(String[] parm) {
        if (parm.length < 1) {
            return;
        }
        if (mAddFragmentView != null) {
            test_removeFragment(null);
        }
        mAddFragmentData = DataHelper.gson.fromJson(parm[0], ViewDataVO.class);
        if (mAddFragmentData == null) {
            return;
        }
        mAddFragmentView = new DemoFragment();
        mAddFragmentView.setFragmentText("我是一个添加的fragment的text");
        mAddFragmentView.setFragmentButtonText("fragment button");
        mAddFragmentView.setOnButtonClick(onFragmentButtonClick);
        if (mAddFragmentData.isScrollWithWebView()) {
            AbsoluteLayout.LayoutParams lp =
                    new AbsoluteLayout.LayoutParams(
                            mAddFragmentData.getWidth(),
                            mAddFragmentData.getHeight(),
                            mAddFragmentData.getLeft(),
                            mAddFragmentData.getTop());
            addFragmentToWebView(mAddFragmentView, lp, TAG);
        } else {
            RelativeLayout.LayoutParams lp =
                    new RelativeLayout.LayoutParams(
                            mAddFragmentData.getWidth(),
                            mAddFragmentData.getHeight());
            lp.leftMargin = mAddFragmentData.getLeft();
            lp.topMargin = mAddFragmentData.getTop();
            addFragmentToCurrentWindow(mAddFragmentView, lp, TAG);
        }
    }

    /**
     * Picks the container from the stored mAddFragmentData flag so removal matches how the
     * fragment was added.
     */
    public void test_removeFragment(String[] parm) {
        if (mAddFragmentData == null || mAddFragmentView == null) {
            return;
        }
        if (mAddFragmentData.isScrollWithWebView()) {
            removeFragmentFromWebView(TAG);
        } else {
            removeFragmentFromWindow(mAddFragmentView);
            mAddFragmentView = null;
        }
    }


    /**
     * Runs when the demo view's button is pressed and calls the page's
     * bethuneDoctor.onViewButtonClick with an empty string.
     */
    OnButtonClick onViewButtonClick = new OnButtonClick() {
        @Override
        public void onButtonClick() {
            callBackPluginJs(CALLBACK_ON_VIEW_BUTTON_CLICK, "");
        }
    };


    /**
     * Same as onViewButtonClick, but for the fragment button and its own JS function name.
     */
    OnButtonClick onFragmentButtonClick = new OnButtonClick() {
        @Override
        public void onButtonClick() {
            callBackPluginJs(CALLBACK_ON_FRAGMENT_BUTTON_CLICK, "");
        }
    };


    public interface OnButtonClick {
        public void onButtonClick();
    }


    /**
     * Builds a javascript: URL that calls methodName only if the page defines it. Example:
     * "bethuneDoctor.onViewButtonClick" with "" gives
     * javascript:if(bethuneDoctor.onViewButtonClick){bethuneDoctor.onViewButtonClick('');}.
     * jsonData goes inside single quotes as given.
     */
    public void callBackPluginJs(String methodName, String jsonData) {
        String js = "javascript:" + "if(" + methodName + "){"
                + methodName + "('" + jsonData + "');}";
        onCallback(js);
    }

    /**
     * Returns true without releasing any view, fragment, listener or login held by this instance.
     */
    @Override
    protected boolean clean() {
        return true;
    }

    public void onDestroy() {
        Camera camera = null;
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            // In use by another component, which releases it itself.
        }
        // Camera.open throws RuntimeException when it cannot open the camera, leaving camera null
        // and skipping this block.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
        }
    }

    /*第三方语音*/
    public void startActivitySpeech(String[] parm) {

        // Expects parm[0] with type, and optionally parm[1] as a callback id kept for
        // onActivityResult. Type "symptom" launches with request code 10 and "taskResult" with 20;
        // any other value launches nothing.
        DialogDataVO dataVO = DataHelper.gson.fromJson(parm[0], DialogDataVO.class);
        String type = dataVO.getType();
        // Without parm[1] the earlier id stays in place, which is -1 on first use.
        if (parm.length > 1) {
            mFuncActivityCallback = Integer.parseInt(parm[1]);
        }
        Intent intent = new Intent();
        intent.putExtra("name1", "com.baidu.aip.asrwakeup3.recog.ActivitySpeech");
        intent.putExtra("name2", "com.baidu.aip.asrwakeup3.recog.ActivitySpeech");

        // The activity is addressed by explicit package and class name, so it must exist under
        // that package for the launch to work.
        intent.setClassName("com.zaltavex.wbpalmstar.widgetone.bethuneXuDoctor", "com.baidu.aip.asrwakeup3.recog.ActivitySpeech");
        if (type.equals("symptom")) {
            startActivityForResult(intent, 10);
        } else if (type.equals("taskResult")) {
            startActivityForResult(intent, 20);
        }
    }

    //处理子Activity返回的结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 10 maps to type "symptom", 20 to "taskResult", and any other code is
        // ignored. returnMessage is read only when resultCode is 0 and data is present, otherwise
        // it stays "". Example: code 20, resultCode 0 and extra "fever" give
        // {"type":"taskResult","result":"fever"}. If the extra is absent, getStringExtra returns
        // null and the result key is dropped.
        Log.i(TAG, "requestCode" + requestCode);
        JSONObject json = new JSONObject();
        if (requestCode == 10) {

            try {
                json.put("type", "symptom");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (requestCode == 20) {
            try {
                json.put("type", "taskResult");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (requestCode == 10 || requestCode == 20) {
            String returnMessage = "";
            if (resultCode == 0 && data != null) {
                returnMessage = data.getStringExtra("returnMessage"); //获取子类传递回来的数据
            }
            try {
                json.put("result", returnMessage);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reports to the callback id that startActivitySpeech was given.
            callbackToJs(mFuncActivityCallback, true, 0, json);
        }
    }
}
