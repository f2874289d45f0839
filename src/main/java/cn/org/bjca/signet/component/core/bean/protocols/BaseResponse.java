/*
 * Base for server responses, giving every subclass read-only errCode and errMsg; there are no
 * setters.
 */
package cn.org.bjca.signet.component.core.bean.protocols;

/**
 * 服务端应答基类：errCode "0" 为成功
 */
public class BaseResponse {
    private String errCode;
    private String errMsg;

    public String getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
