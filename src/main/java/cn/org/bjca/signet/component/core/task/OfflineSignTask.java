package cn.org.bjca.signet.component.core.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;

import cn.org.bjca.mssp.clientalg.util.ByteArrayUtil;
import cn.org.bjca.mssp.clientalg.util.CipherUtil;
import cn.org.bjca.mssp.clientalg.util.EncodeUtil;
import cn.org.bjca.mssp.clientalg.util.SEMSM2Util;
import cn.org.bjca.mssp.msspjce.jcajce.provider.asymmetric.util.SM2Util;
import cn.org.bjca.mssp.msspjce.jce.provider.MSSPProvider;
import cn.org.bjca.signet.component.core.bean.params.OfflineSignStoreBean;
import cn.org.bjca.signet.component.core.db.SecureStore;
import cn.org.bjca.signet.component.core.constants.ApiPaths;
import cn.org.bjca.signet.component.core.constants.SignetConstants;
import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.utils.AndroidUtil;
import cn.org.bjca.signet.component.core.utils.JsonUtil;
import cn.org.bjca.signet.component.core.utils.LocationHelper;
import cn.org.bjca.signet.component.core.utils.PopupHelper;
import cn.org.bjca.signet.component.core.utils.SignetPrefs;
import cn.org.bjca.signet.component.core.utils.StringUtil;
import cn.org.bjca.signet.component.core.parse.BaseResultParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;

public final class OfflineSignTask implements SignetConstants, Runnable
{
    private Handler handler;
    private Context context;
    private Bundle bundle;
    private String signInfo;

    static
    {
        Security.addProvider(new MSSPProvider());
    }

    private OfflineSignTask()
    {
    }
    
    public OfflineSignTask(Context context, Handler handler, Bundle bundle, String signInfo)
    {
        this.context = context;
        this.handler = handler;
        this.bundle = bundle;
        this.signInfo = signInfo;
        PopupHelper.showProgress(context);
    }
    
