/*
 * Feeds each result parser a hand-built objectCache and checks the typed result it returns. flow
 * mimics a finished request: it puts the success code, the success message and the given pairs
 * into the static cache and sets a pending requestParams bundle. cleared then asserts that the
 * parser copied the code and message, emptied the cache and nulled requestParams. Every parse must
 * therefore follow a flow call. All parsers share this static state, which reset clears before
 * each test.
 */
package cn.org.bjca.signet.component.core.parse;

import static cn.org.bjca.signet.component.core.parse.BaseResultParser.objectCache;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import cn.org.bjca.signet.component.core.activity.SignetCoreApiActivity;
import cn.org.bjca.signet.component.core.bean.params.DeviceInfo;
import cn.org.bjca.signet.component.core.bean.params.EnterpriseResultInfo;
import cn.org.bjca.signet.component.core.bean.results.RegisterResult;
import cn.org.bjca.signet.component.core.bean.results.SignDataPinResult;
import cn.org.bjca.signet.component.core.bean.results.SignDataResult;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;

@RunWith(RobolectricTestRunner.class)
public class ResultParsersTest {

    @Before
    public void reset() {
        BaseResultParser.clearCache();
    }

    /** What a finished flow leaves: the success code, the job's keys and a pending request. */
    private static void flow(Object... keyValues) {
        SignetCoreApiActivity.requestParams = new Bundle();
        objectCache.put("ERR_CODE", "0x00000000");
        objectCache.put("ERR_MSG", "成功");
        // keyValues alternates key and value; an odd count throws ArrayIndexOutOfBoundsException
        // and a non-String key throws ClassCastException.
        for (int i = 0; i < keyValues.length; i += 2) {
            objectCache.put((String) keyValues[i], keyValues[i + 1]);
        }
    }

    private static <T extends SignetBaseResult> T cleared(T result) {
        assertEquals("0x00000000", result.getErrCode());
        assertEquals("成功", result.getErrMsg());
        assertTrue(objectCache.isEmpty());
        assertNull(SignetCoreApiActivity.requestParams);
        return result;
    }

    @Test
    public void eachParserTurnsTheCacheIntoItsResultAndClearsIt() {
        // The base parser and the static baseResult helper are checked only for the shared code,
        // message and cleanup.
        flow();
        cleared(SignetBaseParser.getInstance().parse());
        flow();
        cleared(BaseResultParser.baseResult());

        flow("USER_MSSPID", "m1", "USER_NAME", "张三", "USER_MOBILE", "13800000000");
        // USER_MSSPID, USER_NAME and USER_MOBILE map to the msspId, name and mobile getters, in
        // that order.
        RegisterResult register = cleared(RegisterParser.getInstance().parse());
        assertEquals(Arrays.asList("m1", "张三", "13800000000"),
                Arrays.asList(register.getMsspID(), register.getUserName(), register.getUserMobile()));
        flow("USER_MSSPID", "m2");
        assertEquals("m2", cleared(FindBackUserParser.getInstance().parse()).getMsspID());
        flow("LIVECHECK_BEST_FACE_IMAGE", "face");
        assertEquals("face", cleared(LiveCheckParser.getInstance().parse()).getBestFace());
        flow("USER_STATE_CODE", "0x8000100C");
        assertEquals("0x8000100C", cleared(UserStateParser.getInstance().parse()).getUserStateCode());
        flow("USER_SIGN_IMAGE", "img");
        assertEquals("img", cleared(SignImageParser.getInstance().parse()).getSignImageSrc());
        flow("ENTERPRISE_SEAL_IMAGE", "seal");
        assertEquals("seal", cleared(EnterpriseSealImgParser.getInstance().parse()).getEnterpriseImage());
        List<String> seals = Arrays.asList("s1");
        flow("ENTERPRISE_NAME", "BJCA", "ENTERPRISE_SEAL_LIST", seals);
        // assertSame shows that list and object entries are passed on as the same instance, not
        // copied.
        assertSame(seals, cleared(EnterpriseSealInfoParser.getInstance().parse()).getList());
        EnterpriseResultInfo total = new EnterpriseResultInfo();
        flow("ENTERPRISE_SEAL_TOTAL", total);
        assertSame(total, cleared(EnterpriseSealTotalParser.getInstance().parse()).getEnterPriseResultInfo());
        flow("DOCU_STATUS", "1", "DOCU_URL", "u", "SEAL_LOCATIONA", "l", "DOCU_SEAL_IMAGE", "i");
        assertEquals("u", cleared(DocuInfoParser.getInstance().parse()).getDocuURL());
        flow("USER_CERT", "c", "SIGN_DATA_LIST", seals, "SIGN_DATA_JOB_ID", "j");
        // Login results take the job id from SIGN_DATA_JOB_ID.
        assertEquals("j", cleared(LoginParser.getInstance().parse()).getSignDataJobId());

        DeviceInfo device = new DeviceInfo();
        device.setMobile("13812345678");
        flow("DEVICE_LIST", Arrays.asList(device));
        // The first device's mobile comes back masked: 13812345678 keeps its first three and last
        // four digits, giving 138****5678.
        assertEquals("138****5678", cleared(DeviceListParser.getInstance().parse()).getMobile());

        // signing results: offline (REQ_CODE 1051) or the online job
        flow("REQ_CODE", 1051, "OFFLINE_SIGNATURE", "sig", "OFFLINE_CERT", "cert");
        SignDataResult offline = cleared(SignDataParser.getInstance().parse());
        assertEquals("sig", offline.getOfflineSignResult().getSignatrue());
        // With 1050 the certificate comes from USER_CERT, not from the offline keys.
        flow("REQ_CODE", 1050, "USER_CERT", "c", "SIGN_DATA_JOB_ID", "j", "SIGN_DATA_LIST", seals);
        assertEquals("c", cleared(SignDataParser.getInstance().parse()).getCert());
        // SignDataPinParser returns the same offline data plus the PIN from USER_PIN, with
        // OFFLINE_CERT exposed as the sign certificate.
        flow("REQ_CODE", 1051, "OFFLINE_SIGNATURE", "sig", "OFFLINE_CERT", "cert", "USER_PIN", "123456");
        SignDataPinResult pin = cleared(SignDataPinParser.getInstance().parse());
        assertEquals("cert", pin.getOfflineSignResult().getSignCert());
        assertEquals("123456", pin.getPin());
    }
}
