// Stand-in for the vendor crypto library's byte-array helper (cn.org.bjca.mssp.clientalg.util).
package cn.org.bjca.mssp.clientalg.util;

import java.util.Arrays;

public final class ByteArrayUtil {

    private ByteArrayUtil() {
    }

    public static boolean equalValue(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }
}
