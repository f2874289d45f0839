/*
 * Drives the SDK's request flows end to end under Robolectric. Each test points the SDK's config
 * at a freshly started SignServer and hands a callback to SignetCoreApi.useCoreFunc. It then pumps
 * the main looper, launching each SignetCoreApiActivity intent the SDK fires, until the callback
 * has stored a result or the PIN keypad popup shows. typePin clicks digits on that keypad and
 * waits again for the result. Results come back only through the shared result field that each
 * anonymous callback writes, so run clears it first. Issued certificates are then read back from
 * SecureStore and parsed to check their algorithms and contents.
 */
package cn.org.bjca.signet.component.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.EnumSet;
import java.util.concurrent.TimeUnit;

import cn.org.bjca.signet.component.R;
import cn.org.bjca.signet.component.core.bean.results.AnalyzeCertResult;
import cn.org.bjca.signet.component.core.bean.results.FindBackUserResult;
import cn.org.bjca.signet.component.core.bean.results.GetCertResult;
import cn.org.bjca.signet.component.core.bean.results.GetUserListResult;
import cn.org.bjca.signet.component.core.bean.results.RegisterResult;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.component.core.bean.results.UserStateResult;
import cn.org.bjca.signet.component.core.callback.CheckStateCallBack;
import cn.org.bjca.signet.component.core.callback.FindBackUserCallBack;
import cn.org.bjca.signet.component.core.callback.RegisterCallBack;
import cn.org.bjca.signet.component.core.callback.SignetBaseCallBack;
import cn.org.bjca.signet.component.core.constants.ApiPaths;
import cn.org.bjca.signet.component.core.db.SecureStore;
import cn.org.bjca.signet.component.core.demo.TestLifeTimeApiActivity;
import cn.org.bjca.signet.component.core.enums.CertType;
import cn.org.bjca.signet.component.core.enums.IdCardType;
import cn.org.bjca.signet.component.core.enums.RegisterType;
import cn.org.bjca.signet.component.core.parse.BaseResultParser;
import cn.org.bjca.signet.component.core.task.CoreTasksTest;
import cn.org.bjca.signet.component.core.utils.PopupHelper;
import cn.org.bjca.signet.component.core.utils.SignetPrefs;
import cn.org.bjca.signet.component.core.utils.StringUtil;
import signserver.SignServer;