    @Override
    public final void run()
    {
        try
        {
            String hash_algo = this.bundle.getString("BUNDLE_KEY_ADD_SIGN_ALGO");
            String dataType = this.bundle.getString("BUNDLE_KEY_ADD_SIGN_DATATYPE");
            String signdata = this.bundle.getString("BUNDLE_KEY_OFFLINE_SIGN_TEXT");
            String type = this.bundle.getString("BUNDLE_KEY_ADD_SIGN_TYPE");

            Certificate cert;
            String msspId = SignetPrefs.getConfig(context, "CURRENT_MSSP_ID");
            String prefix = "";
            if (hash_algo.contains("RSA")) prefix = type.equalsIgnoreCase("AUTH") ? "_RSA_OFFLINE_AUTH_CERT" : "_RSA_OFFLINE_SIGN_CERT";
            else if (hash_algo.contains("SM2")) prefix = type.equalsIgnoreCase("AUTH") ? "_SM2_OFFLINE_AUTH_CERT" : "_SM2_OFFLINE_SIGN_CERT";
            String certBase64 = SecureStore.getInstance(context).getValue(msspId, prefix);
            if (!StringUtil.isNullOrEmpty(certBase64))
            {
                try
                {
                    cert = CertificateFactory.getInstance("X509", "MSSP").generateCertificate(new ByteArrayInputStream(StringUtil.base64Decode(certBase64)));
                }
                catch (Exception e)
                {
                    throw new SignetException(e.getMessage());
                }
            }
            else
            {
                throw new SignetException("0x14300001", "\u672c\u5730\u65e0\u8bc1\u4e66");
            }

            String hash = null;
            if (dataType.equalsIgnoreCase("HASH")){
                hash = signdata;
            }else{
                try{
                    if(hash_algo.contains("SM3")){
                        byte[] SM3Data = SM2Util.SM3ForSignature(signdata.getBytes("utf-8"), SEMSM2Util.getPoint(cert.getPublicKey()));
                        hash = StringUtil.base64Encode(SM3Data);
                    }else{
                        byte[] sha1Data = CipherUtil.hash(hash_algo.split("with")[0], signdata.getBytes("utf-8"));
                        hash = StringUtil.base64Encode(sha1Data);
                    }
                }catch(Exception e){
                    throw new SignetException(e.getMessage());
                }
            }

            String signature;
            try
            {
                String random_type = prefix.replace("_CERT", "_RANDOM");
                signature = LocationHelper.sign(context, signdata, hash_algo, signInfo, msspId, random_type);

                // 验签
                if(random_type.contains("SM2")){
                    if (!SEMSM2Util.verify(cert.getPublicKey(), StringUtil.base64Decode(signature), StringUtil.base64Decode(hash))){
                        throw new SignetException("offlineSign SM2 verify signature error");
                    }
                }else if (random_type.contains("RSA")){
                    RSAPublicKey pubKey = (RSAPublicKey) cert.getPublicKey();
                    BigInteger n = pubKey.getModulus();
                    BigInteger s = EncodeUtil.byteArray2BigInteger(StringUtil.base64Decode(signature));
                    BigInteger m = s.modPow(BigInteger.valueOf(65537L), n);
                    int nLen = (n.bitLength() + 7) / 8;
                    byte[] x = EncodeUtil.bigInteger2ByteArray(m, nLen);
                    String v1 = hash_algo.split("with")[0];
                    byte[] sha_Data = StringUtil.base64Decode(hash);
                    byte[] encodeData;
                    if (v1.equalsIgnoreCase("sha1")) {
                        int dlen = sha_Data.length;
                        if (dlen == 20) {
                            byte[] sha1Random = EncodeUtil.bigInteger2ByteArray(new BigInteger("3021300906052b0e03021a05000414", 16));
                            encodeData = new byte[35];
                            System.arraycopy(sha1Random, 0, encodeData, 0, 15);
                            System.arraycopy(sha_Data, 0, encodeData, 15, 20);
                        } else if (dlen == 35) {
                            encodeData = sha_Data;
                        } else {
                            throw new RuntimeException("hash length error,length=" + dlen);
                        }
                    } else if (v1.equalsIgnoreCase("sha256")) {
                        int dlen = sha_Data.length;
                        if (dlen == 32) {
                            byte[] sha256Random = EncodeUtil.bigInteger2ByteArray(new BigInteger("3031300d060960864801650304020105000420", 16));
                            encodeData = new byte[51];
                            System.arraycopy(sha256Random, 0, encodeData, 0, 19);
                            System.arraycopy(sha_Data, 0, encodeData, 19, 32);
                        } else if (dlen == 51) {
                            encodeData = sha_Data;
                        } else {
                            throw new RuntimeException("hash length error,length=" + dlen);
                        }
                    } else {
                        throw new RuntimeException("hash alg not support");
                    }
                    byte[] encodeData1 = LocationHelper.pkcs1Encode(encodeData, n.bitLength());
                    if (!ByteArrayUtil.equalValue(x, encodeData1)) {
                        throw new SignetException("offlineSign RSA verify signature error");
                    }
                }

            }
            catch(Exception e)
            {
                throw new SignetException(e.getMessage());
            }

            // 写一个本地可用的文件
            OfflineSignStoreBean offlineSignData = new OfflineSignStoreBean();
            offlineSignData.setAlgoPolicy(hash_algo);
            offlineSignData.setHash(hash);
            offlineSignData.setSignatrue(signature);
            offlineSignData.setSignCert(certBase64);
            offlineSignData.setSignDate(new Date().getTime());
            String appId = SignetPrefs.getConfig(context, "APP_ID");
            String json = JsonUtil.toJson(offlineSignData);

            File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + ApiPaths.offlineCacheDir + "/" + appId + "/" + msspId.substring(0, 9) + "/" + offlineSignData.getSignDate() + ".txt");
            FileOutputStream fileOutputStream = null;
            try
            {
                f.createNewFile();
                fileOutputStream = new FileOutputStream(f);
                fileOutputStream.write(json.getBytes("utf-8"));
            }
            catch(Exception e)
            {
                throw new SignetException(e.getMessage());
            }
            finally
            {
                if (fileOutputStream != null)
                {
                    try
                    {
                        fileOutputStream.close();
                    }
                    catch(Exception e)
                    {
                        throw new SignetException(e.getMessage());
                    }
                }
            }

            BaseResultParser.objectCache.put("ERR_CODE", "0x00000000");
            BaseResultParser.objectCache.put("ERR_MSG", "\u6210\u529f");
            BaseResultParser.objectCache.put("OFFLINE_CERT", certBase64);
            BaseResultParser.objectCache.put("OFFLINE_SIGNATURE", signature);
            AndroidUtil.sendMessage(2110, null, handler);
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
