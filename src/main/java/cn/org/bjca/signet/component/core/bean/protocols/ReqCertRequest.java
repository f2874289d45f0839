/*
 * Certificate request carrying access token, MSSP ID, PIN, random data and a per-policy parameter
 * map, all write-only. The same class serves each round, with only the content of certParams
 * changing between rounds.
 */
package cn.org.bjca.signet.component.core.bean.protocols;

import java.util.Map;

/**
 * 申请证书请求(m2/reqcert 两轮; m2/reqlocalcert)
 */
public class ReqCertRequest {

    private String accessToken;

    private String msspID;

    private String pin;

    private String randomData;

    /** 证书策略ID(离线证书为存储列名) -> 本轮参数 */
    private Map<String, String> certParams;

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setMsspID(String msspID) {
        this.msspID = msspID;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setRandomData(String randomData) {
        this.randomData = randomData;
    }

    /**
     * The caller's map is stored by reference, so later changes to it show in this request.
     */
    public void setCertParams(Map<String, String> certParams) {
        this.certParams = certParams;
    }
}
