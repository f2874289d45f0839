/*
 * Result of getUserCert: Base64 certificates keyed by CertType; getUserCert attaches the map
 * before any check, so failures still return one.
 */
package cn.org.bjca.signet.component.core.bean.results;

import cn.org.bjca.signet.component.core.enums.CertType;
import java.util.Map;

public class GetCertResult extends SignetBaseResult {
    private Map<CertType, String> userCertMap;

    public Map<CertType, String> getUserCertMap() {
        return userCertMap;
    }

    public void setUserCertMap(Map<CertType, String> userCertMap) {
        this.userCertMap = userCertMap;
    }
}
