/*
 * Requests a challenge signing job from the server for the current account. run reads the current
 * MSSP id from SignetPrefs, looks up that account's access token in SecureStore, and posts the
 * token to m2/reqchallengesign. On success the whole response is saved as JSON in
 * BaseResultParser.stringCache under TEMP_ADD_SIGN_RESULT before code2118 is sent, so the receiver
 * can read it. A server error becomes a SignetException that carries the server's message.
 */
package cn.org.bjca.signet.component.core.task;

import android.content.Context;
import android.os.Handler;

import cn.org.bjca.signet.component.core.bean.params.AppPolicy;
import cn.org.bjca.signet.component.core.bean.protocols.AddSignDataJobResponse;
import cn.org.bjca.signet.component.core.bean.protocols.ReqSignIdRequest;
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

public final class ReqSignIdTask implements SignetConstants, ApiPaths, Runnable
{
    private Handler handler;
    private Context context;

    private ReqSignIdTask()
    {
    }

    public ReqSignIdTask(Context context, Handler handler)
    {
        this.context = context;
        this.handler = handler;
        PopupHelper.showProgress(context);
    }

    @Override
    public final void run()
    {
        try
        {
            String msspId = SignetPrefs.getConfig(context, "CURRENT_MSSP_ID");
            AppPolicy appPolicy = JsonUtil.fromJson(SignetPrefs.getConfig(context, "APP_POLICY"), AppPolicy.class);
            ReqSignIdRequest request = new ReqSignIdRequest();
            // Only the access token is sent. It is read per account, so CURRENT_MSSP_ID must name
            // an account with a stored _TOKEN, such as one written by RegWithAuthCodeTask.
            request.setAccessToken(SecureStore.getInstance(context).getValue(msspId, "_TOKEN"));

            AddSignDataJobResponse response = ServerApi.post(context, "m2/reqchallengesign", JsonUtil.toJson(request), AddSignDataJobResponse.class);
            if (response.getErrCode().equalsIgnoreCase(zero))
            {
            	// 保存响应结果
            	BaseResultParser.stringCache.put("TEMP_ADD_SIGN_RESULT", JsonUtil.toJson(response));
                AndroidUtil.sendMessage(code2118, null, handler);
            }
            else
            {
                throw new SignetException(response.getErrMsg());
            }
        }
        catch (SignetException ex)
        {
            // Only SignetException is reported through the handler. Other exceptions leave run
            // once the finally block has dismissed the progress popup.
            AndroidUtil.handleExceptionWithHandler(ex, handler);
        }
        finally
        {
            PopupHelper.dismissProgress();
        }
    }
}
