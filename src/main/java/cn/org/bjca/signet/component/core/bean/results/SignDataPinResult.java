package cn.org.bjca.signet.component.core.bean.results;

import java.util.List;

public class SignDataPinResult extends SignetBaseResult {
    private OfflineSignResult offlineSignResult;
    private String signDataJobId;
    private String cert;
    private List signDataInfos;
    private String pin;

    public OfflineSignResult getOfflineSignResult() {
        return offlineSignResult;
    }

    public void setOfflineSignResult(OfflineSignResult offlineSignResult) {
        this.offlineSignResult = offlineSignResult;
    }

    public void setSignDataJobId(String signDataJobId) {
        this.signDataJobId = signDataJobId;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }

    public void setSignDataInfos(List signDataInfos) {
        this.signDataInfos = signDataInfos;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }
}
