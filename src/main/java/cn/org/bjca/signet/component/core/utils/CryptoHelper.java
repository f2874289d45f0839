/*
 * Provides the client half of a split-key signing scheme, plus SM4 protection for local strings.
 * Every signing key is rebuilt on demand rather than kept: it is SHA1 over the device id, a
 * per-user random seed held in SecureStore and a pin, and for SM2 that hash is then mapped to a
 * point. signCertRequest must run first, because it creates and stores the seed and the random
 * pin. putCertParams then joins server partial signatures into finished certificate requests, and
 * signData and signDataList produce client partial signatures with the same derived key.
 * encryptAndStoreKey, deriveSignKey and initSeedKey must build the device id the same way, or keys
 * made earlier can no longer be rebuilt.
 */
package cn.org.bjca.signet.component.core.utils;

import android.content.Context;
import android.os.Handler;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import cn.org.bjca.mssp.clientalg.util.ASymUtil;
import cn.org.bjca.mssp.clientalg.util.CipherUtil;
import cn.org.bjca.mssp.clientalg.util.EncodeUtil;
import cn.org.bjca.mssp.clientalg.util.SEMSM2Util;
import cn.org.bjca.mssp.clientalg.util.SymKeyUtil;
import cn.org.bjca.mssp.msspjce.jce.provider.MSSPProvider;
import cn.org.bjca.signet.component.core.bean.params.CertParamRsa;
import cn.org.bjca.signet.component.core.bean.params.CertParamSm2;
import cn.org.bjca.signet.component.core.bean.params.CertPolicy;
import cn.org.bjca.signet.component.core.bean.params.RsaP10ParamBean;
import cn.org.bjca.signet.component.core.bean.params.SignDataInfos;
import cn.org.bjca.signet.component.core.bean.params.Sm2P10ParamBean;
import cn.org.bjca.signet.component.core.constants.SignetConstants;
import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.db.SecureStore;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoHelper implements SignetConstants {
    private static final String sm4Algorithm = "SM4";
    private static final String cipherTransformation = "SM4/CBC/PKCS5Padding";
    private static final int blockSize = 16;
    /**
     * Built lazily by initSeedKey on the first SM4 call and then reused for the life of the
     * process. Later changes to SEED_RANDOM or KEY_SEED_RANDOM have no effect until the process
     * restarts.
     */
    private static byte[] seedKey = null;
    /**
     * Encryption and decryption share this fixed IV, so changing it makes every value already
     * stored unreadable.
     */
    private static byte[] iv = new byte[]{(byte) 0x0F, (byte) 0x0E, (byte) 0x0D,
            (byte) 0x0C, (byte) 0x0B, (byte) 0x0A, (byte) 0x09, (byte) 0x08,
            (byte) 0x07, (byte) 0x06, (byte) 0x05, (byte) 0x04, (byte) 0x03,
            (byte) 0x02, (byte) 0x01, (byte) 0x00};
    private static int randomKeyLength = 32;
    private static String separator = "#";

    static {
        // Runs when the class loads, before any method. It registers the provider so that lookups
        // naming "MSSP" can find it.
        Security.addProvider(new MSSPProvider());

    }

    /**
     * Returns length random bytes in Base64. For example, 32 bytes give 44 characters.
     */
    public static String genRandomKeyBase64(int length) {
        byte[] key = SymKeyUtil.GenRandomKey(length);
        return StringUtil.base64Encode(key);
    }

    // The SM4 key is the first 16 bytes of SHA1(deviceId + "#" + seed random)
    private static void initSeedKey(Context context) {
        String seedRandom = SignetPrefs.getConfig(context, "SEED_RANDOM");
        String deviceId = DeviceIdUtil.getDeviceId(context);

        // A non-empty KEY_SEED_RANDOM preference switches to the suffixed device id. The same test
        // appears in encryptAndStoreKey and deriveSignKey, and all three must stay in step.
        boolean v2 = !StringUtil.isNullOrEmpty(SignetPrefs.getPref(context, "KEY_SEED_RANDOM"));
        if (v2) {
            deviceId = deviceId + "SIGNET_SDK2.1";
        }

        String text = deviceId + separator + seedRandom;

        byte[] hash = CipherUtil.hash("SHA1", text.getBytes());
        byte[] key = new byte[16];
        // SHA1 gives 20 bytes, and only the first 16 are kept because SM4 needs a 128-bit key.
        System.arraycopy(hash, 0, key, 0, key.length);

        CryptoHelper.seedKey = key;
    }


    private static byte[] encryptWithOtp(String randomData, byte[] key)
            throws SignetException {
        byte[] output = null;
        try {
            output = SymKeyUtil.encryptByOTP(randomData.getBytes(), key);
        } catch (Exception e) {
            // Only the message of the cause is kept, not its type.
            throw new SignetException(e.getMessage());
        }

        return output;
    }

    public static String encryptWithSm4(Context context, String plainText)
            throws SignetException {
        if (seedKey == null) {
            // The key is set up before the empty-input check, so even an empty call reads the
            // device id and config.
            initSeedKey(context);
        }
        String out;
        if (StringUtil.isNullOrEmpty(plainText)) {
            // Null or empty input gives an empty string, not ciphertext.
            return "";
        }

        try {
            Cipher cipher = Cipher.getInstance(cipherTransformation, "MSSP");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(seedKey, sm4Algorithm),
                    new IvParameterSpec(iv));
            // PKCS5 padding always adds at least one byte. A 5-byte text becomes 16 bytes, which
            // is 24 Base64 characters, and a 16-byte text becomes 32 bytes, which is 44
            // characters. The platform default charset is used here and in decryptWithSm4, so both
            // must run with the same charset.
            byte[] encrypted = cipher.doFinal(plainText.getBytes());
            out = StringUtil.base64Encode(encrypted);
        } catch (Exception e) {
            throw new SignetException(e.getMessage());
        }
        return out;
    }

    public static String decryptWithSm4(Context context, String cipherText)
            throws SignetException {
        if (seedKey == null) {
            initSeedKey(context);
        }
        String out;
        if (StringUtil.isNullOrEmpty(cipherText)) {
            // Empty input gives an empty string. Bad Base64, or padding that does not match, ends
            // in a SignetException.
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance(cipherTransformation, "MSSP");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(seedKey, sm4Algorithm),
                    new IvParameterSpec(iv));

            byte[] decrypted = cipher.doFinal(StringUtil.base64Decode(cipherText));
            out = new String(decrypted);
        } catch (Exception e) {
            throw new SignetException(e.getMessage());
        }
        return out;
    }

    /**
     * Creates a new 32-byte seed and stores it in Base64 under userName and certType, replacing
     * any earlier seed in that slot. It then derives the key from device id, seed and pin,
     * OTP-encrypts the randomType argument with it and returns the result in Base64. deriveSignKey
     * later reads the same slot to rebuild the key.
     */
    private static String encryptAndStoreKey(Context context, String userName, String certType, String randomType, String pin) throws SignetException {
        String resultRandom;
        String text = "";
        String deviceId = DeviceIdUtil.getDeviceId(context);
        boolean v2 = !StringUtil.isNullOrEmpty(SignetPrefs.getPref(context, "KEY_SEED_RANDOM"));
        if (v2) {
            deviceId = deviceId + "SIGNET_SDK2.1";
        }
        byte[] deviceKey = deviceId.getBytes();

        byte[] seed = SymKeyUtil.GenRandomKey(randomKeyLength);
        String seedBase64 = StringUtil.base64Encode(seed);
        byte[] storedKey = StringUtil.base64Decode(seedBase64);

        byte[] pinKey = pin.getBytes();
        // The seed is saved before the key is derived, so a failure after this line still leaves
        // the new seed in place.
        SecureStore.getInstance(context).setValue(userName, certType, StringUtil.base64Encode(storedKey));


        // For RSA types this is the 20-byte SHA1 value. For SM2 types hashOrPublicPoint has
        // already mapped the hash to a point.
        byte[] key = hashOrPublicPoint(certType, deviceKey, storedKey, pinKey);

        byte[] enrandom = null;
        byte[] encryptedRandom = null;
        if (certType.contains("RSA")) {
            enrandom = encryptWithOtp(randomType, key);
            encryptedRandom = enrandom;
        }

        if (certType.contains("SM2")) {
            // The SM2 path puts the already-mapped value through generateSM2PublicKeyPoint a
            // second time, and that second value is the OTP key.
            byte[] sm2Key = SEMSM2Util.generateSM2PublicKeyPoint(key);
            enrandom = encryptWithOtp(randomType, sm2Key);
            encryptedRandom = enrandom;
        }

        // If certType contains neither RSA nor SM2, encryptedRandom stays null when it is encoded
        // here.
        text = StringUtil.base64Encode(encryptedRandom);
        resultRandom = text;
        return resultRandom;
    }

    /**
     * Builds the first-round enrolment parameters for one policy and puts them into cp, keyed by
     * policy id, as Base64 of JSON. A policy whose algorithm is neither RSA nor SM2 leaves cp
     * unchanged.
     */
    public static void signCertRequest(Context context, String randomData, String userPin, String userName, Map<String, String> cp, CertPolicy policy) throws SignetException {
        String randomPin = SecureStore.getInstance(context).getValue(userName, "_RANDOM_PIN");

        // The random pin is made once per user, as 16 random bytes in Base64, and then reused.
        // putCertParams and the signing methods get back the same pin for non-USE_PIN policies.
        if (StringUtil.isNullOrEmpty(randomPin)) {
            randomPin = StringUtil.base64Encode(SymKeyUtil.GenRandomKey(blockSize));
            SecureStore.getInstance(context).setValue(userName, "_RANDOM_PIN", randomPin);
        }

        String pin = "";
        // Only USE_PIN, in any case, takes the caller's pin. Any other value takes the stored
        // random pin.
        if (policy.getUsePINPolicy().equalsIgnoreCase("USE_PIN")) {
            pin = userPin;
        } else {
            pin = randomPin;
        }
        if (policy.getAlgoPolicy().equalsIgnoreCase("RSA")) {
            CertParamRsa param = new CertParamRsa();
            // Only AUTH, in any case, picks the auth slot, and any other sign type picks sign.
            // putCertParams tests for SIGN instead, so the two agree only when the sign type is
            // exactly AUTH or SIGN.
            String algType = policy.getSignType().equalsIgnoreCase("AUTH") ? "_RSA_AUTH_RANDOM" : "_RSA_SIGN_RANDOM";
            String encPin = encryptAndStoreKey(context, userName, algType, randomData, pin);
            param.setEncPin(encPin);
            cp.put(policy.getId(), StringUtil.base64Encode(JsonUtil.toJson(param).getBytes()));
        } else if (policy.getAlgoPolicy().equalsIgnoreCase("SM2")) {
            CertParamSm2 param = new CertParamSm2();
            String algType = policy.getSignType().equalsIgnoreCase("AUTH") ? "_SM2_AUTH_RANDOM" : "_SM2_SIGN_RANDOM";
            byte[] sm2Random = SymKeyUtil.GenRandomKey(randomKeyLength);
            String sm2RandomBase64 = StringUtil.base64Encode(sm2Random);
            byte[] sm2RandomBytes = StringUtil.base64Decode(sm2RandomBase64);
            // The 32 random bytes go through calckG and only that result is sent. The random bytes
            // are not stored.
            byte[] sm2Param = SEMSM2Util.calckG(sm2RandomBytes);
            param.setSm2Parame(StringUtil.base64Encode(sm2Param));
            String encPin = encryptAndStoreKey(context, userName, algType, randomData, pin);
            // For SM2 the OTP-encrypted value is sent in the public-key field.
            param.setSm2PubKey(encPin);
            cp.put(policy.getId(), StringUtil.base64Encode(JsonUtil.toJson(param).getBytes()));
        }
    }

    /**
     * Picks ASymUtil when algo contains RSA and the SM2 packer for anything else. Any failure
     * becomes the fixed message "Client Cipher Error", and the cause is dropped.
     */
    private static String packCertRequest(String algo, String tbsData, String signatureData) throws SignetException {
        String reqCertTemp;
        try {
            byte[] resultData = null;
            if (algo.contains("RSA")) {
                resultData = ASymUtil.packCertReq(StringUtil.base64Decode(tbsData), StringUtil.base64Decode(signatureData));
            } else {
                resultData = SEMSM2Util.packCertReq(StringUtil.base64Decode(tbsData), StringUtil.base64Decode(signatureData));
            }
            reqCertTemp = StringUtil.base64Encode(resultData);
        } catch (Exception e) {
            throw new SignetException("Client Cipher Error");
        }
        return reqCertTemp;
    }

    private static String serverSign(Context context, String userName, String randomType, String pin, String algo, String dataType, String tbsData, String serverSignature, String publicKey)
            throws SignetException {

        byte[] hashData = null;
        // HASH means tbsData is already a digest. Any other dataType is hashed with SHA1 first,
        // and putCertParams always passes TEXT.
        if (dataType.equalsIgnoreCase("HASH")) {
            hashData = StringUtil.base64Decode(tbsData);
        } else {
            hashData = CipherUtil.hash("SHA1", StringUtil.base64Decode(tbsData));
        }
        byte[] signature = null;
        if (algo.contains("RSA")) {
            try {
                signature = ASymUtil.semSign(algo, deriveSignKey(context, userName, pin, randomType), StringUtil.base64Decode(publicKey), hashData);
                // The client signature is joined with the server's part against the same public
                // key.
                signature = ASymUtil.combileRSASign(signature, StringUtil.base64Decode(serverSignature), StringUtil.base64Decode(publicKey));
            } catch (Exception e) {
                throw new SignetException(e.getMessage());
            }

        } else {
            // The server value must be three ';'-separated parts, and each is passed as its string
            // bytes without Base64 decoding. With fewer than three parts an
            // ArrayIndexOutOfBoundsException escapes, because this branch has no catch.
            String[] params = serverSignature.split(";");
            byte[] privateKey = deriveSignKey(context, userName, pin, randomType);
            signature = SEMSM2Util.clientSemSign(params[0].getBytes(), params[1].getBytes(), params[2].getBytes(), privateKey, StringUtil.base64Decode(publicKey));
        }
        return StringUtil.base64Encode(signature);
    }

    /**
     * Second enrolment round. It reads the server's JSON for this policy from cp, completes the
     * signature with the key derived from the seed stored in round one, and puts the Base64
     * request into cpBase64 under the same policy id.
     */
    public static void putCertParams(Context context, String userName, String userPin, Map<String, String> cp, CertPolicy policy, Map<String, String> cpBase64) throws SignetException {
        String randomPin = SecureStore.getInstance(context).getValue(userName, "_RANDOM_PIN");

        if (StringUtil.isNullOrEmpty(randomPin)) {
            randomPin = StringUtil.base64Encode(SymKeyUtil.GenRandomKey(blockSize));
            SecureStore.getInstance(context).setValue(userName, "_RANDOM_PIN", randomPin);
        }

        String pin = "";
        if (policy.getUsePINPolicy().equalsIgnoreCase("USE_PIN")) {
            pin = userPin;
        } else {
            pin = randomPin;
        }
        if (policy.getAlgoPolicy().equalsIgnoreCase("RSA")) {
            RsaP10ParamBean rsaP10ParamBean = JsonUtil.fromJson(cp.get(policy.getId()), RsaP10ParamBean.class);
            // Only SIGN picks the sign slot, and any other sign type picks auth. This is the
            // reverse default of signCertRequest.
            String algType = policy.getSignType().equalsIgnoreCase("SIGN") ? "_RSA_SIGN_RANDOM" : "_RSA_AUTH_RANDOM";
            String rsa_cert_req = serverSign(context, userName, algType, pin,
                    rsaP10ParamBean.getRsaSignAlg(), "TEXT",
                    rsaP10ParamBean.getRsaTBSCertReq(),
                    rsaP10ParamBean.getRsaServerSign(),
                    rsaP10ParamBean.getRsaPubKey());
            rsa_cert_req = packCertRequest(rsaP10ParamBean.getRsaSignAlg(),
                    rsaP10ParamBean.getRsaTBSCertReq(), rsa_cert_req);
            cpBase64.put(policy.getId(), rsa_cert_req);
        } else if (policy.getAlgoPolicy().equalsIgnoreCase("SM2")) {
            Sm2P10ParamBean sm2P10ParamBean = JsonUtil.fromJson(cp.get(policy.getId()), Sm2P10ParamBean.class);
            String algType = policy.getSignType().equalsIgnoreCase("SIGN") ? "_SM2_SIGN_RANDOM" : "_SM2_AUTH_RANDOM";
            String sm2_cert_req = serverSign(context, userName, algType, pin, "SM2", "TEXT",
                    sm2P10ParamBean.getSm2TBSCertReq(),
                    sm2P10ParamBean.getSm2ServerSign(),
                    sm2P10ParamBean.getSm2ServerPubKey());
            sm2_cert_req = packCertRequest("SM2", sm2P10ParamBean.getSm2TBSCertReq(), sm2_cert_req);
            cpBase64.put(policy.getId(), sm2_cert_req);
        }
    }

    /**
     * Rebuilds the key that encryptAndStoreKey made for the same type. Nothing checks the pin, so
     * a different pin, or a changed device-id rule, quietly gives a different key.
     */
    private static byte[] deriveSignKey(Context context, String userName, String pin, String type) throws SignetException {
        String signKey = "";
        signKey = SecureStore.getInstance(context).getValue(userName, type);

        String deviceId = DeviceIdUtil.getDeviceId(context);
        boolean v2 = !StringUtil.isNullOrEmpty(SignetPrefs.getPref(context, "KEY_SEED_RANDOM"));
        if (v2) {
            deviceId = deviceId + "SIGNET_SDK2.1";
        }

        byte[] deviceKey = deviceId.getBytes();
        byte[] storedKey = StringUtil.base64Decode(signKey);
        byte[] pinKey = pin.getBytes();

        byte[] key = hashOrPublicPoint(type, deviceKey, storedKey, pinKey);
        return key;
    }

    /**
     * Makes the client partial RSA signature over a digest already computed, always using the
     * sign-slot certificate and seed. The checks below only test for substrings, so for example
     * SHA256withRSA and RSAwithSHA256 both pass.
     */
    public static byte[] signData(Context context, String signType, String data, String pin, String userName) throws SignetException {
        byte[] resultData = null;

        if (!signType.toUpperCase().trim().contains("RSA")
                && !signType.toUpperCase().trim().contains("SM2")) {
            throw new SignetException("参数异常 :" + signType);
        }

        if (!signType.toUpperCase().trim().contains("SHA1")
                && !signType.toUpperCase().trim().contains("SHA256")
                && !signType.toUpperCase().trim().contains("SM3")) {
            throw new SignetException("参数异常 :" + signType);
        }

        if (!signType.toUpperCase().trim().contains("WITH")) {
            throw new SignetException("参数异常 :" + signType);
        }

        // Only RSA with SHA1 or SHA256 is co-signed here: SM2 needs the server's nonce point,
        // which signDataList gets with each item.
        if (signType.toUpperCase().trim().contains("SM")) {
            throw new SignetException("参数异常 :" + signType);
        }

        // Turn a key-first name such as RSAWITHSHA1 into SHA1WITHRSA
        if (signType.toUpperCase().trim().startsWith("RSA") || signType.toUpperCase().trim().startsWith("SM2")) {
            // For example, rsaWithSha256 becomes RSAWITHSHA256, then [RSA, SHA256], then
            // SHA256WITHRSA. The swapped name is upper case, and signatureAlg lower-cases it
            // again.
            String[] temp = signType.toUpperCase().trim().split("WITH");
            signType = temp[1] + "WITH" + temp[0];
        }
        String signatureAlg = signType.toLowerCase().trim();
        String algType = "";

        if (signType.toUpperCase().trim().contains("RSA")) {
            algType = "_RSA_SIGN_CERT";
        } else {
            algType = "_SM2_SIGN_CERT";
        }

        String cert = SecureStore.getInstance(context).getValue(userName, algType);
        String random = "";
        if (signType.toUpperCase().trim().contains("RSA")) {
            random = "_RSA_SIGN_RANDOM";
        } else {
            random = "_SM2_SIGN_RANDOM";
        }

        byte[] raw = StringUtil.base64Decode(data);
        try {
            // The certificate is parsed with the default X.509 factory. signDataList asks for the
            // MSSP provider instead.
            byte[] cert_bytes = EncodeUtil.base64Decode(cert);
            ByteArrayInputStream bais_cert = new ByteArrayInputStream(cert_bytes);
            CertificateFactory cf_cert = CertificateFactory.getInstance("X.509");
            X509Certificate x_cert = (X509Certificate) cf_cert
                    .generateCertificate(bais_cert);
            PublicKey pubKey = x_cert.getPublicKey();
            byte[] signKey = deriveSignKey(context, userName, pin, random);

            // Only the trailing digest bytes of the input are signed
            byte[] tbsHash = null;
            if (signType.toUpperCase().trim().contains("SHA1")) {
                tbsHash = new byte[20];
                // Takes the last 20 bytes, so both a bare SHA1 digest and a 35-byte DigestInfo,
                // which has a 15-byte prefix, give the hash. Input shorter than 20 bytes makes
                // arraycopy throw, and that ends in a SignetException.
                System.arraycopy(raw, raw.length - 20, tbsHash, 0, 20);
            } else if (signType.toUpperCase().trim().contains("SHA256")) {
                tbsHash = new byte[32];
                // For example, a 51-byte SHA-256 DigestInfo gives bytes 19 to 50. Input shorter
                // than 32 bytes throws.
                System.arraycopy(raw, raw.length - 32, tbsHash, 0, 32);
            }
            resultData = ASymUtil.semSign(signatureAlg, signKey,
                    pubKey.getEncoded(), tbsHash);

        } catch (Exception e) {
            throw new SignetException(e.getMessage());
        }
        return resultData;
    }

    /**
     * Signs each item in place, writes its signature field and returns the same list. certUsage
     * AUTH, in any case, picks the auth certificate and seed, and any other value picks sign.
     * Unlike signData, SM2 is accepted, because each item carries the server's signParame.
     */
    public static List<SignDataInfos> signDataList(Context context, List<SignDataInfos> signDataInfos, String signType, String certUsage, String hashType, String userName, String pin)
            throws SignetException {

        if (!signType.toUpperCase().trim().contains("RSA")
                && !signType.toUpperCase().trim().contains("SM2")) {
            throw new SignetException("参数异常 :" + signType);
        }

        if (!signType.toUpperCase().trim().contains("SHA1")
                && !signType.toUpperCase().trim().contains("SHA256")
                && !signType.toUpperCase().trim().contains("SM3")) {
            throw new SignetException("参数异常 :" + signType);
        }

        if (!signType.toUpperCase().trim().contains("WITH")) {
            throw new SignetException("参数异常 :" + signType);
        }

        // Turn a key-first name such as RSAWITHSHA1 into SHA1WITHRSA
        if (signType.toUpperCase().trim().startsWith("RSA") || signType.toUpperCase().trim().startsWith("SM2")) {
            String[] temp = signType.toUpperCase().trim().split("WITH");
            signType = temp[1] + "WITH" + temp[0];
        }
        try {
            String signatureAlg = signType.toLowerCase().trim();
            String algType = "";
            String random = "";
            if (signType.toUpperCase().trim().contains("RSA")) {
                algType = certUsage.equalsIgnoreCase("AUTH") ? "_RSA_AUTH_CERT" : "_RSA_SIGN_CERT";
                random = certUsage.equalsIgnoreCase("AUTH") ? "_RSA_AUTH_RANDOM" : "_RSA_SIGN_RANDOM";
            } else if (signType.toUpperCase().trim().contains("SM2")) {
                algType = certUsage.equalsIgnoreCase("AUTH") ? "_SM2_AUTH_CERT" : "_SM2_SIGN_CERT";
                random = certUsage.equalsIgnoreCase("AUTH") ? "_SM2_AUTH_RANDOM" : "_SM2_SIGN_RANDOM";
            }

            String cert = SecureStore.getInstance(context).getValue(userName, algType);
            // If an item fails, the items before it already hold their signatures when the
            // exception leaves the method.
            for (int i = 0; i < signDataInfos.size(); i++) {
                SignDataInfos info = signDataInfos.get(i);
                byte[] sm2Random = SymKeyUtil.GenRandomKey(32);
                byte[] sm2Param = null;
                byte[] digest = null;
                // CLEAR_DATA means the item holds raw data to hash here. Any other hashType treats
                // the decoded data as the digest itself.
                if (hashType.equalsIgnoreCase("CLEAR_DATA")) {
                    sm2Random = SymKeyUtil.GenRandomKey(32);
                    if (signType.toUpperCase().trim().contains("RSA")) {
                        // The hash name comes from the sign type. For example, SHA256WITHRSA loses
                        // WITH and RSA and becomes SHA256.
                        digest = CipherUtil.hash(signType.toUpperCase().trim().replace("WITH", "").replace("RSA", "").trim(), StringUtil.base64Decode(info.getData()));
                    } else if (signType.toUpperCase().trim().contains("SM2")) {
                        ByteArrayInputStream bais_cert = new ByteArrayInputStream(StringUtil.base64Decode(cert));
                        CertificateFactory cf_cert = CertificateFactory.getInstance("X509", "MSSP");
                        Certificate x_cert = cf_cert
                                .generateCertificate(bais_cert);
                        PublicKey pubKey = x_cert.getPublicKey();
                        // The SM2 digest is SM3 with the public-key preprocessing, so the
                        // certificate must be parsed even before signing.
                        digest = SEMSM2Util.sm3ForSM2(pubKey, StringUtil.base64Decode(info.getData()));
                    }
                } else {
                    digest = StringUtil.base64Decode(info.getData());
                }

                if (signType.toUpperCase().trim().contains("RSA")) {
                    byte[] cert_bytes = EncodeUtil.base64Decode(cert);
                    ByteArrayInputStream bais_cert = new ByteArrayInputStream(cert_bytes);
                    CertificateFactory cf_cert = CertificateFactory
                            .getInstance("X.509", "MSSP");
                    X509Certificate x_cert = (X509Certificate) cf_cert
                            .generateCertificate(bais_cert);
                    PublicKey pubKey = x_cert.getPublicKey();
                    byte[] signKey = deriveSignKey(context, userName, pin, random);

                    byte[] tbsHash = null;
                    if (signType.toUpperCase().trim().contains("SHA1")) {
                        tbsHash = new byte[20];
                        if (digest == null) {
                            // This SignetException is caught by the enclosing catch and thrown
                            // again with only its message, so the code string does not reach the
                            // caller.
                            throw new SignetException("0x12200000", "hash calculate error");
                        }
                        // For a CLEAR_DATA SHA1 item the digest is exactly 20 bytes and is copied
                        // whole. For a given digest, only its last 20 bytes are used.
                        System.arraycopy(digest, digest.length - 20, tbsHash, 0, 20);
                    } else if (signType.toUpperCase().trim().contains("SHA256")) {
                        tbsHash = new byte[32];
                        if (digest == null) {
                            throw new SignetException("0x12200000", "hash calculate error");
                        }
                        System.arraycopy(digest, digest.length - 32, tbsHash, 0, 32);
                    }

                    byte[] result = ASymUtil.semSign(signatureAlg, signKey,
                            pubKey.getEncoded(), tbsHash);
                    String signature = EncodeUtil.base64Encode(result);

                    signDataInfos.get(i).setSignature(signature);
                } else {
                    sm2Param = SEMSM2Util.calckG(sm2Random);
                    byte[] signKey = deriveSignKey(context, userName, pin, random);
                    // semsign2 returns three byte arrays. They are joined below as Base64 parts
                    // separated by ';', the same three-part shape that serverSign splits.
                    byte[][] signatures = SEMSM2Util.semsign2(EncodeUtil.base64Decode(info.getSignParame()), signKey, digest);
                    EncodeUtil.base64Encode(signKey);
                    String signature = EncodeUtil.base64Encode(signatures[0]) + ";" + EncodeUtil.base64Encode(signatures[1]) + ";" + EncodeUtil.base64Encode(signatures[2]);
                    signDataInfos.get(i).setSignature(signature);
                }
            }
        } catch (Exception e) {
            throw new SignetException(e.getMessage());
        }
        return signDataInfos;

    }

    /**
     * Creates an AES key in AndroidKeyStore under the prefixed alias, for encrypt and decrypt with
     * CBC and PKCS7 and no user authentication. It reports failures through the handler instead of
     * throwing, so the caller gets no return value to check.
     */
    public static void generateKeystoreAesKey(Handler handler, String keyName) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            final KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            // The Android key store must be loaded, with null parameters, before it can be used.
            keyStore.load(null);


            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder("mytestkey" + keyName, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT);
            builder.setUserAuthenticationRequired(false);
            builder.setBlockModes(KeyProperties.BLOCK_MODE_CBC);
            builder.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);
            keyGenerator.init(builder.build());

            keyGenerator.generateKey();
        } catch (Exception e) {
            AndroidUtil.handleExceptionWithHandler(new SignetException(e.getMessage()), handler);
        }
    }

    // SHA1 over deviceKey || storedKey || pin; for SM2 the hash is mapped to a public key point
    private static byte[] hashOrPublicPoint(String type, byte[] deviceKey, byte[] storedKey, byte[] pinKey) {
        byte[] result;

        // For example, with a 10-byte device id, a 32-byte seed and a 6-byte pin, the buffer is 48
        // bytes and the parts start at offsets 0, 10 and 42.
        byte[] key = new byte[deviceKey.length + storedKey.length + pinKey.length];
        System.arraycopy(deviceKey, 0, key, 0, deviceKey.length);
        System.arraycopy(storedKey, 0, key, deviceKey.length, storedKey.length);
        System.arraycopy(pinKey, 0, key, deviceKey.length + storedKey.length,
                pinKey.length);
        // Any type without RSA, such as _SM2_SIGN_RANDOM, takes the point branch.
        if (type.contains("RSA")) {
            result = CipherUtil.hash("SHA1", key);
        } else {
            byte[] hash = CipherUtil.hash("SHA1", key);
            result = SEMSM2Util.generateSM2PublicKeyPoint(hash);
        }
        return result;
    }
}
