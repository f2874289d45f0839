/*
 * Key-state query with write-only app ID, access token and MSSP ID; UserKeyStateResponse returns
 * the state as a string.
 */
package cn.org.bjca.signet.component.core.bean.protocols;

/**
 * 查询用户密钥状态请求(m2/getuserkeystate)
 */
public class UserKeyStateRequest {

    private String appId;

    private String accessToken;

    private String msspID;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setMsspID(String msspID) {
        this.msspID = msspID;
    }
}
