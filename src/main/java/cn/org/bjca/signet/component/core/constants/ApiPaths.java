/*
 * Holds the relative request paths the SDK sends to its server, grouped by feature, with most
 * under the m2/ prefix and a few under m/. Interface fields are implicitly public static final, so
 * these string literals are compile-time constants and get inlined into callers, who must be
 * recompiled after a value changes. offlineCacheDir is the exception: it calls
 * StringUtil.base64Encode, so it is computed when the interface initializes. It joins the first 4
 * and first 6 characters of the Base64 text of two fixed strings.
 */
package cn.org.bjca.signet.component.core.constants;

import cn.org.bjca.signet.component.core.utils.StringUtil;

/**
 * API 路径常量定义
 *
 * 路径值: m/* (旧版API) 或 m2/* (新版API)
 */
public interface ApiPaths {

    // ==================== 文件与配置相关 ====================

    String getAppConfigPath = "m2/getappconfig";

    String uploadFilePath = "m2/uploadfile";

    // ==================== 设备相关 ====================

    String getDeviceListPath = "m2/getdevicelist";

    String removeUserDevicePath = "m2/removeuserdevice";

    // ==================== 证书相关 ====================

    String reqCertPath = "m2/reqcert";

    /**
     * A plain "0" string, not a request path, even though it sits in the certificate group.
     */
    String zero = "0";

    // ==================== 登录与激活 ====================

    String userLoginPath = "m2/userlogin";

    /**
     * Uses the m/ prefix, like reactivePath, updatePersonalSealPath, getSignDataPath, signDataPath
     * and legacySignDataFinishPath. Every other path here uses m2/.
     */
    String reportBugPath = "m/reportbug";

    String precheckPath = "m2/precheck";

    String selfRegPath = "m2/selfreg";

    String regWithAuthCodePath = "m2/regwithauthcode";

    String activeDevicePath = "m2/activedevice";

    String checkPinPath = "m2/checkpin";

    String userActivePath = "m2/useractive";

    String updatePersonalSealPath = "m/updatepersonalseal";

    String getUserKeyStatePath = "m2/getuserkeystate";

    // ==================== 企业用户相关 ====================

    String regWithUserAccountPath = "m2/regwithuseraccount";

    String reactivePath = "m/reactive";

    String getEnterpriseSealPath = "m2/getenterpriseseal";

    String getEnterpriseSealImagePath = "m2/getenterprisesealimage";

    // ==================== 签名相关 ====================

    String reqChallengeSignPath = "m2/reqchallengesign";

    String getAppPolicyPath = "m2/getapppolicy";

    String reqLocalCertPath = "m2/reqlocalcert";

    String recordLocalSignDataPath = "m2/recordlocalsigndata";

    String signDocuInitPath = "m2/signdocuinit";

    String signDocuFinishPath = "m2/signdocufinish";

    String addSignDataJobPath = "m2/addsigndatajob";

    String getSignDataPath = "m/getsigndata";

    String signInitPath = "m2/signinit";

    String signDataPath = "m/signdata";

    String signDataFinishPath = "m2/signdatafinish";

    /**
     * Same endpoint name as signDataFinishPath but under m/, so the two resolve to different
     * paths.
     */
    String legacySignDataFinishPath = "m/signdatafinish";

    String getSignLocationPath = "m2/getsignlocation";

    // ==================== 脱机签名缓存目录 ======================

    String offlineCacheDir = "/" + StringUtil.base64Encode("BJCA".getBytes()).substring(0, 4) +
            "/" + StringUtil.base64Encode("offlineSignCache".getBytes()).substring(0, 6);

    // ==================== 上传相关 ====================
    String uploadIdCardImagePath = "m2/uploadidcardimage";

    String uploadLiveImagePath  = "m2/uploadliveimage";
}
