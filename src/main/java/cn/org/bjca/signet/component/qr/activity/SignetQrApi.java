/*
 * Hands the context and handler to a new ApiScanCallback and starts it on every call.
 */
package cn.org.bjca.signet.component.qr.activity;

import android.content.Context;
import android.os.Handler;

/**
 * 二维码扫描对外接口, reached by the core SDK by reflection (SignetConstants.qrApiClassName).
 */
public class SignetQrApi {

    /**
     * Starts the scan screen; the result goes to handler as ApiScanCallback sends it.
     */
    public void useQrFuncInvoke(Context context, Handler handler) {
        new ApiScanCallback(this, context, handler).start();
    }
}
