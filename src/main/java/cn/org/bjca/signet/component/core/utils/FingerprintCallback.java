package cn.org.bjca.signet.component.core.utils;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.org.bjca.signet.component.core.constants.SignetConstants;
import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.db.SecureStore;

import javax.crypto.Cipher;

/**
 * 指纹认证回调接口
 *
 */
final class FingerprintCallback extends FingerprintManager.AuthenticationCallback {
    /**
     * Handler
     */
    private Handler context;
    /**
     * Activity
     */
    private Context handler;
    /**
     * 操作类型
     */
    private int type;
    /**
     * 存储键名
     */
    private String keyName;
    /**
     * Handler
     */
    private Handler native_context;
    /**
     * 解密用Cipher
     */
    private Cipher cipher;
    
    /**
     * 构造器
     * 
     * @param context Handler
     * @param handler Activity
     * @param type 操作类型
     * @param keyName 存储键名
     * @param native_context Handler
     * @param cipher 解密用Cipher
     */
    FingerprintCallback(Handler context, Context handler, int type, String keyName,Handler native_context,Cipher cipher) {
        this.context = context;
        this.handler = handler;
        this.type = type;
        this.keyName = keyName;
        this.native_context = native_context;
        this.cipher = cipher;
    }
    
    @Override
    public final void onAuthenticationError(int i, CharSequence charSequence) {
        switch (i) {
            // Only error code 7, FingerprintManager's lockout code, is forwarded as -1. Every
            // other error is ignored and the prompt stays open.
            case 7:
                Handler handler = this.context;
                Message message = new Message();
                message.what = -1;
                handler.sendMessage(message);
                return;  
        }
    }

    @Override
    public final void onAuthenticationFailed() {
        Handler stateHandler = this.context;
        // Counts failures in the shared PopupHelper.stateFlag. Starting from 0, the first and
        // second failures send 0 (update the prompt), and the third sends -1.
        int i = PopupHelper.stateFlag + 1;
        PopupHelper.stateFlag = i;
        if (i == 3) {
            Message obtain = new Message();
            obtain.what = -1;
            stateHandler.sendMessage(obtain);
            return;
        }
        Message obtain2 = new Message();
        obtain2.what = 0;
        stateHandler.sendMessage(obtain2);
    }

    @Override
    public final void onAuthenticationHelp(int i, CharSequence charSequence) {
        // Duration 0 is Toast.LENGTH_SHORT.
        Toast.makeText(this.handler, charSequence, 0).show();
    }

    @Override
    public final void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult authenticationResult) {
        Handler stateHandler = this.context;
        // The prompt is told to close before the stored data is touched, whatever the outcome
        // below.
        Message obtain = new Message();
        obtain.what = 1;
        stateHandler.sendMessage(obtain);

        byte[] sign_result =null;
        // For type 1032, the stored IV and encrypted result for keyName are blanked and 2022 is
        // reported, or 2110 if that fails. Nothing is decrypted.
        if(this.type== SignetConstants.code1032){
            try {
                SecureStore.getInstance(this.handler).setValue(keyName, "_FINGER_IV", "");
                SecureStore.getInstance(this.handler).setValue(keyName, "_FINGER_ENC_RESULT", "");
            } catch (SignetException e1) {
                AndroidUtil.handleExceptionWithHandler(e1, native_context);
                return;
            }
            AndroidUtil.sendMessage(SignetConstants.code2022, null, native_context);
            return;
        }else {
            try {
                // The cipher unlocked by this authentication decrypts the Base64 value stored
                // under "_FINGER_ENC_RESULT". Any failure is wrapped in a SignetException for
                // native_context, and 2119 is not sent.
                sign_result  = cipher.doFinal(StringUtil.base64Decode(SecureStore.getInstance(this.handler).getValue(keyName, "_FINGER_ENC_RESULT")));
            } catch (Exception e) {
                AndroidUtil.handleExceptionWithHandler(new SignetException(e.getMessage()), native_context);
                return;
            }
            // Bytes are turned into a String with the platform default charset.
            AndroidUtil.sendMessage(SignetConstants.code2119, new String(
                    sign_result), native_context);
        }

    }
}
