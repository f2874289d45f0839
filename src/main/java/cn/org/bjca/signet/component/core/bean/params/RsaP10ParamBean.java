package cn.org.bjca.signet.component.core.bean.params;

public class RsaP10ParamBean {
    private String rsaSignAlg;
    private String rsaTBSCertReq;
    private String rsaServerSign;
    private String rsaPubKey;

    public String getRsaSignAlg() {
        return rsaSignAlg;
    }

    public void setRsaSignAlg(String rsaSignAlg) {
        this.rsaSignAlg = rsaSignAlg;
    }

    public String getRsaTBSCertReq() {
        return rsaTBSCertReq;
    }

    public void setRsaTBSCertReq(String rsaTBSCertReq) {
        this.rsaTBSCertReq = rsaTBSCertReq;
    }

    public String getRsaServerSign() {
        return rsaServerSign;
    }

    public void setRsaServerSign(String rsaServerSign) {
        this.rsaServerSign = rsaServerSign;
    }

    public String getRsaPubKey() {
        return rsaPubKey;
    }

    public void setRsaPubKey(String rsaPubKey) {
        this.rsaPubKey = rsaPubKey;
    }
}
