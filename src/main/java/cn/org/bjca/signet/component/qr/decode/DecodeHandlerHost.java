package cn.org.bjca.signet.component.qr.decode;

import android.os.Handler;

/**
 * The screen that receives the decode results.
 */
public interface DecodeHandlerHost {
    /**
     * @return the handler decode results are posted to, or null while the camera is closed
     */
    Handler getHandler();
}
