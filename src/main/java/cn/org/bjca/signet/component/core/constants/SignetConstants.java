package cn.org.bjca.signet.component.core.constants;

/**
 * SDK 全局常量定义。
 */
public interface SignetConstants {

    // ======================== BUNDLE / IPC KEY 常量 ========================

    /** 脱机签名待签名文本的 Bundle key */
    String offlineSignTextKey = "BUNDLE_KEY_OFFLINE_SIGN_TEXT";

    /** 图片 ID 的 Bundle key */
    String imageIdKey = "BUNDLE_KEY_IMAGEID";

    /** 设备 ID 的 Bundle key */
    String deviceIdKey = "BUNDLE_KEY_DEVICE_ID";

    /** PIN 码的 Bundle key */
    String pinKey = "BUNDLE_KEY_PIN";

    /** 活体动作编号的 Bundle key */
    String livenessActionNumberKey = "BUNDLE_KEY_LIVEACTION_NUMBER";

    /** 生成证书 PIN 码的 Bundle key */
    String genCertPinKey = "BUNDLE_KEY_GEN_CERT_PIN";

    /** 激活码的 Bundle key */
    String activeCodeKey = "BUNDLE_KEY_ACTIVE_CODE";

    /** 请求码的 Bundle key */
    String reqCodeKey = "BUNDLE_KEY_REQ_CODE";

    /** 用户姓名的 Bundle key */
    String userNameKey = "BUNDLE_KEY_USER_NAME";

    /** 用户证件号的 Bundle key */
    String userCardNumberKey = "BUNDLE_KEY_USER_CARDNUMBER";

    /** 证件类型的 Bundle key */
    String cardTypeKey = "BUNDLE_KEY_CARD_TYPE";

    /** 企业机构的 Bundle key */
    String enterOrgKey = "BUNDLE_KEY_ENTER_ORG";

    /** 找回标识的 Bundle key */
    String findbackBySignetKey = "BUNDLE_KEY_FINDBACK_BY_SIGNET";

    /** MSSP ID 的 Bundle key */
    String msspIdKey = "BUNDLE_KEY_MSSP_ID";

    /** 签名 ID 的 Bundle key */
    String signIdKey = "BUNDLE_KEY_SIGN_ID";

    /** 匿名 ID 的 Bundle key */
    String anonymousIdKey = "BUNDLE_KEY_ANONYMOUS_ID";

    /** 匿名授权码的 Bundle key */
    String anonymousAuthCodeKey = "BUNDLE_KEY_ANONYMOUS_AUTHCODE";

    /** 添加签名算法的 Bundle key */
    String addSignAlgoKey = "BUNDLE_KEY_ADD_SIGN_ALGO";

    /** 添加签名数据类型的 Bundle key */
    String addSignDataTypeKey = "BUNDLE_KEY_ADD_SIGN_DATATYPE";

    /** 添加签名类型的 Bundle key */
    String addSignTypeKey = "BUNDLE_KEY_ADD_SIGN_TYPE";

    /** 添加备注的 Bundle key */
    String addMemoKey = "BUNDLE_KEY_ADD_MEMO";

    /** 文档 ID 的 Bundle key */
    String docuIdKey = "BUNDLE_KEY_DOCU_ID";

    /** 文档图片的 Bundle key */
    String docuImageKey = "BUNDLE_KEY_DOCU_IMAGE";

    /** 身份证正面图片字段的 Bundle key */
    String idCardPosPicFieldKey = "BUNDLE_KEY_IDCARD_POSPIC_FIELD";

    /** 身份证反面图片字段的 Bundle key */
    String idCardNegPicFieldKey = "BUNDLE_KEY_IDCARD_NEGPIC_FIELD";

    /** 用户手机号的 Bundle key */
    String userMobileKey = "BUNDLE_KEY_USER_MOBILE";

    // ======================== 证书策略常量 ========================

    /** 证书策略项数量的 key */
    String certPolicyCountKey = "CERT_POLICY_COUNT";

    /** 证书策略的 key */
    String certPolicyKey = "CERT_POLICY";

    /** 需要 PIN 码验证 */
    String usePin = "USE_PIN";

    /** 免 PIN 码验证 */
    String noPin = "NO_PIN";

    // ======================== 算法常量 ========================

    /** RSA 签名算法 */
    String rsaAlgorithm = "RSA";

    /** SM2 国密签名算法 */
    String sm2Algorithm = "SM2";

    // ======================== 密钥类型常量 ========================

    /** 签名密钥类型 */
    String signType = "SIGN";

    /** 认证密钥类型 */
    String authType = "AUTH";

    /** 协同签名密钥类型 */
    String coordinationType = "COORDINATION";

