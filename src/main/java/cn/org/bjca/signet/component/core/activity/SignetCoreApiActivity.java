/*
 * Runs one core request per instance, using the static resultCallback and requestParams that
 * SignetCoreApi sets before starting it. onCreate reads the request code and posts startRequest.
 * startRequest then runs a task on workThread, calls the OCR, QR or liveness module by reflection,
 * or shows the keypad, and all of these answer through CoreHandler on the main looper.
 * handleMessage moves the request on by message code and gathers results in
 * BaseResultParser.objectCache. deliver ends the request once, and the delivered flag then drops
 * every later message.
 */
package cn.org.bjca.signet.component.core.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.org.bjca.signet.component.core.bean.params.AppPolicy;
import cn.org.bjca.signet.component.core.bean.params.CertPolicy;
import cn.org.bjca.signet.component.core.callback.SignetBaseCallBack;
import cn.org.bjca.signet.component.core.constants.SignetConstants;
import cn.org.bjca.signet.component.core.db.SecureStore;
import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.parse.BaseResultParser;
import cn.org.bjca.signet.component.core.task.CertIssueTask;
import cn.org.bjca.signet.component.core.task.LocalCertTask;
import cn.org.bjca.signet.component.core.task.PrecheckTask;
import cn.org.bjca.signet.component.core.task.UserKeyStateTask;
import cn.org.bjca.signet.component.core.utils.AndroidUtil;
import cn.org.bjca.signet.component.core.utils.JsonUtil;
import cn.org.bjca.signet.component.core.utils.PopupHelper;
import cn.org.bjca.signet.component.core.utils.SignetPrefs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/**
 * 核心功能宿主页面: 按请求码执行任务或调用各模块, 处理任务消息, 结果经回调返回后结束
 */
public class SignetCoreApiActivity extends Activity implements SignetConstants {

    /**
     * Shared by all instances. onModuleResult also adds fields to it, such as the QR active code
     * or the OCR user data, before running a precheck.
     */
    public static Bundle requestParams;

    public static SignetBaseCallBack resultCallback;

    /**
     * Holds the most recently started task thread; startTask overwrites it without waiting for the
     * previous thread.
     */
    public static Thread workThread;

    private Handler handler;

    private int reqCode;