/** The core request flows through SignetCoreApi and SignetCoreApiActivity against the signing-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignetCoreApiActivityTest {
    /**
     * The msspIds the flows are expected to report: typed activation code 5c1f07a2 and the
     * personal find-back give ZHANG_SAN, while the demo registration and the enterprise find-back
     * give WO_E.
     */
    static final String ZHANG_SAN = "ce21e36cab3256f0d746befb76842d04b5f82035e84454018dda99f89a74bcfc";
    static final String WO_E = "3cb747b77dc47bd7fe842d48ca350735b5399d81f2587961a7bece0772b97332";

    /**
     * Per-test state shared with the callbacks: server is started in setUp and stopped in
     * tearDown, result holds the last result a callback stored, calls counts register callbacks so
     * a second result can be detected, and core is the latest launched SignetCoreApiActivity.
     */
    SignServer server;
    Application app;
    SignetBaseResult result;
    int calls;
    Activity core;

    @Before
    public void setUp() throws Exception {
        // These statics outlive a single test in one JVM, so the store, the parser cache and
        // workThread are reset before the server starts, keeping one test's state out of the next.
        CoreTasksTest.resetStore();
        BaseResultParser.clearCache();
        SignetCoreApiActivity.workThread = null;
        server = SignServer.start();
        app = RuntimeEnvironment.getApplication();
        // The permission, base URL and app id are in place before any flow reads them; APP_ID also
        // names the offline cache directory checked in the offline test.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SignetPrefs.setConfig(app, "SERV_URL", server.baseUrl());
        SignetPrefs.setConfig(app, "APP_ID", "APP-TEST");
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing the cache here too keeps keys left by a timed-out flow out of the next test.
        BaseResultParser.clearCache();
    }

    /** runs the main looper (and the activities the SDK starts) until the condition holds */
    void await(String what, Condition condition) throws Exception {
        // A sixty-second budget; each pass launches at most one pending intent, advances looper
        // time by 10 ms and sleeps 10 ms of real time so the SDK's background work can post back.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                // Any other activity started by the SDK fails the test, since only the core screen
                // is expected.
                assertEquals(SignetCoreApiActivity.class.getName(), next.getComponent().getClassName());
                // core is replaced by each newly launched instance, so after a flow it is the
                // latest core screen, which the back-press case relies on.
                core = Robolectric.buildActivity(SignetCoreApiActivity.class, next).setup().get();
            }
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    interface Condition {
        boolean holds();
    }

    <T extends SignetBaseResult> T run(SignetBaseCallBack callBack) throws Exception {
        // Cleared first so a result from an earlier flow cannot satisfy awaitResult at once.
        result = null;
        SignetCoreApi.useCoreFunc(callBack);
        return awaitResult();
    }

    @SuppressWarnings("unchecked")
    <T extends SignetBaseResult> T awaitResult() throws Exception {
        await("result", new Condition() {
            public boolean holds() {
                // Also stops when the keypad is up; result is then still null, which is why tests
                // assert that run returns null before typing the PIN.
                return result != null || keypad() != null;
            }
        });
        // Unchecked cast: if the caller's expected type does not match the callback's result
        // class, the assignment at the call site throws ClassCastException.
        return (T) result;
    }

    static PopupWindow keypad() {
        // Reads the SDK's static keyboardPopup; a popup that exists but is dismissed counts as
        // absent.
        PopupWindow popup = PopupHelper.keyboardPopup;
        return popup != null && popup.isShowing() ? popup : null;
    }

    static View find(View view, String text) {
        // Depth-first search for the first shown TextView whose text equals the given string;
        // buttons match too, since they are TextViews. Returns null when nothing matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** types the PIN on the keypad and waits for the flow's result */
    <T extends SignetBaseResult> T typePin(String pin) throws Exception {
        // Each digit key is found by its label, so a missing key makes find return null and
        // performClick throw NullPointerException.
        assertNotNull("keypad shown", keypad());
        View pad = keypad().getContentView();
        for (char digit : pin.toCharArray()) {
            find(pad, String.valueOf(digit)).performClick();
        }
        // A fixed 200 ms of looper time lets work posted by the clicks run before polling for the
        // result starts.
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        return awaitResult();
    }

    RegisterCallBack register(String code, String operType) {
        // The request JSON is built by plain concatenation, so code and operType must not contain
        // quotes; every result also increments calls.
        return new RegisterCallBack(app, "{\"version\":\"2.0\",\"operType\":\"" + operType + "\",\"data\":\"" + code + "\"}",
                RegisterType.COORDINATE) {
            @Override
            public void onRegisterResult(RegisterResult registerResult) {
                result = registerResult;
                calls++;
            }
        };
    }

    static X509Certificate cert(String column, String msspId) throws Exception {
        // Certificates are stored as base64 in SecureStore columns; an empty or unset column fails
        // with the column name as the message.
        String b64 = SecureStore.getInstance(RuntimeEnvironment.getApplication()).getValue(msspId, column);
        assertFalse(column, StringUtil.isNullOrEmpty(b64));
        return cert(b64);
    }

    static X509Certificate cert(String b64) throws Exception {
        // Asks for the provider named MSSP rather than the platform default; getInstance throws
        // NoSuchProviderException when no such provider is registered.
        return (X509Certificate) CertificateFactory.getInstance("X.509", "MSSP")
                .generateCertificate(new ByteArrayInputStream(StringUtil.base64Decode(b64)));
    }

    static void assertOk(SignetBaseResult checked) {
        // Success is code 0x00000000; the SDK's message is used as the assertion text, so a
        // failure shows its reason.
        assertEquals(checked.getErrMsg(), "0x00000000", checked.getErrCode());
    }

    @Test
    public void registerWithTypedCodeIssuesTheRsaAndSm2CertificatesOfThePolicy() throws Exception {
        // Null because the keypad came up before any result.
        assertNull(run(register("5c1f07a2", "ActiveUser")));
        RegisterResult registered = typePin("123456");
        assertOk(registered);
        assertEquals(ZHANG_SAN, registered.getMsspID());
        assertEquals("张三", registered.getUserName());
        assertEquals("13800000001", registered.getUserMobile());
        // the server's policy: RSA SIGN and SM2 AUTH; each certificate carries the key the server issued it for
        X509Certificate rsa = cert("_RSA_SIGN_CERT", ZHANG_SAN);
        X509Certificate sm2 = cert("_SM2_AUTH_CERT", ZHANG_SAN);
        assertEquals("RSA", rsa.getPublicKey().getAlgorithm());
        assertTrue(sm2.getSigAlgName(), sm2.getSigAlgName().toUpperCase().contains("SM2"));
        // The stored RSA certificate must equal, byte for byte, the one the server recorded under
        // policy id "1".
        assertEquals(server.users.get(ZHANG_SAN).certs.get("1"), StringUtil.base64Encode(rsa.getEncoded()));
        assertTrue(rsa.getSubjectDN().getName().contains("张三"));
        // No SM2 signing certificate is stored under this policy; getValue returns an empty
        // string, not null, for an unset column.
        assertTrue(SecureStore.getInstance(app).getValue(ZHANG_SAN, "_SM2_SIGN_CERT").isEmpty());
    }

    @Test
    public void demoRegisterButtonWithNoPinPolicyConfirmsAndLogsTheUser() throws Exception {
        // One SM2 SIGN policy with NO_PIN; under it the test expects a confirmation popup instead
        // of the keypad.
        server.appPolicy = "{\"certPolicys\":[{\"id\":\"9\",\"algoPolicy\":\"SM2\",\"signType\":\"SIGN\",\"usePINPolicy\":\"NO_PIN\"}]}";
        TestLifeTimeApiActivity demo = Robolectric.buildActivity(TestLifeTimeApiActivity.class).setup().get();
        demo.findViewById(R.id.btn_api_register).performClick();
        await("confirm prompt", new Condition() {
            public boolean holds() {
                PopupWindow popup = shadowOf(app).getLatestPopupWindow();
                // Polls the newest popup until it shows a visible 确认 button, which is then
                // clicked.
                return popup != null && popup.isShowing() && find(popup.getContentView(), "确认") != null;
            }
        });
        find(shadowOf(app).getLatestPopupWindow().getContentView(), "确认").performClick();
        await("log", new Condition() {
            public boolean holds() {
                return !ShadowLog.getLogsForTag("TestLifeTimeApiActivity").isEmpty();
            }
        });
        // The demo activity's first log line under its own tag must be the new msspId.
        assertEquals(WO_E, ShadowLog.getLogsForTag("TestLifeTimeApiActivity").get(0).msg);
        // Called only for its check that the SM2 signing column is non-empty.
        cert("_SM2_SIGN_CERT", WO_E);
    }

    @Test
    public void wrongCodeAndClosingTheKeypadEndTheRequest() throws Exception {
        // An invalid code fails before the keypad appears, so run itself returns the error result.
        RegisterResult registered = run(register("00000000", "ActiveUser"));
        assertEquals("0x81100002", registered.getErrCode());
        assertEquals("激活码无效: 00000000", registered.getErrMsg());

        run(register("5c1f07a2", "ActiveUser"));
        // Clicking this keypad view must end the flow with the cancel code and leave the parser
        // cache empty.
        keypad().getContentView().findViewById(537067527).performClick();
        registered = awaitResult();
        assertEquals("0x11000001", registered.getErrCode());
        assertEquals("用户取消操作", registered.getErrMsg());
        assertTrue(BaseResultParser.objectCache.isEmpty());

        // back on the core screen while the keypad is up is a cancel too; the keypad's own
        // dismissal (2115) that the parser's cleanup causes after that is not a second result
        run(register("7d3b9e14", "ActiveUser"));
        // calls is zeroed once the keypad is up, so only results caused by the back press are
        // counted; exactly one is expected.
        calls = 0;
        core.onBackPressed();
        // Half a second of looper time lets the keypad's dismissal run before counting.
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        assertEquals(1, calls);
        assertEquals("0x11000001", result.getErrCode());
        assertTrue(core.isFinishing());
        assertNull(keypad());
    }

    FindBackUserCallBack findBack(String name, String card, String tax) {
        // A null tax number picks the personal constructor with ID type SF; otherwise the
        // enterprise constructor takes the tax number.
        return tax == null ? new FindBackUserCallBack(app, name, card, IdCardType.SF) {
            @Override
            public void onFindBackResult(FindBackUserResult findBackResult) {
                result = findBackResult;
            }
        } : new FindBackUserCallBack(app, name, card, tax) {
            @Override
            public void onFindBackResult(FindBackUserResult findBackResult) {
                result = findBackResult;
            }
        };
    }

    @Test
    public void findBackPersonalAndEnterpriseUsers() throws Exception {
        // Personal find-back asks for a PIN and restores the RSA certificate; an unknown person
        // gets an error with no keypad; the enterprise case succeeds only when the tax number
        // matches.
        run(findBack("张三", "110101199001010000", null));
        FindBackUserResult found = typePin("123456");
        assertOk(found);
        assertEquals(ZHANG_SAN, found.getMsspID());
        cert("_RSA_SIGN_CERT", ZHANG_SAN);

        found = run(findBack("王五", "110101197001010000", null));
        assertEquals("用户不存在或已注销", found.getErrMsg());
        assertEquals("0x80001003", found.getErrCode());

        run(findBack("我饿", "110101198001010000", "20938"));
        found = typePin("111111");
        assertOk(found);
        assertEquals(WO_E, found.getMsspID());

        found = run(findBack("我饿", "110101198001010000", "11111"));
        assertEquals("0x81200001", found.getErrCode());
        assertEquals("企业税号不符: 11111", found.getErrMsg());
    }

    CheckStateCallBack checkState(String msspId) {
        return new CheckStateCallBack(app, msspId) {
            @Override
            public void onCheckKeyStateResult(UserStateResult stateResult) {
                result = stateResult;
            }
        };
    }

    /**
     * The constructor taking the msspId first drives the offline certificate request for an
     * already registered user.
     */
    RegisterCallBack offline(String msspId) {
        return new RegisterCallBack(msspId, app) {
            @Override
            public void onRegisterResult(RegisterResult registerResult) {
                result = registerResult;
            }
        };
    }

    @Test
    public void keyStateAndOfflineCertificatesOfARegisteredUser() throws Exception {
        // Before registration, the query completes with 0x8000100C as the state code; after
        // registration the state code is 0x00000000.
        UserStateResult state = run(checkState(ZHANG_SAN));
        assertEquals("0x8000100C", state.getUserStateCode());
        run(register("5c1f07a2", "ActiveUser"));
        typePin("123456");
        state = run(checkState(ZHANG_SAN));
        assertOk(state);
        assertEquals("0x00000000", state.getUserStateCode());
        state = run(checkState("unknown"));
        assertEquals("用户不存在或已注销", state.getErrMsg());

        run(offline(ZHANG_SAN));
        RegisterResult registered = typePin("123456");
        assertOk(registered);
        assertEquals(ZHANG_SAN, registered.getMsspID());
        // The offline request stores its own RSA and SM2 columns and a non-empty random value, and
        // creates a cache directory named by APP_ID and the first nine characters of the msspId.
        assertEquals("RSA", cert("_RSA_OFFLINE_SIGN_CERT", ZHANG_SAN).getPublicKey().getAlgorithm());
        cert("_SM2_OFFLINE_AUTH_CERT", ZHANG_SAN);
        assertFalse(SecureStore.getInstance(app).getValue(ZHANG_SAN, "_RSA_OFFLINE_SIGN_RANDOM").isEmpty());
        assertTrue(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + ApiPaths.offlineCacheDir
                + "/APP-TEST/" + ZHANG_SAN.substring(0, 9)).isDirectory());

        // WO_E is never registered in this test's fresh store, so its offline request fails after
        // the PIN; a wrong PIN for ZHANG_SAN fails with the password error.
        run(offline(WO_E));
        registered = typePin("111111");
        assertEquals("用户不存在或已注销", registered.getErrMsg());
        run(offline(ZHANG_SAN));
        registered = typePin("654321");
        assertEquals("口令错误", registered.getErrMsg());
    }

    @Test
    public void toolApiListsReadsAnalysesAndClearsCertificates() throws Exception {
        run(register("5c1f07a2", "ActiveUser"));
        typePin("123456");
        run(register("7d3b9e14", "ActiveUser"));
        typePin("246810");
        // Two registrations give two local users, keyed by msspId, with the user name as the
        // value.
        GetUserListResult list = SignetToolApi.getUserList(app);
        assertOk(list);
        assertEquals(2, list.getUserListMap().size());
        assertEquals("张三", list.getUserListMap().get(ZHANG_SAN));
        assertTrue(list.getUserListMap().containsValue("李四"));

        GetCertResult certs = SignetToolApi.getUserCert(app, ZHANG_SAN, CertType.ALL_CERT);
        assertOk(certs);
        // ALL_CERT returns exactly the policy's two certificates; asking for one type returns a
        // single-entry map with the same base64.
        assertEquals(EnumSet.of(CertType.RSA_SIGN_CERT, CertType.SM2_LOGIN_CERT), certs.getUserCertMap().keySet());
        String rsa = certs.getUserCertMap().get(CertType.RSA_SIGN_CERT);
        assertEquals(Collections.singletonMap(CertType.RSA_SIGN_CERT, rsa),
                SignetToolApi.getUserCert(app, ZHANG_SAN, CertType.RSA_SIGN_CERT).getUserCertMap());
        for (String b64 : certs.getUserCertMap().values()) {
            AnalyzeCertResult analysis = SignetToolApi.analyzeCert(b64);
            assertOk(analysis);
            X509Certificate x509 = cert(b64);
            // analyzeCert's map must agree with the JDK's own parse: serial as lowercase hex and
            // notAfter as epoch milliseconds.
            assertTrue(analysis.getInfoMap().get("subject").contains("张三"));
            assertEquals(x509.getIssuerDN().getName(), analysis.getInfoMap().get("issuer"));
            assertEquals(x509.getSerialNumber().toString(16), analysis.getInfoMap().get("serialNumber"));
            assertEquals(String.valueOf(x509.getNotAfter().getTime()), analysis.getInfoMap().get("notAfter"));
        }
        // An input that does not parse as a certificate and an empty input give different errors.
        assertEquals("0x12200001", SignetToolApi.analyzeCert("bm90IGEgY2VydA==").getErrCode());
        assertEquals("参数不能为空", SignetToolApi.analyzeCert("").getErrMsg());
        assertEquals("用户不存在或已注销", SignetToolApi.getUserCert(app, "nobody", CertType.ALL_CERT).getErrMsg());

        // Clearing one type leaves the other. Clearing all leaves an empty map with the 本地无证书
        // message, and an unknown user is rejected.
        assertOk(SignetToolApi.clearCert(app, ZHANG_SAN, CertType.RSA_SIGN_CERT));
        assertEquals(EnumSet.of(CertType.SM2_LOGIN_CERT),
                SignetToolApi.getUserCert(app, ZHANG_SAN, CertType.ALL_CERT).getUserCertMap().keySet());
        assertOk(SignetToolApi.clearCert(app, ZHANG_SAN, CertType.ALL_CERT));
        certs = SignetToolApi.getUserCert(app, ZHANG_SAN, CertType.ALL_CERT);
        assertEquals("本地无证书", certs.getErrMsg());
        assertTrue(certs.getUserCertMap().isEmpty());
        assertEquals("用户不存在或已注销", SignetToolApi.clearCert(app, "nobody", CertType.ALL_CERT).getErrMsg());
    }
}
