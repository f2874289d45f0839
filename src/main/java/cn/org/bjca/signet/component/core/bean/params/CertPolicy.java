package cn.org.bjca.signet.component.core.bean.params;

/**
 * 证书策略：算法 RSA/SM2，用途 SIGN/AUTH，USE_PIN/NO_PIN
 */
public class CertPolicy {
    private String id;
    private String algoPolicy;
    private String signType;
    private String usePINPolicy;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAlgoPolicy() {
        return algoPolicy;
    }

    public void setAlgoPolicy(String algoPolicy) {
        this.algoPolicy = algoPolicy;
    }

    public String getSignType() {
        return signType;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public String getUsePINPolicy() {
        return usePINPolicy;
    }

    public void setUsePINPolicy(String usePINPolicy) {
        this.usePINPolicy = usePINPolicy;
    }
}
