package cn.org.bjca.signet.component.seal.callback;

/**
 * 页面脚本通过 "signet" 对象调用的接口
 */
public interface JsBridgeListener {
    void transmit(String serialNumber, String cmdCode, String info);
}
