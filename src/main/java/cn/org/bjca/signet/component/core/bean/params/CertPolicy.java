/*
 * Read-only view of one certificate policy: id, algorithm policy, signing type and PIN policy
 * strings, each with a getter and no setter.
 */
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

    public String getAlgoPolicy() {
        return algoPolicy;
    }

    public String getSignType() {
        return signType;
    }

    public String getUsePINPolicy() {
        return usePINPolicy;
    }
}
