/*
 * Applies for offline certificates for the MSSP ID in the bundle: for each app-policy entry it
 * makes a key pair on the device, sends the public keys with the access token and encrypted PIN to
 * reqLocalCertPath, and on success stores each private key and returned certificate in
 * SecureStore. It then creates the offline cache directory, puts the success result into
 * BaseResultParser.objectCache and posts 2110; failures go through handleExceptionWithHandler. The
 * constructor shows a progress popup that run()'s finally always dismisses.
 */
package cn.org.bjca.signet.component.core.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;

import cn.org.bjca.mssp.clientalg.util.SymKeyUtil;
import cn.org.bjca.mssp.msspjce.jce.provider.MSSPProvider;
import cn.org.bjca.signet.component.core.bean.params.AppPolicy;
import cn.org.bjca.signet.component.core.bean.params.CertPolicy;
import cn.org.bjca.signet.component.core.bean.protocols.ReqCertRequest;
import cn.org.bjca.signet.component.core.bean.protocols.ReqCertResponse;
import cn.org.bjca.signet.component.core.constants.ApiPaths;
import cn.org.bjca.signet.component.core.constants.SignetConstants;
import cn.org.bjca.signet.component.core.db.SecureStore;
import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.parse.BaseResultParser;
import cn.org.bjca.signet.component.core.utils.AndroidUtil;
import cn.org.bjca.signet.component.core.utils.FileUtils;
import cn.org.bjca.signet.component.core.utils.JsonUtil;
import cn.org.bjca.signet.component.core.utils.PopupHelper;
import cn.org.bjca.signet.component.core.utils.ServerApi;
import cn.org.bjca.signet.component.core.utils.SignetPrefs;
import cn.org.bjca.signet.component.core.utils.StringUtil;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.spec.ECGenParameterSpec;
import java.util.HashMap;
import java.util.Map;

/**
 * 申请离线证书: 按应用证书策略在本机生成离线密钥对(私钥PKCS#8存入 _..._OFFLINE_..._RANDOM),
 * 以口令与访问令牌向 m2/reqlocalcert 申请证书(存入 _..._OFFLINE_..._CERT), 并建立离线签名缓存目录
 */
public final class LocalCertTask implements SignetConstants, ApiPaths, Runnable
{
    private Handler handler;
    private Context context;
    private Bundle bundle;
    private String pin;

    static
    {
        // Registers the MSSP provider once per class load; the SM2 generator below looks it up by
        // the name MSSP.
        Security.addProvider(new MSSPProvider());
    }

    public LocalCertTask(Context context, Handler handler, Bundle bundle, String pin)
    {
        this.context = context;
        this.handler = handler;
        this.bundle = bundle;
        this.pin = pin;
        PopupHelper.showProgress(context);
    }

    @Override
    public final void run()
    {
        try
        {
            String msspId = bundle.getString(msspIdKey);
            SecureStore store = SecureStore.getInstance(context);
            String token = store.getValue(msspId, "_TOKEN");
            // No stored token means the user is not registered here, so the task stops before
            // generating any key.
            if (StringUtil.isNullOrEmpty(token))
            {
                throw new SignetException(errorCode80001003, userNotExistMessage);
            }
            Map<String, String> publicKeys = new HashMap<String, String>();
            Map<String, KeyPair> keyPairs = new HashMap<String, KeyPair>();
            for (CertPolicy policy : JsonUtil.fromJson(SignetPrefs.getConfig(context, "APP_POLICY"), AppPolicy.class).getCertPolicys())
            {
                String algo = policy.getAlgoPolicy().toUpperCase();
                // Example: algo SM2 and sign type sign give _SM2_OFFLINE_SIGN_CERT; this column
                // name keys both maps and the certificate lookup in the response.
                String column = "_" + algo + "_OFFLINE_" + policy.getSignType().toUpperCase() + "_CERT";
                KeyPairGenerator generator;
                // Any algo not equal to sm2Algorithm after upper-casing gets an RSA pair instead.
                if (algo.equals(sm2Algorithm))
                {
                    generator = KeyPairGenerator.getInstance("EC", "MSSP");
                    generator.initialize(new ECGenParameterSpec("sm2p256v1"));
                }
                else
                {
                    generator = KeyPairGenerator.getInstance("RSA");
                    // RSA keys are 2048 bits from the default provider.
                    generator.initialize(2048);
                }
                KeyPair keyPair = generator.generateKeyPair();
                // Two policies giving the same column overwrite each other, leaving one key pair
                // and one public key in the request.
                keyPairs.put(column, keyPair);
                // The public key travels base64-encoded in its standard encoded form.
                publicKeys.put(column, StringUtil.base64Encode(keyPair.getPublic().getEncoded()));
            }

            ReqCertRequest request = new ReqCertRequest();
            request.setAccessToken(token);
            request.setMsspID(msspId);
            request.setPin(SymKeyUtil.encPin(pin));
            request.setCertParams(publicKeys);
            ReqCertResponse response = ServerApi.post(context, reqLocalCertPath, JsonUtil.toJson(request), ReqCertResponse.class);
            // Zero, ignoring case, is success; any other code aborts with the server's code and
            // message before anything is stored.
            if (!response.getErrCode().equalsIgnoreCase(zero))
            {
                throw new SignetException(response.getErrCode(), response.getErrMsg());
            }
            for (Map.Entry<String, KeyPair> entry : keyPairs.entrySet())
            {
                String column = entry.getKey();
                // Private keys are saved only after the server accepted the request, under the
                // column with _CERT replaced by _RANDOM, e.g. _SM2_OFFLINE_SIGN_RANDOM.
                store.setValue(msspId, column.replace("_CERT", "_RANDOM"), StringUtil.base64Encode(entry.getValue().getPrivate().getEncoded()));
                // Unlike CertIssueTask, the certificate is looked up by column name rather than
                // policy id.
                store.setValue(msspId, column, response.getCerts().get(column));
            }
            // OfflineSignTask 向该目录写入签名记录, 自身不建目录
            FileUtils.createDirectories(Environment.getExternalStorageDirectory().getAbsolutePath() + offlineCacheDir
                    + "/" + SignetPrefs.getConfig(context, "APP_ID") + "/" + msspId.substring(0, 9));

            // The directory path needs the first nine characters of the MSSP ID, so a shorter ID
            // throws there and reaches the generic catch with no success result cached.
            BaseResultParser.objectCache.put("ERR_CODE", errorCode00000000);
            BaseResultParser.objectCache.put("ERR_MSG", successMessage);
            BaseResultParser.objectCache.put("USER_MSSPID", msspId);
            // 2110 is sent only after the cache holds error code, message and MSSP ID for the
            // result parsers to read.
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
}
