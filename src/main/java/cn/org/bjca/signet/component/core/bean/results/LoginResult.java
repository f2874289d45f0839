/*
 * Login result with a certificate string, a raw List of sign data items and a sign-data job ID;
 * only the job ID has a getter.
 */
package cn.org.bjca.signet.component.core.bean.results;

import java.util.List;

public class LoginResult extends SignetBaseResult {
    private String cert;
    private List signDataInfos;
    private String signDataJobId;

    public void setCert(String cert) {
        this.cert = cert;
    }

    public void setSignDataInfos(List signDataInfos) {
        this.signDataInfos = signDataInfos;
    }

    public String getSignDataJobId() {
        return signDataJobId;
    }

    public void setSignDataJobId(String signDataJobId) {
        this.signDataJobId = signDataJobId;
    }
}
