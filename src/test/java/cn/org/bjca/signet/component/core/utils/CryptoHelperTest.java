/*
 * Tests fingerprint unlock, offline signing, co-signing and legacy migration for a user already
 * bound to the device. setUp adds a random user to a fresh SignServer, stores the device token in
 * SecureStore, and writes SERV_URL, APP_ID, CURRENT_MSSP_ID and APP_POLICY. Tasks run inline
 * through run(), and their handler messages are collected as "what[:obj]" text, which received
 * reads and clears. Signatures the code produces are checked on their own with JCA Signature and
 * BouncyCastle, against certificates read from SecureStore.
 */
package cn.org.bjca.signet.component.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.JsonObject;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigInteger;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.org.bjca.mssp.clientalg.util.ASymUtil;
import cn.org.bjca.mssp.clientalg.util.CipherUtil;
import cn.org.bjca.mssp.clientalg.util.SemScheme;
import cn.org.bjca.signet.component.core.bean.params.SignDataInfos;
import cn.org.bjca.signet.component.core.bean.results.OfflineSignResult;
import cn.org.bjca.signet.component.core.constants.ApiPaths;
import cn.org.bjca.signet.component.core.db.SecureStore;
import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.parse.BaseResultParser;
import cn.org.bjca.signet.component.core.parse.SignDataParser;
import cn.org.bjca.signet.component.core.task.CertIssueTask;
import cn.org.bjca.signet.component.core.task.FingerPinVerifyTask;
import cn.org.bjca.signet.component.core.task.LocalCertTask;
import cn.org.bjca.signet.component.core.task.OfflineSignTask;
import keystore.AndroidKeyStoreProvider;
import signserver.SignServer;

