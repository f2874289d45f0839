/*
 * PIN verification request with write-only pin, access token and version strings, answered by
 * PinVerifyResponse.
 */
package cn.org.bjca.signet.component.core.bean.protocols;

public class PinVerifyRequest {
    private String pin;
    private String accessToken;
    private String version;

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
