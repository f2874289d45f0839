/*
 * Verifies a PIN with the server and saves an encrypted copy of it for later fingerprint use. run
 * first encrypts the PIN with SymKeyUtil for the request. It then encrypts the PIN again with an
 * AES key from the Android Keystore and stores the IV and ciphertext in SecureStore under msspId.
 * The server check decides the outcome: success sends code2022, and any failure reaches the
 * handler as a SignetException. The finally block dismisses the progress popup that the
 * constructor showed.
 */
package cn.org.bjca.signet.component.core.task;

import android.content.Context;
import android.os.Handler;

import cn.org.bjca.mssp.clientalg.util.SymKeyUtil;
import cn.org.bjca.signet.component.core.bean.protocols.PinVerifyRequest;
import cn.org.bjca.signet.component.core.bean.protocols.PinVerifyResponse;
import cn.org.bjca.signet.component.core.db.SecureStore;
import cn.org.bjca.signet.component.core.constants.ApiPaths;
import cn.org.bjca.signet.component.core.constants.SignetConstants;
import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.utils.AndroidUtil;
import cn.org.bjca.signet.component.core.utils.CryptoHelper;
import cn.org.bjca.signet.component.core.utils.JsonUtil;
import cn.org.bjca.signet.component.core.utils.PopupHelper;
import cn.org.bjca.signet.component.core.utils.ServerApi;
import cn.org.bjca.signet.component.core.utils.StringUtil;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

public final class FingerPinVerifyTask implements Runnable, ApiPaths
{
    private Handler handler;
    private String pin;
    private String msspId;
    private Context context;

    private FingerPinVerifyTask(){}

    public FingerPinVerifyTask(Context context, Handler handler, String msspId, String pin)
    {
        this.context = context;
        this.handler = handler;
        this.msspId = msspId;
        this.pin = pin;

        // The progress shown here is dismissed only in run's finally block, so each constructed
        // task has to be run or the popup stays up.
        PopupHelper.showProgress(this.context);
    }

    @Override
    public final void run()
    {
        try
        {
            String encPinByJni = SymKeyUtil.encPin(pin);
            // The Keystore key must exist before the lookup below, because getKey returns null for
            // an unknown alias and Cipher.init then fails.
            CryptoHelper.generateKeystoreAesKey(handler, msspId);

            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // An AndroidKeyStore instance has to be loaded with a null parameter before keys can
            // be read from it.
            keyStore.load(null);
            SecretKey secretKey = (SecretKey) keyStore.getKey("mytestkey" + msspId, null);
            Cipher inputCipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            // No IV is passed, so init generates a fresh random one for CBC. It is read back next
            // because decryption needs the same IV.
            inputCipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] iv = inputCipher.getIV();
            SecureStore.getInstance(context).setValue(msspId, "_FINGER_IV", StringUtil.base64Encode(iv));

            // The ciphertext is stored before the server check, and it is blanked again only when
            // the server returns a non-zero error code.
            SecureStore.getInstance(context).setValue(msspId, "_FINGER_ENC_RESULT", StringUtil.base64Encode(inputCipher.doFinal(pin.getBytes())));

            PinVerifyRequest request = new PinVerifyRequest();
            request.setPin(encPinByJni);
            request.setAccessToken(SecureStore.getInstance(context).getValue(msspId, "_TOKEN"));
            request.setVersion("1.0");
            PinVerifyResponse response = ServerApi.post(context, "m2/checkpin", JsonUtil.toJson(request), PinVerifyResponse.class);
            // Any errCode other than the zero constant counts as a rejection of the PIN.
            if (!response.getErrCode().equalsIgnoreCase(zero))
            {
                SecureStore.getInstance(context).setValue(msspId, "_FINGER_ENC_RESULT", "");
                throw new SignetException(response.getErrMsg());
            }

            AndroidUtil.sendMessage(SignetConstants.code2022, null, handler);
        }
        catch (Exception e)
        {
            // Every failure, including a server rejection, is rewrapped with only its message, so
            // the code of an inner SignetException is not passed on.
            AndroidUtil.handleExceptionWithHandler(new SignetException(e.getMessage()), handler);
        }
        finally
        {
            PopupHelper.dismissProgress();
        }
    }
}
