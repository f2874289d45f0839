/*
 * Result of a data-signing request: the inherited error code and message, an optional
 * OfflineSignResult, the job id, the certificate and a list of per-item sign info.
 */
package cn.org.bjca.signet.component.core.bean.results;

import java.util.List;

public class SignDataResult extends SignetBaseResult {
    private OfflineSignResult offlineSignResult;
    private String signDataJobId;
    private String cert;
    /**
     * Raw List, so the compiler does not fix its element type.
     */
    private List signDataInfos;

    public OfflineSignResult getOfflineSignResult() {
        return offlineSignResult;
    }

    public void setOfflineSignResult(OfflineSignResult offlineSignResult) {
        this.offlineSignResult = offlineSignResult;
    }

    public void setSignDataJobId(String signDataJobId) {
        this.signDataJobId = signDataJobId;
    }

    public String getCert() {
        return cert;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }

    public void setSignDataInfos(List signDataInfos) {
        this.signDataInfos = signDataInfos;
    }
}
