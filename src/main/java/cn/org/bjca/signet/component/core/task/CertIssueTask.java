/*
 * Issues the certificates an app's policy calls for, in two rounds against reqCertPath on a worker
 * thread. Round one signs one shared random value per policy into certParams and sends it with the
 * encrypted PIN; round two builds cert requests from the returned parameters and sends only those;
 * the certificates then go into SecureStore under the current MSSP ID. Success posts 2110 to the
 * handler, any failure goes through handleExceptionWithHandler, and the progress popup opened by
 * the constructor closes in every case.
 */
package cn.org.bjca.signet.component.core.task;

import android.content.Context;
import android.os.Handler;

import cn.org.bjca.mssp.clientalg.util.SymKeyUtil;

import cn.org.bjca.signet.component.core.bean.params.AppPolicy;
import cn.org.bjca.signet.component.core.bean.params.CertPolicy;
import cn.org.bjca.signet.component.core.bean.protocols.ReqCertRequest;
import cn.org.bjca.signet.component.core.bean.protocols.ReqCertResponse;
import cn.org.bjca.signet.component.core.constants.ApiPaths;
import cn.org.bjca.signet.component.core.constants.SignetConstants;
import cn.org.bjca.signet.component.core.db.SecureStore;
import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.utils.AndroidUtil;
import cn.org.bjca.signet.component.core.utils.CryptoHelper;
import cn.org.bjca.signet.component.core.utils.JsonUtil;
import cn.org.bjca.signet.component.core.utils.PopupHelper;
import cn.org.bjca.signet.component.core.utils.ServerApi;
import cn.org.bjca.signet.component.core.utils.SignetPrefs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户绑定后按应用证书策略签发证书: m2/reqcert 第一轮提交协同参数(及口令校验值)取得P10签名参数,
 * 第二轮提交P10取得证书, 证书存入 _RSA/_SM2 _SIGN/_AUTH _CERT, 完成发送2110
 */
public final class CertIssueTask implements SignetConstants, ApiPaths, Runnable
{
    private Handler handler;
    private Context context;
    private String pin;

    public CertIssueTask(Context context, Handler handler, String pin)
    {
        this.context = context;
        this.handler = handler;
        this.pin = pin;
        // The popup opens at construction and only run()'s finally closes it, so each instance has
        // to be run.
        PopupHelper.showProgress(context);
    }

    @Override
    public final void run()
    {
        try
        {
            String msspId = SignetPrefs.getConfig(context, "CURRENT_MSSP_ID");
            // Both the current MSSP ID and the app policy come from saved config, so they must be
            // stored before the task runs.
            List<CertPolicy> policies = JsonUtil.fromJson(SignetPrefs.getConfig(context, "APP_POLICY"), AppPolicy.class).getCertPolicys();
            SecureStore store = SecureStore.getInstance(context);

            // One random value is made for the whole request and shared by every policy's signing
            // step.
            String randomData = CryptoHelper.genRandomKeyBase64(32);
            Map<String, String> certParams = new HashMap<String, String>();
            for (CertPolicy policy : policies)
            {
                // Each call adds its policy's entries to the same certParams map.
                CryptoHelper.signCertRequest(context, randomData, pin, msspId, certParams, policy);
            }
            ReqCertRequest request = new ReqCertRequest();
            request.setAccessToken(store.getValue(msspId, "_TOKEN"));
            request.setMsspID(msspId);
            request.setPin(SymKeyUtil.encPin(pin));
            request.setRandomData(randomData);
            request.setCertParams(certParams);
            ReqCertResponse response = post(request);

            Map<String, String> certRequests = new HashMap<String, String>();
            for (CertPolicy policy : policies)
            {
                // Uses the server's first-round parameters to fill certRequests for each policy.
                CryptoHelper.putCertParams(context, msspId, pin, response.getCertParams(), policy, certRequests);
            }
            // Round two reuses the token and MSSP ID but drops PIN and random data, sending only
            // the new cert params.
            request.setPin(null);
            request.setRandomData(null);
            request.setCertParams(certRequests);
            response = post(request);

            for (CertPolicy policy : policies)
            {
                // Example: algo policy sm2 and sign type sign give _SM2_SIGN_CERT, the column of
                // CertType.SM2_SIGN_CERT.
                String column = "_" + policy.getAlgoPolicy().toUpperCase() + "_" + policy.getSignType().toUpperCase() + "_CERT";
                // Certificates in the response are keyed by policy id.
                store.setValue(msspId, column, response.getCerts().get(policy.getId()));
            }
            AndroidUtil.sendMessage(code2110, null, handler);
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
    }

    private ReqCertResponse post(ReqCertRequest request) throws SignetException
    {
        ReqCertResponse response = ServerApi.post(context, reqCertPath, JsonUtil.toJson(request), ReqCertResponse.class);
        // Any error code other than zero, compared ignoring case, aborts with the server's code
        // and message.
        if (!response.getErrCode().equalsIgnoreCase(zero))
        {
            throw new SignetException(response.getErrCode(), response.getErrMsg());
        }
        return response;
    }
}
