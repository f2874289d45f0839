/*
 * Read-only RSA P10 inputs: signing algorithm, to-be-signed certificate request, server signature
 * and public key, all strings with no setters.
 */
package cn.org.bjca.signet.component.core.bean.params;

public class RsaP10ParamBean {
    private String rsaSignAlg;
    private String rsaTBSCertReq;
    private String rsaServerSign;
    private String rsaPubKey;

    public String getRsaSignAlg() {
        return rsaSignAlg;
    }

    public String getRsaTBSCertReq() {
        return rsaTBSCertReq;
    }

    public String getRsaServerSign() {
        return rsaServerSign;
    }

    public String getRsaPubKey() {
        return rsaPubKey;
    }
}
