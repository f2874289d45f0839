/*
 * Certificate kinds, each tied to the userinfos column holding it; the names follow the same
 * _ALGO_..._CERT pattern that CertIssueTask and LocalCertTask build.
 */
package cn.org.bjca.signet.component.core.enums;

/**
 * 证书类型，column 为 userinfos 表中存放该证书的列（ALL_CERT 表示全部）
 */
public enum CertType {
    /**
     * ALL_CERT has a null column, so getColumn cannot name a single column for it.
     */
    ALL_CERT(null),
    RSA_SIGN_CERT("_RSA_SIGN_CERT"),
    RSA_LOGIN_CERT("_RSA_AUTH_CERT"),
    SM2_SIGN_CERT("_SM2_SIGN_CERT"),
    SM2_LOGIN_CERT("_SM2_AUTH_CERT"),
    CERT_OFFLINE_SIGN_RSA("_RSA_OFFLINE_SIGN_CERT"),
    CERT_OFFLINE_LOGIN_RSA("_RSA_OFFLINE_AUTH_CERT"),
    CERT_OFFLINE_SIGN_SM2("_SM2_OFFLINE_SIGN_CERT"),
    CERT_OFFLINE_LOGIN_SM2("_SM2_OFFLINE_AUTH_CERT");

    private final String column;

    CertType(String column) {
        this.column = column;
    }

    public String getColumn() {
        return column;
    }
}
