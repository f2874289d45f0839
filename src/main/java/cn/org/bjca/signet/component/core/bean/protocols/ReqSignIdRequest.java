/*
 * Request holding only a write-only access token.
 */
package cn.org.bjca.signet.component.core.bean.protocols;

public class ReqSignIdRequest {
    private String accessToken;

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
