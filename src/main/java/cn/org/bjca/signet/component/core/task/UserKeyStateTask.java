/*
 * Asks the server for a user's key state on the calling thread. The msspID comes from the Bundle
 * and the access token from SecureStore under that msspID's _TOKEN entry. The reply's keyState is
 * left in objectCache with a success code before code2110 is sent. A non-zero server errCode and
 * the network or parsing failures ServerApi raises all reach the handler through
 * handleExceptionWithHandler, and the constructor's progress popup is dismissed either way.
 */
package cn.org.bjca.signet.component.core.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import cn.org.bjca.signet.component.core.bean.protocols.UserKeyStateRequest;
import cn.org.bjca.signet.component.core.bean.protocols.UserKeyStateResponse;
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

/**
 * 查询用户密钥状态(m2/getuserkeystate), 状态写入 objectCache["USER_STATE_CODE"] 后发送2110
 */
public final class UserKeyStateTask implements SignetConstants, ApiPaths, Runnable
{
    private Handler handler;
    private Context context;
    private Bundle bundle;

    public UserKeyStateTask(Context context, Handler handler, Bundle bundle)
    {
        this.context = context;
        this.handler = handler;
        this.bundle = bundle;
        PopupHelper.showProgress(context);
    }

    @Override
    public final void run()
    {
        try
        {
            String msspId = bundle.getString(msspIdKey);
            UserKeyStateRequest request = new UserKeyStateRequest();
            request.setAppId(SignetPrefs.getConfig(context, "APP_ID"));
            request.setMsspID(msspId);
            request.setAccessToken(SecureStore.getInstance(context).getValue(msspId, "_TOKEN"));
            UserKeyStateResponse response = ServerApi.post(context, getUserKeyStatePath, JsonUtil.toJson(request), UserKeyStateResponse.class);
            // The server's own code and message travel in the exception, unlike RegisterTask,
            // which replaces the code.
            if (!response.getErrCode().equalsIgnoreCase(zero))
            {
                throw new SignetException(response.getErrCode(), response.getErrMsg());
            }
            // ERR_CODE and ERR_MSG are overwritten with success values, replacing whatever an
            // earlier failing task left there.
            BaseResultParser.objectCache.put("ERR_CODE", errorCode00000000);
            BaseResultParser.objectCache.put("ERR_MSG", successMessage);
            BaseResultParser.objectCache.put("USER_STATE_CODE", response.getKeyState());
            AndroidUtil.sendMessage(code2110, null, handler);
        }
        catch (SignetException ex)
        {
            AndroidUtil.handleExceptionWithHandler(ex, handler);
        }
        finally
        {
            PopupHelper.dismissProgress();
        }
    }
}
