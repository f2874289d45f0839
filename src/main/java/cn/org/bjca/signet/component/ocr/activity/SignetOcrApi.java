/*
 * Starts ID card capture through a callback; the private helper wraps a context and handler in an
 * OcrResultCallback and passes it along.
 */
package cn.org.bjca.signet.component.ocr.activity;

import android.content.Context;
import android.os.Handler;

import cn.org.bjca.signet.component.ocr.callback.IdCardCallback;

public class SignetOcrApi {

    public static void useOcrFunc(IdCardCallback callback){

        callback.startCapture();

    }

    private void useOcrFuncInvoke(Context context,Handler handler){

        useOcrFunc(new OcrResultCallback(this,context,handler));

    }



}
