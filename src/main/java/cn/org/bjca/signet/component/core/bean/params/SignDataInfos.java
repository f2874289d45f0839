/*
 * One signing item: data, its signing parameters and the resulting signature, each a string with
 * getter and setter; AddSignDataJobResponse carries a list of these.
 */
package cn.org.bjca.signet.component.core.bean.params;

public class SignDataInfos {
    private String data;
    private String signParame;
    private String signature;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getSignParame() {
        return signParame;
    }

    public void setSignParame(String signParame) {
        this.signParame = signParame;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
