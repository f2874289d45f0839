/*
 * Signs data offline with a locally stored certificate, checks the signature against that
 * certificate, and saves the result as a JSON file. run picks the certificate column from the
 * bundle's algorithm and key type, then decodes the certificate and computes or takes the hash. It
 * asks LocationHelper.sign for the signature and verifies it, either with SM2 or with raw RSA
 * arithmetic. After the file is written, the certificate and signature go into
 * BaseResultParser.objectCache and code2110 is sent. Errors raised as SignetException reach the
 * handler instead.
 */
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

    /**
     * The MSSP provider is registered once per class load, because the certificate factory below
     * is requested by the provider name "MSSP".
     */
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
        // The progress shown here is dismissed only in run's finally block.
        PopupHelper.showProgress(context);
    }
    
    @Override
    public final void run()
    {
        try
        {
            String hashAlgo = this.bundle.getString("BUNDLE_KEY_ADD_SIGN_ALGO");
            String dataType = this.bundle.getString("BUNDLE_KEY_ADD_SIGN_DATATYPE");
            String signData = this.bundle.getString("BUNDLE_KEY_OFFLINE_SIGN_TEXT");
            String keyType = this.bundle.getString("BUNDLE_KEY_ADD_SIGN_TYPE");

            Certificate cert;
            String msspId = SignetPrefs.getConfig(context, "CURRENT_MSSP_ID");
            String certColumn = "";
            // The column name comes from hashAlgo and keyType. For example, SHA256withRSA with
            // keyType AUTH gives _RSA_OFFLINE_AUTH_CERT. Any keyType other than AUTH selects the
            // SIGN column.
            if (hashAlgo.contains("RSA")) certColumn = keyType.equalsIgnoreCase("AUTH") ? "_RSA_OFFLINE_AUTH_CERT" : "_RSA_OFFLINE_SIGN_CERT";
            else if (hashAlgo.contains("SM2")) certColumn = keyType.equalsIgnoreCase("AUTH") ? "_SM2_OFFLINE_AUTH_CERT" : "_SM2_OFFLINE_SIGN_CERT";
            String certBase64 = SecureStore.getInstance(context).getValue(msspId, certColumn);
            // A missing or empty stored certificate stops the task with errorCode14300001, and a
            // decoding failure is rethrown with its message only.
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
                throw new SignetException(errorCode14300001, "\u672c\u5730\u65e0\u8bc1\u4e66");
            }

            // hash ends up as base64 text in both branches, because the check below base64-decodes
            // it. With dataType HASH, the caller must therefore pass a base64 hash in signData.
            String hash = null;
            if (dataType.equalsIgnoreCase("HASH")){
                hash = signData;
            }else{
                try{
                    // For SM3, the certificate's public key point is passed into the digest
                    // together with the UTF-8 data. Other algorithms hash with the name before
                    // "with", so SHA256withRSA hashes with SHA256.
                    if(hashAlgo.contains("SM3")){
                        hash = StringUtil.base64Encode(SM2Util.SM3ForSignature(signData.getBytes("utf-8"), SEMSM2Util.getPoint(cert.getPublicKey())));
                    }else{
                        hash = StringUtil.base64Encode(CipherUtil.hash(hashAlgo.split("with")[0], signData.getBytes("utf-8")));
                    }
                }catch(Exception e){
                    throw new SignetException(e.getMessage());
                }
            }

            String signature;
            try
            {
                // The column name is derived from the certificate column, so
                // _RSA_OFFLINE_SIGN_CERT becomes _RSA_OFFLINE_SIGN_RANDOM and the signer's column
                // matches the certificate's key type.
                String randomColumn = certColumn.replace("_CERT", "_RANDOM");
                signature = LocationHelper.sign(context, signData, hashAlgo, signInfo, msspId, randomColumn);

                // 验签
                if(randomColumn.contains("SM2")){
                    if (!SEMSM2Util.verify(cert.getPublicKey(), StringUtil.base64Decode(signature), StringUtil.base64Decode(hash))){
                        throw new SignetException("offlineSign SM2 verify signature error");
                    }
                }else if (randomColumn.contains("RSA")){
                    RSAPublicKey pubKey = (RSAPublicKey) cert.getPublicKey();
                    BigInteger n = pubKey.getModulus();
                    // RSA verification is done by hand: the signature is turned into an integer
                    // and raised to 65537 modulo n to recover the padded block.
                    BigInteger s = EncodeUtil.byteArray2BigInteger(StringUtil.base64Decode(signature));
                    BigInteger m = s.modPow(BigInteger.valueOf(65537L), n);
                    // nLen is the modulus size in bytes, rounded up. For example, a 2048-bit
                    // modulus gives (2048 + 7) / 8 = 256, and the recovered block is requested at
                    // that length for the comparison.
                    int nLen = (n.bitLength() + 7) / 8;
                    byte[] recoveredBlock = EncodeUtil.bigInteger2ByteArray(m, nLen);
                    String digestAlgo = hashAlgo.split("with")[0];
                    byte[] hashBytes = StringUtil.base64Decode(hash);
                    byte[] digestInfo;
                    // A 20-byte SHA-1 hash is prefixed with the 15-byte DigestInfo header to make
                    // 35 bytes. A 35-byte input is taken as already wrapped, and any other length
                    // is rejected.
                    if (digestAlgo.equalsIgnoreCase("sha1")) {
                        int hashLength = hashBytes.length;
                        if (hashLength == 20) {
                            byte[] sha1DigestInfoPrefix = EncodeUtil.bigInteger2ByteArray(new BigInteger("3021300906052b0e03021a05000414", 16));
                            digestInfo = new byte[35];
                            System.arraycopy(sha1DigestInfoPrefix, 0, digestInfo, 0, 15);
                            System.arraycopy(hashBytes, 0, digestInfo, 15, 20);
                        } else if (hashLength == 35) {
                            digestInfo = hashBytes;
                        } else {
                            throw new RuntimeException("hash length error,length=" + hashLength);
                        }
                    } else if (digestAlgo.equalsIgnoreCase("sha256")) {
                        // The same rule applies to SHA-256: 32 hash bytes plus the 19-byte header
                        // give 51 bytes, and a 51-byte input is used as it is.
                        int hashLength = hashBytes.length;
                        if (hashLength == 32) {
                            byte[] sha256DigestInfoPrefix = EncodeUtil.bigInteger2ByteArray(new BigInteger("3031300d060960864801650304020105000420", 16));
                            digestInfo = new byte[51];
                            System.arraycopy(sha256DigestInfoPrefix, 0, digestInfo, 0, 19);
                            System.arraycopy(hashBytes, 0, digestInfo, 19, 32);
                        } else if (hashLength == 51) {
                            digestInfo = hashBytes;
                        } else {
                            throw new RuntimeException("hash length error,length=" + hashLength);
                        }
                    } else {
                        throw new RuntimeException("hash alg not support");
                    }
                    // The expected block is the PKCS#1 encoding of digestInfo for the modulus bit
                    // length. The signature passes only if this block equals the recovered block
                    // byte for byte.
                    byte[] expectedBlock = LocationHelper.pkcs1Encode(digestInfo, n.bitLength());
                    if (!ByteArrayUtil.equalValue(recoveredBlock, expectedBlock)) {
                        throw new SignetException("offlineSign RSA verify signature error");
                    }
                }

            }
            catch(Exception e)
            {
                // All failures in signing and checking, including the RuntimeExceptions above, are
                // turned into SignetException here so the outer catch reports them through the
                // handler.
                throw new SignetException(e.getMessage());
            }

            // 写一个本地可用的文件
            OfflineSignStoreBean offlineSignData = new OfflineSignStoreBean();
            offlineSignData.setAlgoPolicy(hashAlgo);
            offlineSignData.setHash(hash);
            offlineSignData.setSignatrue(signature);
            offlineSignData.setSignCert(certBase64);
            // The signing time in milliseconds is also used as the output file name.
            offlineSignData.setSignDate(new Date().getTime());
            String appId = SignetPrefs.getConfig(context, "APP_ID");
            String json = JsonUtil.toJson(offlineSignData);

            // The path is external storage, then offlineCacheDir, then /appId/, then the first
            // nine characters of msspId, then /signDate.txt. msspId must have at least nine
            // characters, or substring throws.
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + ApiPaths.offlineCacheDir + "/" + appId + "/" + msspId.substring(0, 9) + "/" + offlineSignData.getSignDate() + ".txt");
            FileOutputStream fileOutputStream = null;
            try
            {
                // createNewFile does not create missing parent directories, so the directory must
                // already exist. If the file already exists, createNewFile returns false and the
                // stream below overwrites it.
                file.createNewFile();
                fileOutputStream = new FileOutputStream(file);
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
                        // A failure while closing is also reported as SignetException, even though
                        // the JSON was already written.
                        throw new SignetException(e.getMessage());
                    }
                }
            }

            // The results are cached before the message is sent, so the handler can read them when
            // code2110 arrives.
            BaseResultParser.objectCache.put("ERR_CODE", errorCode00000000);
            BaseResultParser.objectCache.put("ERR_MSG", "\u6210\u529f");
            BaseResultParser.objectCache.put("OFFLINE_CERT", certBase64);
            BaseResultParser.objectCache.put("OFFLINE_SIGNATURE", signature);
            AndroidUtil.sendMessage(code2110, null, handler);
        }
        catch (SignetException ex)
        {
            // Only SignetException is caught, so other runtime exceptions, such as one from a null
            // bundle value, leave run after the finally block.
            AndroidUtil.handleExceptionWithHandler(ex, handler);
        }
        finally
        {
            PopupHelper.dismissProgress();
        }
    }
}
