// Stand-in for the vendor crypto library's symmetric helper (cn.org.bjca.mssp.clientalg.util): random keys, the
// one-time-pad hand-over of the client key share and PIN protection, per the scheme described in SemScheme.java.
package cn.org.bjca.mssp.clientalg.util;

import org.bouncycastle.util.encoders.Base64;

import java.nio.charset.Charset;
import java.security.SecureRandom;

public final class SymKeyUtil {
    private static final SecureRandom random = new SecureRandom();

    private SymKeyUtil() {
    }

    public static byte[] GenRandomKey(int length) {
        byte[] key = new byte[length];
        random.nextBytes(key);
        return key;
    }

    public static byte[] encryptByOTP(byte[] data, byte[] key) {
        return SemScheme.otp(data, key);
    }

    public static String encPin(String pin) {
        return Base64.toBase64String(CipherUtil.hash("SM3", pin.getBytes(Charset.forName("UTF-8"))));
    }
}
