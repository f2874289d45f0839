/*
 * Abstract receiver for ID card capture: subclasses implement onResult, and startCapture launches
 * the capture activity from the stored context. A null context makes startCapture launch nothing,
 * yet it still returns true.
 */
package cn.org.bjca.signet.component.ocr.callback;

import android.content.Context;
import android.content.Intent;

import cn.org.bjca.signet.component.ocr.activity.CaptureIdCardActivity;

import java.util.Map;

public abstract class IdCardCallback {
    private Context context;
    @SuppressWarnings("unused")
    private IdCardCallback() {
    }

    public IdCardCallback(Context context){
        super();
        this.context=context;
    }

    public abstract void onResult(Map<String, String> results);
    public final boolean startCapture() {
        if(this.context != null) {
            Intent intent = new Intent();
            intent.setClass(this.context, CaptureIdCardActivity.class);
            // Set before starting the activity so its finishWithError finds this callback.
            CaptureIdCardActivity.callback=IdCardCallback.this;
            this.context.startActivity(intent);
        }
        return true;
    }
}
