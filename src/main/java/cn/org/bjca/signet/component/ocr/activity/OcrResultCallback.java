/*
 * Adapts IdCardCallback results to a Handler: each result map is posted as a message carrying the
 * map, with what chosen by looking up the map's ERR_CODE in ResultCodes.CODES.
 */
package cn.org.bjca.signet.component.ocr.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.org.bjca.signet.component.ocr.callback.IdCardCallback;
import cn.org.bjca.signet.component.ocr.constants.ResultCodes;

import java.util.Map;

final class OcrResultCallback extends IdCardCallback {
    private Handler handler;
    private SignetOcrApi api;

    OcrResultCallback(SignetOcrApi api, Context context, Handler handler) {
        super(context);
        this.handler = handler;
    }

    @Override
    public final void onResult(Map<String, String> resultMap) {
        Message message = Message.obtain();
        // ERR_CODE must be present and a key of CODES; a missing entry yields null, which throws
        // when unboxed to int.
        message.what = ResultCodes.CODES.get(resultMap.get("ERR_CODE"));
        message.obj = resultMap;
        handler.sendMessage(message);
    }
}
