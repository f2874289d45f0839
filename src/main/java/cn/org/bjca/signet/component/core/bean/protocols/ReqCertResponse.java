/*
 * Answer to ReqCertRequest holding two read-only string-to-string maps besides the base error
 * fields.
 */
package cn.org.bjca.signet.component.core.bean.protocols;

import java.util.Map;

/**
 * 申请证书应答: 第一轮返回各策略的P10签名参数(certParams), 第二轮及离线证书返回Base64证书(certs)
 */
public class ReqCertResponse extends BaseResponse {

    private Map<String, String> certParams;

    private Map<String, String> certs;

    public Map<String, String> getCertParams() {
        return certParams;
    }

    public Map<String, String> getCerts() {
        return certs;
    }
}
