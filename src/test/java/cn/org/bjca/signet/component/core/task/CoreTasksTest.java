/*
 * Runs the core tasks end to end against a SignServer started for each test. Each test starts a
 * task on a background thread, the task posts its outcome to a Handler on the main looper, and
 * await drains that looper until a message arrives. The Handler records each message's what
 * together with a copy of BaseResultParser.objectCache taken at delivery, so assertions see the
 * cache as it was when that result was reported. setUp and tearDown reset the static store
 * singletons and both parser caches, because these statics outlive a single test; setUp also
 * points SERV_URL and APP_ID at the fresh server.
 */
package cn.org.bjca.signet.component.core.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.org.bjca.signet.component.core.db.SecureStore;
import cn.org.bjca.signet.component.core.db.SignetDbHelper;
import cn.org.bjca.signet.component.core.parse.BaseResultParser;
import cn.org.bjca.signet.component.core.utils.SignetPrefs;
import cn.org.bjca.signet.component.core.utils.StringUtil;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import keystore.AndroidKeyStoreProvider;
import signserver.SignServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The core tasks, each on its own thread with a main-looper Handler, against the signing-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CoreTasksTest {
    /**
     * Expected USER_MSSPID after registering with the activation code used in register; it is also
     * the key prefix checked in SecureStore and the owner the server records for tokens and sign
     * jobs.
     */
    static final String ZHANG_SAN = "ce21e36cab3256f0d746befb76842d04b5f82035e84454018dda99f89a74bcfc";

    private SignServer server;
    private Activity activity;
    private Handler handler;
    /**
     * Parallel queues filled by the handler: entry i of whats and entry i of caches belong to the
     * same message, and await removes both heads together so they stay aligned.
     */
    private final List<Integer> whats = new ArrayList<Integer>();
    private final List<Map<String, Object>> caches = new ArrayList<Map<String, Object>>();

    /**
     * Clears the static "instance" field of SignetDbHelper and SecureStore by reflection, so the
     * next getInstance builds a new object for the current test's context. A SignetDbHelper is
     * closed before its field is cleared so its database handle is not left open. It is public and
     * static so other tests can reuse it.
     */
    public static void resetStore() throws Exception {
        for (Class<?> type : new Class<?>[]{SignetDbHelper.class, SecureStore.class}) {
            Field instanceField = type.getDeclaredField("instance");
            instanceField.setAccessible(true);
            if (instanceField.get(null) instanceof SignetDbHelper) {
                ((SignetDbHelper) instanceField.get(null)).close();
            }
            instanceField.set(null, null);
        }
    }

    @Before
    public void setUp() throws Exception {
        resetStore();
        BaseResultParser.objectCache.clear();
        BaseResultParser.stringCache.clear();
        server = SignServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SignetPrefs.setConfig(activity, "SERV_URL", server.baseUrl());
        SignetPrefs.setConfig(activity, "APP_ID", "APP-TEST");
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                whats.add(msg.what);
                // A copy is kept because objectCache is shared and changes after delivery, for
                // example when register clears it.
                caches.add(new HashMap<String, Object>(BaseResultParser.objectCache));
            }
        };
    }

    @After
    public void tearDown() {
        server.stop();
        BaseResultParser.objectCache.clear();
        BaseResultParser.stringCache.clear();
    }

    /**
     * Polls for up to 20 s. Each round runs everything queued on the main looper, then sleeps 10
     * ms so the worker thread can post. It fails if nothing arrived; otherwise it checks the
     * oldest message's what, with that message's cache in the failure text, and returns that
     * cache. Example: precheck with expected what 2111 passes only if the first message is 2111.
     */
    private Map<String, Object> await(int what) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (whats.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (whats.isEmpty()) {
            fail("no message, expected " + what);
        }
        assertEquals("message " + caches.get(0), what, (int) whats.remove(0));
        return caches.remove(0);
    }

    private void start(Runnable task) {
        new Thread(task).start();
    }

    /**
     * REQ_CODE is put into objectCache before the task starts; this is how each call selects the
     * request kind, 1003 for activation codes and 1012 for the ID-card bundle.
     */
    private Map<String, Object> precheck(int reqCode, Bundle bundle, int what) throws Exception {
        BaseResultParser.objectCache.put("REQ_CODE", reqCode);
        start(new PrecheckTask(activity, handler, bundle));
        return await(what);
    }

    /**
     * Wraps a code in the JSON envelope (version 2.0, operType ActiveUser) stored under
     * BUNDLE_KEY_ACTIVE_CODE.
     */
    private Bundle code(String code) {
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_KEY_ACTIVE_CODE", "{\"version\":\"2.0\",\"operType\":\"ActiveUser\",\"data\":\"" + code + "\"}");
        return bundle;
    }

    /** precheck + register with a valid activation code, as the core activity starts it */
    private void register() throws Exception {
        Map<String, Object> cache = precheck(1003, code("5c1f07a2"), 2114);
        assertEquals(ZHANG_SAN, cache.get("USER_MSSPID"));
        assertEquals("张三", cache.get("USER_NAME"));
        assertEquals("13800000001", cache.get("USER_MOBILE"));
        // Leaves only REQ_CODE 1003 in the cache, so the task that follows starts from a known
        // state.
        BaseResultParser.objectCache.clear();
        BaseResultParser.objectCache.put("REQ_CODE", 1003);
    }

    @Test
    public void registerWithActivationCode() throws Exception {
        register();
        SecureStore store = SecureStore.getInstance(activity);
        // server.tokens maps each issued token to its msspID, so this proves the stored _TOKEN was
        // issued for this user.
        assertEquals(ZHANG_SAN, server.tokens.get(store.getValue(ZHANG_SAN, "_TOKEN")));
        assertEquals("张三", store.getValue(ZHANG_SAN, "_USER_NAME"));
        assertEquals("13800000001", store.getValue(ZHANG_SAN, "_USER_PHONE"));
        assertEquals(ZHANG_SAN, SignetPrefs.getConfig(activity, "CURRENT_MSSP_ID"));
        assertEquals(server.appPolicy, SignetPrefs.getConfig(activity, "APP_POLICY"));

        // a code without operType registers a person
        Bundle plain = new Bundle();
        // The same envelope without operType still registers and yields a different msspID.
        plain.putString("BUNDLE_KEY_ACTIVE_CODE", "{\"version\":\"2.0\",\"data\":\"2ea006e9\"}");
        assertEquals("3cb747b77dc47bd7fe842d48ca350735b5399d81f2587961a7bece0772b97332",
                precheck(1003, plain, 2114).get("USER_MSSPID"));
    }

    @Test
    public void precheckErrors() throws Exception {
        Map<String, Object> cache = precheck(1003, code("00000000"), 2111);
        assertEquals("0x81100002", cache.get("ERR_CODE"));
        assertEquals("激活码无效: 00000000", cache.get("ERR_MSG"));

        Bundle user = new Bundle();
        user.putString("BUNDLE_KEY_USER_NAME", "王五");
        user.putString("BUNDLE_KEY_USER_CARDNUMBER", "110101197001010000");
        user.putString("BUNDLE_KEY_CARD_TYPE", "SF");
        // An ID-card bundle under REQ_CODE 1012 is expected to report 2025.
        precheck(1012, user, 2025);

        server.stop();
        cache = precheck(1003, code("5c1f07a2"), 2110);
        assertEquals("0x12200000", cache.get("ERR_CODE"));
        assertEquals("网络不可用，请检查网络设置", cache.get("ERR_MSG"));
        // Restarted so tearDown stops a running server.
        server = SignServer.start();
    }

    @Test
    public void challengeSignJob() throws Exception {
        register();
        start(new ReqSignIdTask(activity, handler));
        await(2118);
        // The sign job comes back as JSON in stringCache under TEMP_ADD_SIGN_RESULT. Its job id is
        // looked up on the server to check that the job belongs to the registered user and carries
        // the same signDataInfos.
        JsonObject job = JsonParser.parseString(BaseResultParser.stringCache.get("TEMP_ADD_SIGN_RESULT")).getAsJsonObject();
        String jobId = job.get("signDataJobID").getAsString();
        assertEquals(ZHANG_SAN, server.signJobs.get(jobId).get("msspID").getAsString());
        assertEquals(server.signJobs.get(jobId).get("signDataInfos"), job.get("signDataInfos"));

        // A token the server never issued makes the next request report 2110.
        SecureStore.getInstance(activity).setValue(ZHANG_SAN, "_TOKEN", "expired");
        start(new ReqSignIdTask(activity, handler));
        assertEquals("访问令牌无效", await(2110).get("ERR_MSG"));
    }

    @Test
    public void fingerprintPinEnrolment() throws Exception {
        // Installs the provider that KeyStore.getInstance("AndroidKeyStore") below relies on.
        AndroidKeyStoreProvider.install();
        register();
        BaseResultParser.objectCache.put("REQ_CODE", 1032);
        start(new FingerPinVerifyTask(activity, handler, ZHANG_SAN, "123456"));
        await(2022);
        SecureStore store = SecureStore.getInstance(activity);
        // The task stores a base64 IV under _FINGER_IV and base64 ciphertext under
        // _FINGER_ENC_RESULT, with the AES key under alias "mytestkey" plus the msspID. Decrypting
        // them with AES/CBC/PKCS7Padding must give back the PIN.
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.DECRYPT_MODE, (SecretKey) keyStore.getKey("mytestkey" + ZHANG_SAN, null),
                new IvParameterSpec(StringUtil.base64Decode(store.getValue(ZHANG_SAN, "_FINGER_IV"))));
        byte[] pin = cipher.doFinal(StringUtil.base64Decode(store.getValue(ZHANG_SAN, "_FINGER_ENC_RESULT")));
        assertEquals("123456", new String(pin));

        // A wrong PIN reports 2110 and leaves _FINGER_ENC_RESULT empty.
        start(new FingerPinVerifyTask(activity, handler, ZHANG_SAN, "000000"));
        assertEquals("口令错误", await(2110).get("ERR_MSG"));
        assertEquals("", store.getValue(ZHANG_SAN, "_FINGER_ENC_RESULT"));
    }

    @Test
    public void reactivateReachesServer() throws Exception {
        register();
        // ReActiveTask takes no handler, so the test joins its thread for up to 20 s. It then
        // checks the server side: exactly one request carrying appId, msspID and the device
        // osVersion, and no handler message.
        Thread thread = new Thread(new ReActiveTask(activity));
        thread.start();
        thread.join(20000);
        assertEquals(1, server.reactivations.size());
        JsonObject req = server.reactivations.get(0);
        assertEquals("APP-TEST", req.get("appId").getAsString());
        assertEquals(ZHANG_SAN, req.get("msspID").getAsString());
        assertNotNull(req.getAsJsonObject("deviceInfo").get("osVersion"));
        assertTrue(whats.isEmpty());
    }
}
