// Stand-in for the vendor crypto library's encoding helper (cn.org.bjca.mssp.clientalg.util): Base64 and
// unsigned big-endian big-integer encodings, on BouncyCastle.
package cn.org.bjca.mssp.clientalg.util;

import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Base64;

import java.math.BigInteger;

public final class EncodeUtil {

    private EncodeUtil() {
    }

    public static String base64Encode(byte[] data) {
        return Base64.toBase64String(data);
    }

    public static byte[] base64Decode(String data) {
        return Base64.decode(data);
    }

    public static BigInteger byteArray2BigInteger(byte[] data) {
        return new BigInteger(1, data);
    }

    public static byte[] bigInteger2ByteArray(BigInteger value) {
        return BigIntegers.asUnsignedByteArray(value);
    }

    /** left-padded with zeros to length bytes */
    public static byte[] bigInteger2ByteArray(BigInteger value, int length) {
        return BigIntegers.asUnsignedByteArray(length, value);
    }
}
