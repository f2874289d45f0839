package cn.org.bjca.signet.component.seal.bean;

import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;

/**
 * 印章结果：错误码、错误信息、签名图片（Base64）
 */
public class SealResult extends SignetBaseResult {
    private String signImageSrc;

    public String getSignImageSrc() {
        return signImageSrc;
    }

    public void setSignImageSrc(String signImageSrc) {
        this.signImageSrc = signImageSrc;
    }
}
