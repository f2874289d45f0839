/*
 * Registers the user with an activation code and stores the new account locally. run builds the
 * request from the bundle's activation code and posts it to m2/regwithauthcode. On success it
 * records the returned MSSP id, phone, name and token in SecureStore and makes that id current in
 * SignetPrefs. It then copies the user fields to BaseResultParser.objectCache and sends code2114.
 * A server error sends code2111 with errorCode81200001, and other failures inside the try reach
 * the handler as SignetException.
 */
package cn.org.bjca.signet.component.core.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.org.bjca.signet.component.core.bean.params.ActiveCodeBean;
import cn.org.bjca.signet.component.core.bean.protocols.RegWithAuthCodeResponse;
import cn.org.bjca.signet.component.core.bean.protocols.RegwithAuthCodeRequest;
import cn.org.bjca.signet.component.core.db.SecureStore;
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

public final class RegWithAuthCodeTask implements SignetConstants, ApiPaths, Runnable
{
    private Handler handler;
    private Context context;
    private Bundle bundle;
    private RegWithAuthCodeResponse response;
    private RegwithAuthCodeRequest request;

    private RegWithAuthCodeTask()
    {
        // Both constructors create the request, so run can always fill it in directly.
        this.request = new RegwithAuthCodeRequest();
    }

    public RegWithAuthCodeTask(Context context, Handler handler, Bundle bundle)
    {
        this.request = new RegwithAuthCodeRequest();
        this.context = context;
        this.handler = handler;
        this.bundle = bundle;
        PopupHelper.showProgress(context);
    }

    @Override
    public final void run()
    {
        // Looper.prepare gives this worker thread a message queue. It throws if the thread already
        // has one, so the task needs a fresh thread, as PrecheckTask provides.
        Looper.prepare();

        String authcode = this.bundle.getString("BUNDLE_KEY_ACTIVE_CODE");
        ActiveCodeBean bean = JsonUtil.fromJson(authcode, ActiveCodeBean.class);
        // The user type is derived as in the precheck: the two enterprise operation types give
        // ENTERPRISE. Everything else, including a code that cannot be parsed, gives PERSONAL.
        if (bean != null && ("ActiveEnterprise".equalsIgnoreCase(bean.getOperType()) || "ActiveEnterpriseOperator".equalsIgnoreCase(bean.getOperType())))
        {
            this.request.setUserType("ENTERPRISE");
        }
        else
        {
            this.request.setUserType("PERSONAL");
        }
        this.request.setAppId(SignetPrefs.getConfig(this.context, "APP_ID"));

        try
        {
            String data;
            // A parsed code is serialized to JSON again and base64-encoded. A code that does not
            // parse as ActiveCodeBean is sent unchanged.
            if (bean != null)
            {
                data = StringUtil.base64Encode(JsonUtil.toJson(bean).getBytes("utf-8"));
            }
            else
            {
                data = authcode;
            }
            this.request.setAuthCode(data);
            this.request.setDeviceInfo(AndroidUtil.buildDeviceInfo(this.context));
            this.response = ServerApi.post(this.context, "m2/regwithauthcode", JsonUtil.toJson(this.request), RegWithAuthCodeResponse.class);
            if (!this.response.getErrCode().equalsIgnoreCase(zero))
            {
            	BaseResultParser.objectCache.put("ERR_CODE", errorCode81200001);
				BaseResultParser.objectCache.put("ERR_MSG", this.response.getErrMsg());
                AndroidUtil.sendMessage(code2111, null, this.handler);
            }
            else
            {
                // The MSSP id is registered before the per-account values are written under it. It
                // then becomes the current account, which later tasks read from CURRENT_MSSP_ID.
                SecureStore.getInstance(this.context).addMsspId(this.response.getMsspID());
                SecureStore.getInstance(this.context).setValue(this.response.getMsspID(), "_USER_PHONE", this.response.getMobile());
                SecureStore.getInstance(this.context).setValue(this.response.getMsspID(), "_USER_NAME", this.response.getName());
                SecureStore.getInstance(this.context).setValue(this.response.getMsspID(), "_TOKEN", this.response.getAccessToken());
                SignetPrefs.setConfig(this.context, "APP_POLICY", this.response.getAppPolicy());
                SignetPrefs.setConfig(this.context, "CURRENT_MSSP_ID", this.response.getMsspID());

                // The user fields are cached before code2114 is sent, so the receiver can read
                // them.
                BaseResultParser.objectCache.put("USER_MSSPID", this.response.getMsspID());
                BaseResultParser.objectCache.put("USER_MOBILE", this.response.getMobile());
                BaseResultParser.objectCache.put("USER_NAME", this.response.getName());

                AndroidUtil.sendMessage(code2114, null, this.handler);
            }
        }
        catch (Exception e)
        {
            AndroidUtil.handleExceptionWithHandler(new SignetException(e.getMessage()), this.handler);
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