/** fingerprint, offline signing, co-signing and legacy migration for a user registered on the server stand-in */
@RunWith(RobolectricTestRunner.class)
public class CryptoHelperTest {
    static final String PIN = "123456";
    SignServer server;
    SignServer.User user;
    String id;
    Activity act;
    /**
     * Filled by the handler as space-separated "what" or "what:obj" entries.
     */
    final StringBuilder msgs = new StringBuilder();
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message m) {
            msgs.append(m.what).append(m.obj == null ? "" : ":" + m.obj).append(' ');
        }
    };

    @Before
    public void setUp() throws Exception {
        server = SignServer.start();
        act = Robolectric.buildActivity(Activity.class).setup().get();
        BaseResultParser.objectCache.clear();
        // Default request kind; individual steps override it (1032 for fingerprint enrolment, 1051
        // for offline signing).
        BaseResultParser.objectCache.put("REQ_CODE", 1031);
        // Random msspID; it keys the SecureStore values and names the offline cache directory.
        id = SignServer.randomHex(32);
        user = server.addUser(id, "王五", "110101199201010000", "13800000009", PIN);
        SignetPrefs.setConfig(act, "SERV_URL", server.baseUrl());
        SignetPrefs.setConfig(act, "APP_ID", "app");
        SignetPrefs.setConfig(act, "CURRENT_MSSP_ID", id);
        SignetPrefs.setConfig(act, "APP_POLICY", server.appPolicy);
        // bindDevice returns the token stored under _TOKEN, which the tasks present to the server.
        SecureStore.getInstance(act).setValue(id, "_TOKEN", server.bindDevice(user, new JsonObject()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Runs main-looper work due within 300 ms, then returns and clears the text, so each assertion
     * sees only messages since the previous call.
     */
    String received() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        String s = msgs.toString().trim();
        msgs.setLength(0);
        return s;
    }

    /**
     * Parses base64 DER with the BouncyCastle provider so SM2 certificates parse as well as RSA
     * ones.
     */
    static X509Certificate cert(String base64) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509", new BouncyCastleProvider())
                .generateCertificate(new ByteArrayInputStream(StringUtil.base64Decode(base64)));
    }

    @Test
    public void fingerprintUnlocksThePin() throws Exception {
        AndroidKeyStoreProvider.install();
        // The shadow sensor reports hardware present and one enrolled fingerprint, which the
        // prompt needs before it listens.
        ShadowFingerprintManager sensor = Shadow.extract(act.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        new FingerPinVerifyTask(act, handler, id, PIN).run();
        assertEquals("2022", received());

        // After enrolment, a matching finger returns 2119 with the decrypted PIN as obj.
        PopupHelper.authenticateFingerprint(act, handler, id);
        sensor.authenticationSucceeds();
        assertEquals("2119:" + PIN, received());

        // Failures alone send nothing; two failures and then the prompt's cancel control give only
        // 2115.
        PopupHelper.authenticateFingerprint(act, handler, id);
        sensor.authenticationFails();
        sensor.authenticationFails();
        PopupHelperTest.latestPopup(1610612741).performClick(); // 取消
        assertEquals("2115", received());

        // A new request starts its failure count again. After three failures the PIN keypad
        // replaces the prompt and the sensor stops listening, so the shadow throws
        // IllegalStateException on a later success. The keypad's close key then reports 2115.
        PopupHelper.authenticateFingerprint(act, handler, id);
        sensor.authenticationFails(); // a new request counts its own failures
        assertEquals("", received());
        assertEquals(null, PopupHelper.keyboardPopup);
        sensor.authenticationFails();
        sensor.authenticationFails();
        assertEquals("", received());
        assertTrue(PopupHelper.keyboardPopup.isShowing());
        try {
            sensor.authenticationSucceeds();
            fail("the sensor still listens behind the keypad");
        } catch (IllegalStateException stopped) {
        }
        PopupHelper.keyboardPopup.getContentView().findViewById(537067527).performClick();
        assertEquals("2115", received());

        // Under REQ_CODE 1032 a match reports 2022 instead of the PIN, and both stored fingerprint
        // values end up empty.
        BaseResultParser.objectCache.put("REQ_CODE", 1032);
        PopupHelper.authenticateFingerprint(act, handler, id);
        sensor.authenticationSucceeds();
        assertEquals("2022", received());
        assertEquals("", SecureStore.getInstance(act).getValue(id, "_FINGER_IV"));
        assertEquals("", SecureStore.getInstance(act).getValue(id, "_FINGER_ENC_RESULT"));
    }

    /**
     * Builds the offline-sign bundle, sets REQ_CODE 1051 and runs OfflineSignTask inline. Every
     * case here reports 2110, so callers tell success from failure by ERR_CODE and the stored
     * results.
     */
    String offlineSign(String algo, String type, String dataType, String data) {
        Bundle b = new Bundle();
        b.putString("BUNDLE_KEY_ADD_SIGN_ALGO", algo);
        b.putString("BUNDLE_KEY_ADD_SIGN_TYPE", type);
        b.putString("BUNDLE_KEY_ADD_SIGN_DATATYPE", dataType);
        b.putString("BUNDLE_KEY_OFFLINE_SIGN_TEXT", data);
        BaseResultParser.objectCache.put("REQ_CODE", 1051);
        new OfflineSignTask(act, handler, b, dataType).run();
        return received();
    }

    @Test
    public void offlineSigning() throws Exception {
        // Before any offline certificate exists, signing fails with ERR_CODE 0x14300001.
        assertEquals("2110", offlineSign("sha256withRSA", "SIGN", "TEXT", "合同"));
        assertEquals("0x14300001", BaseResultParser.objectCache.get("ERR_CODE"));
        assertEquals("本地无证书", BaseResultParser.objectCache.get("ERR_MSG"));

        Bundle b = new Bundle();
        b.putString("BUNDLE_KEY_MSSP_ID", id);
        // After LocalCertTask runs with the PIN, SecureStore holds the offline certificates read
        // later (_RSA_OFFLINE_SIGN_CERT, _SM2_OFFLINE_AUTH_CERT).
        new LocalCertTask(act, handler, b, PIN).run();
        assertEquals("2110", received());

        assertEquals("2110", offlineSign("sha256withRSA", "SIGN", "TEXT", "合同"));
        // The parsed result must name the stored certificate, and its signature must verify over
        // the UTF-8 bytes of the text.
        OfflineSignResult r = SignDataParser.getInstance().parse().getOfflineSignResult();
        assertEquals(SecureStore.getInstance(act).getValue(id, "_RSA_OFFLINE_SIGN_CERT"), r.getSignCert());
        Signature v = Signature.getInstance("SHA256withRSA");
        v.initVerify(cert(r.getSignCert()));
        v.update("合同".getBytes("utf-8"));
        assertTrue(v.verify(StringUtil.base64Decode(r.getSignatrue())));
        // One cache file is written under external storage at offlineCacheDir/app (the
        // APP_ID)/first 9 characters of the msspID.
        File dir = new File(Environment.getExternalStorageDirectory(), ApiPaths.offlineCacheDir + "/app/" + id.substring(0, 9));
        assertEquals(1, dir.list().length);

        // HASH mode takes the base64 SHA-1 digest instead of the text and ends with ERR_CODE
        // 0x00000000.
        String sha1 = StringUtil.base64Encode(CipherUtil.hash("SHA1", "合同".getBytes("utf-8")));
        assertEquals("2110", offlineSign("sha1withRSA", "SIGN", "HASH", sha1));
        assertEquals("0x00000000", BaseResultParser.objectCache.get("ERR_CODE"));
        assertEquals("2110", offlineSign("SM3withSM2", "AUTH", "TEXT", "合同"));
        // For SM2 the signature is read from objectCache under OFFLINE_SIGNATURE and verified
        // against the SM2 offline auth certificate.
        String sm2Signature = String.valueOf(BaseResultParser.objectCache.get("OFFLINE_SIGNATURE"));
        v = Signature.getInstance("SM3withSM2", new BouncyCastleProvider());
        v.initVerify(cert(SecureStore.getInstance(act).getValue(id, "_SM2_OFFLINE_AUTH_CERT")));
        v.update("合同".getBytes("utf-8"));
        assertTrue(v.verify(StringUtil.base64Decode(sm2Signature)));
    }

    @Test
    public void coSigning() throws Exception {
        // CertIssueTask issues the co-signing certificates read below, _RSA_SIGN_CERT and
        // _SM2_AUTH_CERT.
        new CertIssueTask(act, handler, PIN).run();
        assertEquals("2110", received());
        byte[] msg = "合同".getBytes("utf-8");

        // RSA: client part from signData, server part from the stand-in's share of the key
        byte[] hash = CipherUtil.hash("SHA256", msg);
        // signData returns the client part over the SHA-256 hash. The server part is computed from
        // the two BigIntegers under user.keys "1", and combileRSASign joins both with the
        // certificate's public key into one SHA256withRSA signature over the message.
        byte[] clientPart = CryptoHelper.signData(act, "RSAwithSHA256", StringUtil.base64Encode(hash), PIN, id);
        BigInteger[] rsa = (BigInteger[]) user.keys.get("1");
        X509Certificate rsaCert = cert(SecureStore.getInstance(act).getValue(id, "_RSA_SIGN_CERT"));
        byte[] joined = ASymUtil.combileRSASign(clientPart, SemScheme.serverRsaSign(rsa[0], rsa[1], hash),
                rsaCert.getPublicKey().getEncoded());
        Signature v = Signature.getInstance("SHA256withRSA");
        v.initVerify(rsaCert);
        v.update(msg);
        assertTrue(v.verify(joined));

        // SM2: the server sends its nonce point, the client answers, the server finishes
        BigInteger k2 = SemScheme.randomScalar();
        SignDataInfos info = new SignDataInfos();
        info.setData(StringUtil.base64Encode(msg));
        // The server's nonce point k2·G travels in signParame. signDataList writes three base64
        // parts, separated by ";", into the signature field, and serverSm2Finish completes them
        // with key "2" and k2.
        info.setSignParame(StringUtil.base64Encode(SemScheme.multiplyG(k2)));
        CryptoHelper.signDataList(act, Collections.singletonList(info), "SM3withSM2", "AUTH", "CLEAR_DATA", id, PIN);
        String[] parts = info.getSignature().split(";");
        byte[][] p = {StringUtil.base64Decode(parts[0]), StringUtil.base64Decode(parts[1]), StringUtil.base64Decode(parts[2])};
        BigInteger[] sm2 = (BigInteger[]) user.keys.get("2");
        v = Signature.getInstance("SM3withSM2", new BouncyCastleProvider());
        v.initVerify(cert(SecureStore.getInstance(act).getValue(id, "_SM2_AUTH_CERT")));
        v.update(msg);
        assertTrue(v.verify(SemScheme.serverSm2Finish(sm2[0], k2, p)));

        try {
            // An unsupported algorithm fails with a SignetException whose message starts with the
            // parameter-error text, even for an empty list.
            CryptoHelper.signDataList(act, new ArrayList<SignDataInfos>(), "MD5withDSA", "AUTH", "HASH", id, PIN);
            fail();
        } catch (SignetException e) {
            assertTrue(e.getMessage().startsWith("参数异常"));
        }
        // SM2 needs the server's nonce point, which signData has not
        try {
            CryptoHelper.signData(act, "SM3withSM2", StringUtil.base64Encode(hash), PIN, id);
            fail();
        } catch (SignetException e) {
            assertEquals("参数异常 :SM3withSM2", e.getMessage());
        }
    }

    @Test
    public void legacyDataMigrates() throws Exception {
        String legacy = "legacy-user-1";
        // Seeds the legacy layout: a seed, a policy, and a user list whose text is "2.1" followed
        // by records joined by "&&", with most values wrapped by encryptWithSm4. legacy-user-0's
        // KEY_SIGN_RSA is stored without encryptWithSm4, so it cannot decrypt.
        SignetPrefs.setPref(act, "KEY_SEED_RANDOM", "c2VlZHJhbmRvbQ==");
        SignetPrefs.setPref(act, "APP_POLICY", CryptoHelper.encryptWithSm4(act, "{\"certPolicys\":[]}"));
        SignetPrefs.setPref(act, "KEY_USER_LIST", CryptoHelper.encryptWithSm4(act,
                "2.1{\"msspID\":\"legacy-user-0\"}&&{\"msspID\":\"" + legacy + "\"}"));
        SignetPrefs.setPref(act, "KEY_SIGN_RSA" + "legacy-user-0", "bm90IGVuY3J5cHRlZA==");
        SignetPrefs.setPref(act, "KEY_USER_IDNUM_INFO" + legacy, "110101199001010000");
        SignetPrefs.setPref(act, "KEY_USER_NAME" + legacy, CryptoHelper.encryptWithSm4(act, "张三"));
        SignetPrefs.setPref(act, "RSA_SIGN_CERT" + legacy, CryptoHelper.encryptWithSm4(act, "Q0VSVA=="));
        SignetPrefs.setPref(act, "KEY_SIGN_RSA" + legacy, CryptoHelper.encryptWithSm4(act, "UkFORE9N"));
        // a value that does not decrypt is reported, and the rest still migrate
        try {
            SignetPrefs.updateLegacyData(act);
            fail();
        } catch (SignetException expected) {
        }
        // Values are renamed on migration: KEY_SEED_RANDOM becomes the SEED_RANDOM config,
        // KEY_USER_IDNUM_INFO becomes _ID_CARD_NUM, and KEY_SIGN_RSA becomes _RSA_SIGN_RANDOM.
        // Decrypted values land in SecureStore, and the ID number, stored unencrypted, is copied
        // unchanged.
        assertEquals("c2VlZHJhbmRvbQ==", SignetPrefs.getConfig(act, "SEED_RANDOM"));
        assertEquals("{\"certPolicys\":[]}", SignetPrefs.getConfig(act, "APP_POLICY"));
        SecureStore store = SecureStore.getInstance(act);
        assertEquals("110101199001010000", store.getValue(legacy, "_ID_CARD_NUM"));
        assertEquals("张三", store.getValue(legacy, "_USER_NAME"));
        assertEquals("Q0VSVA==", store.getValue(legacy, "_RSA_SIGN_CERT"));
        assertEquals("UkFORE9N", store.getValue(legacy, "_RSA_SIGN_RANDOM"));
    }
}
