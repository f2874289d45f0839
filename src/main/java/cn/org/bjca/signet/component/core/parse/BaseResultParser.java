/*
 * Holds the static caches that the UI flow fills with result values, plus the teardown that every
 * parser in this package runs after reading them. Each subclass parser copies entries from
 * objectCache into its own result bean, mostly through String.valueOf, and then calls clearCache.
 * clearCache empties the caches, resets the request state held on SignetCoreApiActivity and closes
 * the keyboard and popups. The caches are static fields of this base class, so every parser and
 * caller shares one state. A result must therefore be parsed before the next flow writes into
 * objectCache.
 */
package cn.org.bjca.signet.component.core.parse;

import cn.org.bjca.signet.component.core.activity.SignetCoreApiActivity;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.component.core.utils.PopupHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * @Descrpition 页面处理结果解析基类
 */

public class BaseResultParser {

    /**
     * Keys prefixed TEMP_ name intermediate values. The two file names start with a slash so they
     * can be appended directly to a directory path.
     */
    private static String bestFacePathKey = "TEMP_BESTFACE_PATH";
    private static String ocrConfigKey = "TEMP_OCR_CONFIG";
    private static String ocrCurrentTimeKey = "TEMP_OCR_CURRENT_TIME";
    private static String idPosPicFieldKey = "TEMP_ID_POSPIC_FIELD";
    private static String idNegPicFieldKey = "TEMP_ID_NEGPIC_FIELD";
    private static String idCardInfoSideFileName = "/TEMP_USER_IDCARD_INFOSIDE.jpg";
    private static String idCardFlagSideFileName = "/TEMP_USER_IDCARD_FLAGSIDE.jpg";

    //result
    private static String userCertKey = "USER_CERT";
    /**
     * The parsers in this package read objectCache with literal strings equal to these private
     * keys, so changing a value here means changing those literals too.
     */
    private static String signDataListKey = "SIGN_DATA_LIST";
    private static String signDataJobIdKey = "SIGN_DATA_JOB_ID";

    private static String offlineCertKey = "OFFLINE_CERT";
    private static String offlineSignatureKey = "OFFLINE_SIGNATURE";

    private static String enterpriseSealImageKey = "ENTERPRISE_SEAL_IMAGE";
    private static String enterpriseNameKey="ENTERPRISE_NAME";
    private static String enterpriseSealListKey="ENTERPRISE_SEAL_LIST";
    private static String enterpriseSealTotalKey="ENTERPRISE_SEAL_TOTAL";

    private static String docuStatusKey="DOCU_STATUS";
    private static String docuUrlKey="DOCU_URL";
    private static String sealLocationKey="SEAL_LOCATIONA";
    private static String docuSealImageKey="DOCU_SEAL_IMAGE";


    private static String liveCheckBestFaceImageKey = "LIVECHECK_BEST_FACE_IMAGE";

    private static String deviceListKey = "DEVICE_LIST";

    private static String userPinKey = "USER_PIN";

    private static String userStateCodeKey = "USER_STATE_CODE";

    //base
    private static String reqCodeKey = "REQ_CODE";
    private static String errCodeKey = "ERR_CODE";
    private static String errMsgKey = "ERR_MSG";

    //普通
    private static String userMsspIdKey = "USER_MSSPID";
    private static String userNameKey = "USER_NAME";
    private static String userMobileKey = "USER_MOBILE";

    private static String userIdCardNumberKey = "USER_ID_CARD_NUMBER";
    private static String userIdCardTypeKey = "USER_ID_CARD_TYPE";
    private static String userSignImageKey = "USER_SIGN_IMAGE";
    //id card info result
    private static String userSexKey = "USER_SEX";
    private static String userFolkKey = "USER_FOLK";
    private static String userBirthdayKey = "USER_BIRTHDAY";
    private static String userAddressKey = "USER_ADDRESS";
    private static String userIdCardIssueKey = "USER_ID_CARD_ISSUE";
    private static String userIdCardPeriodKey = "USER_ID_CARD_PERIOD";

    private static String userIdCardHeadImgKey = "USER_ID_CARD_HEAD_IMGBASE64";
    private static String userIdCardInfoSideImgKey = "USER_ID_CARD_INFOSIDE_IMGBASE64";
    private static String userIdCardFlagSideImgKey = "USER_ID_CARD_FLAGSIDE_IMGBASE64";

    private static String precheckResultKey = "TEMP_PRECHECK_RESULT";
    private static String signInitResultKey = "TEMP_SIGNINIT_RESULT";
    private static String addSignResultKey = "TEMP_ADD_SIGN_RESULT";
    private static String signDocInitResultKey = "TEMP_SIGNDOC_INIT_RESULT";
    private static String docuIdKey = "TEMP_DOCU_ID";

    /**
     * volatile only makes a newly assigned map visible across threads; reads and writes inside the
     * HashMap itself get no thread safety from it.
     */
    public static volatile Map<String, String> stringCache = new HashMap<String, String>();

    public static volatile Map<String, Object> objectCache = new HashMap<String, Object>();

    /**
     * Unlike the other two maps, textCache is not emptied by clearCache, so its entries outlive a
     * single result.
     */
    public static volatile Map<String, String> textCache = new HashMap<String, String>();

    public static final SignetBaseResult baseResult(){
        SignetBaseResult result = new SignetBaseResult();
        // A missing key yields the four-character text "null", because String.valueOf(Object) maps
        // null that way; for example, an absent ERR_MSG gives errMsg "null".
        result.setErrCode(String.valueOf(objectCache.get(errCodeKey)));
        result.setErrMsg(String.valueOf(objectCache.get(errMsgKey)));
        // Clearing must come after the reads, since objectCache is empty afterwards.
        clearCache();
        return result;
    }

    /**
     * Resets everything tied to one request: the activity's static request parameters and
     * callback, both caches, the keyboard and both popups.
     */
    public static final void clearCache() {
        SignetCoreApiActivity.requestParams = null;
        SignetCoreApiActivity.resultCallback = null;
        stringCache.clear();
        objectCache.clear();
        PopupHelper.dismissKeyboard();
        PopupHelper.dismissMainPopup();
        PopupHelper.dismissConfirmPopup();
    }
}