    /** 软证书密钥类型 */
    String softCertType = "SOFT_CERT";

    /** 授权密钥类型 */
    String authorizeType = "AUTHORIZE";

    /** 离线签名 RSA 证书类型 */
    String certOfflineSignRsa = "CERT_OFFLINE_SIGN_RSA";

    /** 离线登录 RSA 证书类型 */
    String certOfflineLoginRsa = "CERT_OFFLINE_LOGIN_RSA";

    /** 离线签名 SM2 证书类型 */
    String certOfflineSignSm2 = "CERT_OFFLINE_SIGN_SM2";

    /** 离线登录 SM2 证书类型 */
    String certOfflineLoginSm2 = "CERT_OFFLINE_LOGIN_SM2";

    // ======================== 签名/哈希算法类型常量 ========================

    /** SHA1 哈希算法标识 */
    String sha1Algorithm = "SHA1";

    /** SHA256 哈希算法标识 */
    String sha256Algorithm = "SHA256";

    /** SM3 哈希算法标识 */
    String sm3Algorithm = "SM3";

    /** 文本类型标识 */
    String textType = "TEXT";

    /** 哈希类型标识 */
    String hashType = "HASH";

    // ======================== 错误码常量 ========================

    String errorCode8000300A = "0x8000300A";

    /**
     * Error codes here are kept as text: "0x" plus eight upper-case hex digits. String.equals is
     * case-sensitive, so a reply carrying "0x8000402c" would not equal errorCode8000402C.
     */
    String errorCode80004004 = "0x80004004";

    String errorCode8000402C = "0x8000402C";

    String errorCode80001009 = "0x80001009";

    String errorCode14200004 = "0x14200004";

    String errorCode14200007 = "0x14200007";

    /** 提示语 : 成功 */
    String successMessage = "成功";

    /** 提示语 : 参数不能为空 */
    String paramEmptyMessage = "参数不能为空";

    /** 提示语 : 用户取消操作 */
    String userCancelMessage = "用户取消操作";

    /** 提示语 : 网络不可用，请检查网络设置 */
    String networkUnavailableMessage = "网络不可用，请检查网络设置";

    /** 提示语 : 预验证信息失败 */
    String preVerifyFailedMessage = "预验证信息失败";

    /** 提示语 : 异常: */
    String exceptionPrefix = "异常:";

    /** 提示语 : 参数异常 */
    String paramExceptionMessage = "参数异常";

    /** 提示语 : 用户不存在或已注销 */
    String userNotExistMessage = "用户不存在或已注销";

    /** 提示语 : 用户未激活 */
    String userInactiveMessage = "用户未激活";

    /** 提示语 : 用户被冻结 */
    String userFrozenMessage = "用户被冻结";

    /** 提示语 : 用户设备证书已注销 */
    String deviceCertRevokedMessage = "用户设备证书已注销";

    /** 提示语 : 短信验证码错误 */
    String smsCodeErrorMessage = "短信验证码错误";

    /** 提示语 : 本地无证书 */
    String noLocalCertMessage = "本地无证书";

    /** 提示语 : 设备不支持指纹 */
    String deviceNoFingerprintSupportMessage = "设备不支持指纹";

    /** 提示语 : 设备内无指纹 */
    String deviceNoFingerprintMessage = "设备内无指纹";

    // ======================== 状态码常量 ========================

    int invalidValue = -1;

    /**
     * Plain int constant, so it can serve as a switch case label. The name repeats the value, so
     * changing the number without renaming leaves a misleading name.
     */
    int code2001 = 2001;

    int code2002 = 2002;

    /**
     * Two-letter codes compared as strings; "HK" and "hk" are different values.
     */
    String codeHk = "HK";

    String codeHz = "HZ";

    /** 清除数据标识 */
    String clearDataAction = "CLEAR_DATA";

    // ======================== 反射类名与方法名常量 ========================

    /** SignetSealApi 类全限定名（印章模块） */
    String sealApiClassName = "cn.org.bjca.signet.component.seal.activity.SignetSealApi";

    /** 印章功能调用方法名 */
    String sealFuncInvokeMethod = "useSealFuncInvoke";

    /** 印章图片功能调用方法名 */
    String sealPictureFuncInvokeMethod = "useSealPictureFuncInvoke";

    /** LiveCheckApi 类全限定名（活体检测模块） */
    String liveCheckApiClassName = "cn.org.bjca.livecheckplugin.LiveCheckApi";

    /** 启动活体检测方法名 */
    String startLiveCheckInvokeMethod = "startLiveCheckInvoke";

    /** SignetOcrApi 类全限定名（OCR 模块） */
    String ocrApiClassName = "cn.org.bjca.signet.component.ocr.activity.SignetOcrApi";

