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
    private Handler stateHandler;
    /**
     * Activity
     */
    private Context context;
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
    private Handler handler;
    /**
     * 解密用Cipher
     */
    private Cipher cipher;
    
    /**
     * 构造器
     * 
     * @param stateHandler Handler
     * @param context Activity
     * @param type 操作类型
     * @param keyName 存储键名
     * @param handler Handler
     * @param cipher 解密用Cipher
     */
    FingerprintCallback(Handler stateHandler, Context context, int type, String keyName,Handler handler,Cipher cipher) {
        this.stateHandler = stateHandler;
        this.context = context;
        this.type = type;
        this.keyName = keyName;
        this.handler = handler;
        this.cipher = cipher;
    }
    
    @Override
    public final void onAuthenticationError(int errorCode, CharSequence errString) {
        switch (errorCode) {
            // Only error code 7, FingerprintManager's lockout code, is forwarded as -1. Every
            // other error is ignored and the prompt stays open.
            case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT:
                Message message = new Message();
                message.what = -1;
                this.stateHandler.sendMessage(message);
                return;  
        }
    }

    @Override
    public final void onAuthenticationFailed() {
        // Counts failures in the shared PopupHelper.failureCount. Starting from 0, the first and
        // second failures send 0 (update the prompt), and the third sends -1.
        int failures = PopupHelper.failureCount + 1;
        PopupHelper.failureCount = failures;
        if (failures == 3) {
            Message message = new Message();
            message.what = -1;
            this.stateHandler.sendMessage(message);
            return;
        }
        Message message = new Message();
        message.what = 0;
        this.stateHandler.sendMessage(message);
    }

    @Override
    public final void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        Toast.makeText(this.context, helpString, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult authenticationResult) {
        // The prompt is told to close before the stored data is touched, whatever the outcome
        // below.
        Message message = new Message();
        message.what = 1;
        this.stateHandler.sendMessage(message);

        byte[] pinBytes =null;
        // For type 1032, the stored IV and encrypted result for keyName are blanked and 2022 is
        // reported, or 2110 if that fails. Nothing is decrypted.
        if(this.type== SignetConstants.code1032){
            try {
                SecureStore.getInstance(this.context).setValue(keyName, "_FINGER_IV", "");
                SecureStore.getInstance(this.context).setValue(keyName, "_FINGER_ENC_RESULT", "");
            } catch (SignetException e) {
                AndroidUtil.handleExceptionWithHandler(e, handler);
                return;
            }
            AndroidUtil.sendMessage(SignetConstants.code2022, null, handler);
            return;
        }else {
            try {
                // The cipher unlocked by this authentication decrypts the Base64 value stored
                // under "_FINGER_ENC_RESULT". Any failure is wrapped in a SignetException for
                // handler, and 2119 is not sent.
                pinBytes  = cipher.doFinal(StringUtil.base64Decode(SecureStore.getInstance(this.context).getValue(keyName, "_FINGER_ENC_RESULT")));
            } catch (Exception e) {
                AndroidUtil.handleExceptionWithHandler(new SignetException(e.getMessage()), handler);
                return;
            }
            // Bytes are turned into a String with the platform default charset.
            AndroidUtil.sendMessage(SignetConstants.code2119, new String(
                    pinBytes), handler);
        }

    }
}
