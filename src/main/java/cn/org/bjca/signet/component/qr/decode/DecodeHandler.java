/*
 * Runs on the decode thread's Looper. Each frame message is rotated, cropped to the scan square
 * through CameraManager and decoded by one reused MultiFormatReader. The outcome goes to the
 * host's handler as a success message carrying the Result, or as an empty failure message. Message
 * codes are R.dimen ids used only as distinct what values.
 */
package cn.org.bjca.signet.component.qr.decode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.org.bjca.signet.component.qr.camera.CameraManager;

import com.faceunity.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;

/**
 * 解码Handler: decodes the preview frames on the decode thread and posts the outcome to the host.
 */
final class DecodeHandler extends Handler {

    private final DecodeHandlerHost host;
    private final MultiFormatReader multiFormatReader;

    DecodeHandler(DecodeHandlerHost host, Hashtable<DecodeHintType, Object> hints) {
        this.host = host;
        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
        case R.dimen.abc_action_bar_default_height_material:
            // obj holds the frame bytes, and arg1 and arg2 hold its width and height as
            // CameraManager sends them.
            decode((byte[]) message.obj, message.arg1, message.arg2);
            break;
        case R.dimen.abc_action_bar_overflow_padding_start_material:
            Looper.myLooper().quit();
            break;
        }
    }

    private void decode(byte[] data, int width, int height) {
        // The preview is shown turned by 90 degrees: turn the luminance plane the same way.
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        Result rawResult = null;
        try {
            rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    CameraManager.get().buildLuminanceSource(rotated, height, width))));
        } catch (ReaderException re) {
            // not found in this frame
        } finally {
            // Reset runs whether or not a code was found, so no reader state carries into the next
            // frame.
            multiFormatReader.reset();
        }
        Handler handler = host.getHandler();
        if (handler == null) {
            // When the host has no handler, the result is dropped.
            return;
        }
        if (rawResult != null) {
            Message.obtain(handler, R.dimen.abc_action_bar_default_padding_start_material,
                    rawResult).sendToTarget();
        } else {
            Message.obtain(handler, R.dimen.abc_action_bar_default_padding_end_material)
                    .sendToTarget();
        }
    }
}