    /** 结果已返回, 之后的消息(如清理弹层引起的2115)一律忽略 */
    private boolean delivered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new CoreHandler(this);
        // Without a pending request the activity finishes at once. Setting delivered makes back
        // presses and stray messages fall through to the default paths.
        if (resultCallback == null || requestParams == null) {
            delivered = true;
            finish();
            return;
        }
        reqCode = requestParams.getInt(reqCodeKey);
        // 任务与弹层从objectCache读取REQ_CODE, 须在创建任何任务前写入
        BaseResultParser.objectCache.put("REQ_CODE", reqCode);
        // Posting to the decor view runs startRequest after onCreate returns and the view is
        // attached, so popups such as the keypad have a window to attach to.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                startRequest();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back while the request is pending is answered as a user cancel through deliver, instead
        // of simply closing the screen.
        if (!delivered) {
            cancel();
        } else {
            super.onBackPressed();
        }
    }

    private void startRequest() {
        if (delivered) {
            return;
        }
        switch (reqCode) {
            case code1003:
            case code1005:
                // code1005 without an active code asks the QR module to scan one first.
                // onModuleResult stores the scanned code and then runs the precheck.
                if (reqCode == code1005 && requestParams.getString(activeCodeKey) == null) {
                    invokeModule(qrApiClassName, qrFuncInvokeMethod);
                } else {
                    startTask(new PrecheckTask(this, handler, requestParams));
                }
                break;
            case code1012:
                // With findbackBySignetKey set, code1012 reads the ID card through OCR first, and
                // onModuleResult fills the user fields from the result.
                if (requestParams.getBoolean(findbackBySignetKey)) {
                    invokeModule(ocrApiClassName, ocrFuncInvokeMethod);
                } else {
                    startTask(new PrecheckTask(this, handler, requestParams));
                }
                break;
            case code1064:
                invokeModule(liveCheckApiClassName, startLiveCheckInvokeMethod);
                break;
            case code1065:
            case code1066:
                invokeModule(ocrApiClassName, ocrFuncInvokeMethod);
                break;
            case code1078:
                startTask(new UserKeyStateTask(this, handler, requestParams));
                break;
            case code1080:
                PopupHelper.showKeyboard(this, false, handler);
                break;
            default:
                putResult(errorCode12200000, paramExceptionMessage);
                deliver();
                break;
        }
    }

    private void startTask(Runnable task) {
        workThread = new Thread(task);
        workThread.start();
    }

    /**
     * 通过反射调用其他模块(OCR/二维码/活体), 模块以1/-1/-2/-3消息回复本页面的Handler
     */
    private void invokeModule(String className, String methodName) {
        try {
            Class<?> apiClass = Class.forName(className);
            // newInstance needs a public no-argument constructor. The liveness module also takes
            // the requested action count as an int.
            Object api = apiClass.newInstance();
            if (className.equals(liveCheckApiClassName)) {
                Method method = apiClass.getDeclaredMethod(methodName, android.content.Context.class, Handler.class, int.class);
                method.setAccessible(true);
                method.invoke(api, this, handler, requestParams.getInt(livenessActionNumberKey));
            } else {
                Method method = apiClass.getDeclaredMethod(methodName, android.content.Context.class, Handler.class);
                method.setAccessible(true);
                method.invoke(api, this, handler);
            }
        } catch (InvocationTargetException e) {
            AndroidUtil.handleExceptionWithHandler(new SignetException(String.valueOf(e.getCause())), handler);
        } catch (Exception e) {
            AndroidUtil.handleExceptionWithHandler(new SignetException(String.valueOf(e)), handler);
        }
    }

    final void handleMessage(Message msg) {
        // Messages are also dropped while no callback is set, because nothing could receive a
        // result.
        if (delivered || resultCallback == null) {
            return;
        }
        switch (msg.what) {
            case code2110:
            case code2111:
                deliver();
                break;
            case code2114:
                // 用户已绑定本设备(RegWithAuthCodeTask/RegisterTask未写入成功码)
                putResult(errorCode00000000, successMessage);
                issueCerts();
                break;
            case code2115:
                cancel();
                break;
            case code2119:
                // msg.obj holds what the keypad or confirm prompt returned. code1080 passes it to
                // a local-cert task, and every other request passes it to certificate issuing.
                if (reqCode == code1080) {
                    startTask(new LocalCertTask(this, handler, requestParams, String.valueOf(msg.obj)));
                } else {
                    startTask(new CertIssueTask(this, handler, String.valueOf(msg.obj)));
                }
                break;
            case code2021:
                clearLocalCerts();
                break;
            case code2025:
                putResult(errorCode80001003, userNotExistMessage);
                deliver();
                break;
            case 1:
            case -1:
            case -2:
            case -3:
                onModuleResult(msg);
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("unchecked")
    private void onModuleResult(Message msg) {
        // The reply codes 1, -1, -2 and -3 are shared by all modules, so the branch is chosen by
        // request code rather than by sender.
        if (reqCode == code1005) {
            if (msg.what == 1) {
                requestParams.putString(activeCodeKey, String.valueOf(msg.obj));
                startTask(new PrecheckTask(this, handler, requestParams));
            } else {
                String code = String.valueOf(msg.obj);
                // On a QR failure msg.obj serves as the error code. errorCode11000001, compared
                // without case, maps to the cancel message, and any other code maps to
                // exceptionPrefix plus the code.
                putResult(code, errorCode11000001.equalsIgnoreCase(code) ? userCancelMessage : exceptionPrefix + code);
                deliver();
            }
        } else if (reqCode == code1064) {
            if (msg.what == 1) {
                putResult(errorCode00000000, successMessage);
                // The Base64 face is cached only on success. Both -1 and -3 fall to the failure
                // branch, which uses msg.obj as the message.
                BaseResultParser.objectCache.put("LIVECHECK_BEST_FACE_IMAGE", msg.obj);
            } else if (msg.what == -2) {
                putResult(errorCode11000001, userCancelMessage);
            } else {
                putResult(errorCode12200000, String.valueOf(msg.obj));
            }
            deliver();
        } else {
            // OCR replies are expected to carry a Map even on failure, because failures also copy
            // the map into objectCache.
            Map<String, String> ocrMap = (Map<String, String>) msg.obj;
            // code1065 and failed reads end here with the OCR map as the result. Successful reads
            // for code1012 and code1066 go on to a precheck with the card data.
            if (msg.what != 1 || reqCode == code1065) {
                BaseResultParser.objectCache.putAll(ocrMap);
                deliver();
                return;
            }
            if (reqCode == code1066) {
                BaseResultParser.objectCache.putAll(ocrMap);
                // For code1066 the cached REQ_CODE is switched to code1012, so the later tasks and
                // popups run as a code1012 request.
                BaseResultParser.objectCache.put("REQ_CODE", code1012);
            }
            // 以识别出的证件信息预检并找回/注册用户
            requestParams.putString(userNameKey, ocrMap.get("USER_NAME"));
            requestParams.putString(userCardNumberKey, ocrMap.get("USER_ID_CARD_NUMBER"));
            requestParams.putString(cardTypeKey, codeSf);
            requestParams.putString(idCardPosPicFieldKey, ocrMap.get("USER_ID_CARD_INFOSIDE_IMGBASE64"));
            requestParams.putString(idCardNegPicFieldKey, ocrMap.get("USER_ID_CARD_FLAGSIDE_IMGBASE64"));
            startTask(new PrecheckTask(this, handler, requestParams));
        }
    }

    /**
     * 按应用策略签发证书: 有USE_PIN策略时弹出密码键盘, 否则弹出确认框, 均以2119回复
     */
    private void issueCerts() {
        AppPolicy appPolicy = JsonUtil.fromJson(SignetPrefs.getConfig(this, "APP_POLICY"), AppPolicy.class);
        List<CertPolicy> policies = appPolicy == null ? null : appPolicy.getCertPolicys();
        // When APP_POLICY is absent or lists no cert policies, the request ends with the success
        // result that the code2114 branch already wrote.
        if (policies == null || policies.isEmpty()) {
            deliver();
            return;
        }
        boolean usePinPolicy = false;
        for (CertPolicy policy : policies) {
            // A single policy matching usePin is enough to show the keypad instead of the confirm
            // prompt.
            if (usePin.equalsIgnoreCase(policy.getUsePINPolicy())) {
                usePinPolicy = true;
            }
        }
        if (usePinPolicy) {
            PopupHelper.showKeyboard(this, false, handler);
        } else {
            PopupHelper.showConfirmPrompt(this, String.valueOf(BaseResultParser.objectCache.get("USER_NAME")),
                    handler, PopupHelper.PopupMode.MODE_CONFIRM);
        }
    }

    private void clearLocalCerts() {
        try {
            String msspId = SignetPrefs.getConfig(this, "CURRENT_MSSP_ID");
            String[] columns = {"_RSA_SIGN_CERT", "_RSA_AUTH_CERT", "_SM2_SIGN_CERT", "_SM2_AUTH_CERT"};
            for (String column : columns) {
                // Each certificate column stored under the current MSSP id is overwritten with an
                // empty string.
                SecureStore.getInstance(this).setValue(msspId, column, "");
            }
            putResult(errorCode00000000, successMessage);
        } catch (SignetException e) {
            // If clearing throws, no success result is written, but deliver still runs so the
            // caller gets an answer.
            AndroidUtil.handleException(e);
        }
        deliver();
    }

    private void cancel() {
        putResult(errorCode11000001, userCancelMessage);
        deliver();
    }

    private static void putResult(String code, String msg) {
        BaseResultParser.objectCache.put("ERR_CODE", code);
        BaseResultParser.objectCache.put("ERR_MSG", msg);
    }

    /**
     * 回调的解析器读取objectCache后清空缓存并关闭弹层, 然后结束本页面
     */
    private void deliver() {
        // The flag is set before the callback, so messages raised while the callback runs fail the
        // guard in handleMessage.
        delivered = true;
        PopupHelper.dismissProgress();
        SignetBaseCallBack callBack = resultCallback;
        if (callBack != null) {
            callBack.onSignetResult();
        }
        finish();
    }

    private static final class CoreHandler extends Handler {
        private SignetCoreApiActivity activity;

        CoreHandler(SignetCoreApiActivity activity) {
            // Bound to the main looper, so replies sent from workThread or from modules still run
            // handleMessage on the UI thread.
            super(Looper.getMainLooper());
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            activity.handleMessage(msg);
        }
    }
}
