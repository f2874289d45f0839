package cn.org.bjca.signet.component.qr.callback;

/**
 * 扫码成功回调
 */
public interface ScanCallback {
    /**
     * Called once a frame has been decoded, before the result is reported.
     */
    void onDecodeSuccess();
}
