/*
 * Result of analyzeCert: a string map keyed subject, issuer, serialNumber, notBefore, notAfter and
 * sigAlgName, left null when parsing fails.
 */
package cn.org.bjca.signet.component.core.bean.results;

import java.util.Map;

public class AnalyzeCertResult extends SignetBaseResult {
    private Map<String, String> infoMap;

    public Map<String, String> getInfoMap() {
        return infoMap;
    }

    public void setInfoMap(Map<String, String> infoMap) {
        this.infoMap = infoMap;
    }
}
