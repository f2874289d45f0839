package cn.org.bjca.signet.component.core.constants;

/**
 * 结果提示信息常量
 */
public interface ResultMessages {

    // ==================== 成功与取消 ====================

    /** 操作成功 */
    String successMessage = "成功";

    /** 用户取消操作 */
    String userCancelMessage = "用户取消操作";

    // ==================== 参数错误 ====================

    /** 参数为空 */
    String paramEmptyMessage = "参数不能为空";

    /** 参数异常 */
    String paramExceptionMessage = "参数异常";

    // ==================== 系统错误 ====================

    /** 异常前缀 */
    String exceptionPrefix = "异常:";

    /** 网络不可用 */
    String networkUnavailableMessage = "网络不可用，请检查网络设置";

    /** 预验证失败 */
    String preVerifyFailedMessage = "预验证信息失败";

    // ==================== 业务错误 ====================

    /** 用户不存在 */
    String userNotExistMessage = "用户不存在或已注销";

    /** 用户未激活 */
    String userInactiveMessage = "用户未激活";

    /** 用户冻结 */
    String userFrozenMessage = "用户被冻结";

    /** 设备证书注销 */
    String deviceCertRevokedMessage = "用户设备证书已注销";

    /** 短信验证码错误 */
    String smsCodeErrorMessage = "短信验证码错误";

    /** 本地无证书 */
    String noLocalCertMessage = "本地无证书";

    // ==================== 设备相关 ====================

    /** 设备不支持指纹 */
    String deviceNoFingerprintSupportMessage = "设备不支持指纹";

    /** 设备无指纹 */
    String deviceNoFingerprintMessage = "设备内无指纹";
}