    /** OCR 功能调用方法名 */
    String ocrFuncInvokeMethod = "useOcrFuncInvoke";

    /** SignetQrApi 类全限定名（二维码模块） */
    String qrApiClassName = "cn.org.bjca.signet.component.qr.activity.SignetQrApi";

    /** 二维码功能调用方法名 */
    String qrFuncInvokeMethod = "useQrFuncInvoke";

    // ======================== 错误码常量 ========================

    String errorCode00000000 = "0x00000000";

    /**
     * Same hex-text form as the codes above. Each field name is its value without the "0x" prefix;
     * for example, errorCode12200001 holds "0x12200001".
     */
    String errorCode12200001 = "0x12200001";

    String errorCode11000001 = "0x11000001";

    String errorCode12200000 = "0x12200000";

    String errorCode18000002 = "0x18000002";

    String errorCode81100002 = "0x81100002";

    String errorCode80001003 = "0x80001003";

    String errorCode81200001 = "0x81200001";

    String errorCode12100000 = "0x12100000";

    String errorCode14100001 = "0x14100001";

    String errorCode8000100D = "0x8000100D";

    String errorCode8000100C = "0x8000100C";

    String errorCode8000100E = "0x8000100E";

    String errorCode80001008 = "0x80001008";

    String errorCode80001012 = "0x80001012";

    String errorCode14300001 = "0x14300001";

    // ======================== 激活类型与页面 URL 常量 ========================

    /** 激活匿名用户类型 */
    String activeAnonyUserType = "ActiveAnonyUser";

    /** 旧用户激活页面URL */
    String olduserPageUrl = "file:///android_asset/MsspClient/olduser.html";

    /** 旧用户激活英文页面URL */
    String olduserenPageUrl = "file:///android_asset/MsspClient/olduseren.html";

    /** PIN码激活页面URL */
    String activePinPageUrl = "file:///android_asset/MsspClient/active_pin.html";

    /** 免PIN激活页面URL */
    String activeNoPinPageUrl = "file:///android_asset/MsspClient/active_nopin.html";

    /** 输入手机号页面URL */
    String inputPhoneNumPageUrl = "file:///android_asset/MsspClient/inputPhoneNum.html";

    /** 签名设置页面URL */
    String signSettingPageUrl = "file:///android_asset/MsspClient/signSetting.html";

    /** 确认身份页面URL */
    String confirmIdPageUrl = "file:///android_asset/MsspClient/confirmID.html";

    /** 默认域名 */
    String domain = ServiceConfig.domain;

    /**
     * Copied from ServiceConfig. Interface fields are implicitly public static final, and this is
     * a compile-time constant, so callers inline the number. After changing ServiceConfig,
     * recompile every class that uses either name. The name is the decimal form of the hex value:
     * 0x60000001 = 6 × 268435456 + 1 = 1610612737.
     */
    int code1610612737 = ServiceConfig.code1610612737;

    int code1610612738 = ServiceConfig.code1610612738;

    int code1610612740 = ServiceConfig.code1610612740;

    int code1610612741 = ServiceConfig.code1610612741;

    /**
     * 0x40000001 = 4 × 268435456 + 1 = 1073741825; this series runs up to 0x40000005.
     */
    int code1073741825 = ServiceConfig.code1073741825;

    int code1073741826 = ServiceConfig.code1073741826;

    int code1073741827 = ServiceConfig.code1073741827;

    int code1073741828 = ServiceConfig.code1073741828;

    int code1073741829 = ServiceConfig.code1073741829;

    /**
     * 0x20000001 = 2 × 268435456 + 1 = 536870913.
     */
    int code536870913 = ServiceConfig.code536870913;

    int code536870914 = ServiceConfig.code536870914;

    int code536870915 = ServiceConfig.code536870915;

    int code536870916 = ServiceConfig.code536870916;

    /**
     * 0x50000001 = 5 × 268435456 + 1 = 1342177281.
     */
    int code1342177281 = ServiceConfig.code1342177281;

    int code1342177282 = ServiceConfig.code1342177282;

    int code1342177283 = ServiceConfig.code1342177283;

    int code1342177284 = ServiceConfig.code1342177284;

    int code1342177285 = ServiceConfig.code1342177285;

    /**
     * Same two-letter form as codeHk. The field name is the value with only its first letter
     * upper-case, so codeJi holds "JI".
     */
    String codeJg = "JG";

    String codeJi = "JI";

    String codeJl = "JL";

    String codeSb = "SB";

    String codeSf = "SF";

    String codeSg = "SG";

    String codeWz = "WZ";

