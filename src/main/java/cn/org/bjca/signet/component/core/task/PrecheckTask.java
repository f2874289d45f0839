/*
 * Sends a precheck request to the server and, depending on its answer, starts the next
 * registration step on a new thread. The request always carries the app id and device info. What
 * else it carries depends on the request code cached in BaseResultParser.objectCache: user
 * identity data for code1012, or an encoded activation code for code1003, code1005 and code2201.
 * AUTHCODE_RIGHT starts RegWithAuthCodeTask, NO_USER sends code2025, and any other result starts
 * RegisterTask. Both started threads are recorded in SignetCoreApiActivity.workThread.
 */
package cn.org.bjca.signet.component.core.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.org.bjca.signet.component.core.activity.SignetCoreApiActivity;
import cn.org.bjca.signet.component.core.bean.params.ActiveCodeBean;
import cn.org.bjca.signet.component.core.bean.params.UserInfoBean;
import cn.org.bjca.signet.component.core.bean.protocols.PrecheckRequest;
import cn.org.bjca.signet.component.core.bean.protocols.PrecheckResponse;
import cn.org.bjca.signet.component.core.constants.ApiPaths;
import cn.org.bjca.signet.component.core.constants.SignetConstants;
import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.parse.BaseResultParser;
import cn.org.bjca.signet.component.core.utils.AndroidUtil;
import cn.org.bjca.signet.component.core.utils.JsonUtil;
import cn.org.bjca.signet.component.core.utils.PopupHelper;
import cn.org.bjca.signet.component.core.utils.ServerApi;
import cn.org.bjca.signet.component.core.utils.SignetPrefs;
import cn.org.bjca.signet.component.core.utils.StringUtil;

public final class PrecheckTask implements SignetConstants, ApiPaths, Runnable
{
    private Handler handler;
    private Context context;
    private Bundle bundle;

    public PrecheckTask(Context context, Handler handler, Bundle bundle)
    {
        this.context = context;
        this.handler = handler;
        this.bundle = bundle;
        PopupHelper.showProgress(context);
    }

    @Override
    public final void run()
    {
        // Looper.prepare gives this worker thread its own message queue. It throws if the thread
        // already has a Looper, so the task must run on a fresh thread.
        Looper.prepare();
        try
        {
            PrecheckRequest request = new PrecheckRequest();
            request.setAppId(SignetPrefs.getConfig(context, "APP_ID"));
            request.setDeviceInfo(AndroidUtil.buildDeviceInfo(context));
            // A missing REQ_CODE becomes the string "null", so parseInt throws and the generic
            // catch reports the failure. Codes not listed here leave the user type and auth code
            // unset.
            switch (Integer.parseInt(String.valueOf(BaseResultParser.objectCache.get("REQ_CODE"))))
            {
                case code1012:
                    UserInfoBean userInfo = new UserInfoBean();
                    userInfo.setName(bundle.getString("BUNDLE_KEY_USER_NAME"));
                    userInfo.setIdCard(bundle.getString("BUNDLE_KEY_USER_CARDNUMBER"));
                    userInfo.setIdCardType(bundle.getString("BUNDLE_KEY_CARD_TYPE"));
                    userInfo.setIdCardPositivePicture(bundle.getString("BUNDLE_KEY_IDCARD_POSPIC_FIELD"));
                    userInfo.setIdCardNegtivePicture(bundle.getString("BUNDLE_KEY_IDCARD_NEGPIC_FIELD"));
                    request.setUserInfo(userInfo);
                    request.setUserType("PERSONAL");
                    break;
                case code1003:
                case code1005:
                case code2201:
                    ActiveCodeBean bean = JsonUtil.fromJson(bundle.getString("BUNDLE_KEY_ACTIVE_CODE"), ActiveCodeBean.class);

                    // Only the two enterprise activation operation types, compared
                    // case-insensitively, mark the user as ENTERPRISE. A code that cannot be
                    // parsed falls back to PERSONAL.
                    if (bean != null && ("ActiveEnterprise".equalsIgnoreCase(bean.getOperType()) || "ActiveEnterpriseOperator".equalsIgnoreCase(bean.getOperType())))
                    {
                        request.setUserType("ENTERPRISE");
                    }
                    else
                    {
                        request.setUserType("PERSONAL");
                    }

                    // The parsed bean is serialized to JSON again and base64-encoded from its
                    // UTF-8 bytes. If the code could not be parsed, an empty auth code is sent.
                    request.setAuthCode(bean != null ? StringUtil.base64Encode(JsonUtil.toJson(bean).getBytes("utf-8")) : "");
                    break;
                default:
                    break;
            }

            PrecheckResponse response = ServerApi.post(context, "m2/precheck", JsonUtil.toJson(request), PrecheckResponse.class);
            if (response.getErrCode().equalsIgnoreCase(zero))
            {
                if (response.getResult().equalsIgnoreCase("AUTHCODE_RIGHT"))
                {
                    // The next step runs on its own thread and is stored in workThread, while this
                    // thread goes on to dismiss the progress popup and finish.
                    Thread taskThread = new Thread(new RegWithAuthCodeTask(context, handler, bundle));
                    SignetCoreApiActivity.workThread = taskThread;
                    taskThread.start();
                }
                else if (response.getResult().equalsIgnoreCase("NO_USER"))
                {
                    AndroidUtil.sendMessage(code2025, null, handler);
                }
                else
                {
                    Thread taskThread = new Thread(new RegisterTask(context, handler, bundle));
                    SignetCoreApiActivity.workThread = taskThread;
                    taskThread.start();
                }
            }
            else
            {
                // errorCode80001009 keeps the server's own code on its way to the handler. Any
                // other error is reported as errorCode81100002 with the server's message via
                // code2111.
                if (response.getErrCode().equalsIgnoreCase(errorCode80001009))
                {
                    throw new SignetException(response.getErrCode(), response.getErrMsg());
                }
                else
                {
                	// The error fields are cached before code2111 is sent, so the receiver can
                	// read them.
                	BaseResultParser.objectCache.put("ERR_CODE", errorCode81100002);
                	BaseResultParser.objectCache.put("ERR_MSG", response.getErrMsg());
                    AndroidUtil.sendMessage(code2111, null, handler);
                }
            }
        }
        catch (SignetException ex)
        {
            AndroidUtil.handleExceptionWithHandler(ex, handler);
        }
        catch (Exception e)
        {
            AndroidUtil.handleExceptionWithHandler(new SignetException(e.getMessage()), handler);
        }
        finally
        {
            PopupHelper.dismissProgress();
        }
        // Ends the loop once queued messages ran, so the thread finishes.
        Looper.myLooper().quitSafely();
        Looper.loop();
    }
}
