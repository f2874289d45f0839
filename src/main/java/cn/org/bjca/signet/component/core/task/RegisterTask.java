/*
 * Binds this device to an existing user on a worker thread. It builds a self-registration request
 * from the Bundle's name, ID card and card type, then posts it to the personal or enterprise path
 * depending on whether a tax number is present. On success the returned msspID becomes the current
 * user: its phone, name and token are stored in SecureStore and echoed into
 * BaseResultParser.objectCache before code2114 is sent. A server error fills objectCache and sends
 * code2111 instead.
 */
package cn.org.bjca.signet.component.core.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.org.bjca.signet.component.core.bean.params.UserInfoBean;
import cn.org.bjca.signet.component.core.bean.protocols.RegWithAuthCodeResponse;
import cn.org.bjca.signet.component.core.bean.protocols.SelfRegRequest;
import cn.org.bjca.signet.component.core.constants.ApiPaths;
import cn.org.bjca.signet.component.core.constants.SignetConstants;
import cn.org.bjca.signet.component.core.db.SecureStore;
import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.parse.BaseResultParser;
import cn.org.bjca.signet.component.core.utils.AndroidUtil;
import cn.org.bjca.signet.component.core.utils.JsonUtil;
import cn.org.bjca.signet.component.core.utils.PopupHelper;
import cn.org.bjca.signet.component.core.utils.ServerApi;
import cn.org.bjca.signet.component.core.utils.SignetPrefs;
import cn.org.bjca.signet.component.core.utils.StringUtil;

/**
 * 按用户信息将本设备绑定到已有用户(找回): 个人用户 m2/selfreg, 企业用户(带税号) m2/regwithuseraccount,
 * 成功后保存用户并发送2114
 */
public final class RegisterTask implements SignetConstants, ApiPaths, Runnable
{
    private Handler handler;
    private Context context;
    private Bundle bundle;

    /**
     * Shows the progress popup at once, and only run's finally block dismisses it, so a task that
     * is built but never run leaves it on screen.
     */
    public RegisterTask(Context context, Handler handler, Bundle bundle)
    {
        this.context = context;
        this.handler = handler;
        this.bundle = bundle;
        PopupHelper.showProgress(context);
    }

    @Override
    public final void run()
    {
        // Gives this thread a Looper; Looper.prepare throws if the thread already has one, so each
        // task needs a thread of its own.
        Looper.prepare();
        try
        {
            String taxNumber = bundle.getString(enterOrgKey);
            UserInfoBean userInfo = new UserInfoBean();
            userInfo.setName(bundle.getString(userNameKey));
            userInfo.setIdCard(bundle.getString(userCardNumberKey));
            userInfo.setIdCardType(bundle.getString(cardTypeKey));
            SelfRegRequest request = new SelfRegRequest();
            request.setAppId(SignetPrefs.getConfig(context, "APP_ID"));
            request.setUserInfo(userInfo);
            request.setTaxNumber(taxNumber);
            // A null or empty tax number selects personalType here and selfRegPath below; any
            // other value selects enterpriseType and regWithUserAccountPath.
            request.setUserType(StringUtil.isNullOrEmpty(taxNumber) ? personalType : enterpriseType);
            request.setDeviceInfo(AndroidUtil.buildDeviceInfo(context));
            String path = StringUtil.isNullOrEmpty(taxNumber) ? selfRegPath : regWithUserAccountPath;
            RegWithAuthCodeResponse response = ServerApi.post(context, path, JsonUtil.toJson(request), RegWithAuthCodeResponse.class);
            // Any errCode other than zero (compared ignoring case) is reported with the fixed code
            // errorCode81200001 plus the server's own message, not with the server's code.
            if (!response.getErrCode().equalsIgnoreCase(zero))
            {
                BaseResultParser.objectCache.put("ERR_CODE", errorCode81200001);
                BaseResultParser.objectCache.put("ERR_MSG", response.getErrMsg());
                AndroidUtil.sendMessage(code2111, null, handler);
            }
            else
            {
                // Everything is keyed by the returned msspID, and the _TOKEN value written here is
                // what UserKeyStateTask later reads for the same msspID.
                SecureStore store = SecureStore.getInstance(context);
                store.addMsspId(response.getMsspID());
                store.setValue(response.getMsspID(), "_USER_PHONE", response.getMobile());
                store.setValue(response.getMsspID(), "_USER_NAME", response.getName());
                store.setValue(response.getMsspID(), "_TOKEN", response.getAccessToken());
                SignetPrefs.setConfig(context, "APP_POLICY", response.getAppPolicy());
                SignetPrefs.setConfig(context, "CURRENT_MSSP_ID", response.getMsspID());

                BaseResultParser.objectCache.put("USER_MSSPID", response.getMsspID());
                BaseResultParser.objectCache.put("USER_MOBILE", response.getMobile());
                BaseResultParser.objectCache.put("USER_NAME", response.getName());

                AndroidUtil.sendMessage(code2114, null, handler);
            }
        }
        catch (SignetException ex)
        {
            AndroidUtil.handleExceptionWithHandler(ex, handler);
        }
        catch (Exception e)
        {
            // Non-Signet failures keep only their message when wrapped, so the handler always
            // receives a SignetException.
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