    /**
     * Values run from 2110 to 2119 here and from 2020 to 2025 below, as two separate blocks; each
     * name equals its value.
     */
    int code2110 = 2110;

    int code2111 = 2111;

    int code2112 = 2112;

    int code2113 = 2113;

    int code2114 = 2114;

    int code2115 = 2115;

    int code2116 = 2116;

    int code2117 = 2117;

    int code2118 = 2118;

    int code2119 = 2119;

    int code2020 = 2020;

    int code2021 = 2021;

    int code2022 = 2022;

    int code2023 = 2023;

    int code2024 = 2024;

    int code2025 = 2025;

    /** 激活普通用户 */
    String activeUserType = "ActiveUser";
    /**
     * Exact-case string. It must stay distinct from activeUserType and activeAnonyUserType, or the
     * activation types can no longer be told apart.
     */
    String activeEnterpriseType = "ActiveEnterprise";

    /**
     * Still compiled and readable with the same value; any use raises a deprecation warning.
     */
    @Deprecated
    String activeEnterpriseOperatorType = "ActiveEnterpriseOperator";

    /**
     * Mirrors StatusCodes. As a constant expression it still works as a switch case label, which a
     * non-constant initializer would prevent. Change the number only in StatusCodes, then
     * recompile callers, since the value is inlined.
     */
    int code1010 = StatusCodes.code1010;

    int code1013 = StatusCodes.code1013;

    int code1050 = StatusCodes.code1050;

    int code1051 = StatusCodes.code1051;

    int code1052 = StatusCodes.code1052;

    int code1060 = StatusCodes.code1060;

    int code1061 = StatusCodes.code1061;

    int code1062 = StatusCodes.code1062;

    int code1063 = StatusCodes.code1063;

    int code1064 = StatusCodes.code1064;

    int code1065 = StatusCodes.code1065;

    int code1066 = StatusCodes.code1066;

    int code1079 = StatusCodes.code1079;

    int code1078 = StatusCodes.code1078;

    int code1080 = StatusCodes.code1080;

    int code2201 = StatusCodes.code2201;

    int code2202 = StatusCodes.code2202;

    int code1005 = StatusCodes.code1005;

    int code1003 = StatusCodes.code1003;

    int code1012 = StatusCodes.code1012;

    int code1015 = StatusCodes.code1015;

    int code1020 = StatusCodes.code1020;

    int code1007 = StatusCodes.code1007;

    int code1011 = StatusCodes.code1011;

    int code1002 = StatusCodes.code1002;

    int code1008 = StatusCodes.code1008;

    int code1001 = StatusCodes.code1001;

    int code1009 = StatusCodes.code1009;

    int code1036 = StatusCodes.code1036;

    int code1042 = StatusCodes.code1042;

    int code1031 = StatusCodes.code1031;

    int code1032 = StatusCodes.code1032;

    // ======================== 用户类型常量 ========================

    /** 个人用户类型 */
    String personalType = "PERSONAL";

    /** 企业用户类型 */
    String enterpriseType = "ENTERPRISE";

    // ======================== 其他数值常量 ========================

    int code256 = 256;

    /**
     * 256 = 0x100 and 257 = 0x101.
     */
    int code257 = 257;

    /**
     * 16777474 = 0x01000102, that is 16777216 + 258; the next constant is 0x01000103.
     */
    int code16777474 = 16777474;

    int code16777475 = 16777475;

    // ======================== 事件类型常量 ========================

    /** 变更手机号事件 */
    String mobileChangedEvent = "MOBILE_CHANGED";

    /** 新用户事件 */
    String newUserEvent = "NEW_USER";

    /** 用户生成密钥事件 */
    String userGenKeyEvent = "USER_GEN_KEY";

    /** 旧设备事件 */
    String oldDeviceEvent = "OLD_DEVICE";

    /** 增加设备事件 */
    String addDeviceEvent = "ADD_DEVICE";

    /** 替换设备事件 */
    String replaceDeviceEvent = "REPLACE_DEVICE";

    /** 授权码正确事件 */
    String authCodeRightEvent = "AUTHCODE_RIGHT";

    /** 用户不存在事件 */
    String noUserEvent = "NO_USER";

    // ======================== 前缀常量 ========================

    /** ENDOCG_ 前缀 */
    String endocgPrefix = "ENDOCG_";

    /** DOCU_ 前缀 */
    String docuPrefix = "DOCU_";

    /** ENA_ 前缀 */
    String enaPrefix = "ENA_";

    /** SD_ 前缀 */
    String sdPrefix = "SD_";

    /** SDG_ 前缀 */
    String sdgPrefix = "SDG_";

    /** Base64 PNG 前缀 */
    String base64PngPrefix = "data:image/png;base64,";
}
