/*
 * Adds a read-only key state string to the base error code and message.
 */
package cn.org.bjca.signet.component.core.bean.protocols;

/**
 * 查询用户密钥状态应答
 */
public class UserKeyStateResponse extends BaseResponse {

    private String keyState;

    public String getKeyState() {
        return keyState;
    }
}
