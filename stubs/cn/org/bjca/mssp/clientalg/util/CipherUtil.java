// Stand-in for the vendor crypto library's digest helper (cn.org.bjca.mssp.clientalg.util): SHA1, SHA256, SM3.
package cn.org.bjca.mssp.clientalg.util;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SM3Digest;

public final class CipherUtil {

    private CipherUtil() {
    }

    /** algorithm "SHA1", "SHA256" or "SM3", any case */
    public static byte[] hash(String algorithm, byte[] data) {
        String alg = algorithm.trim().toUpperCase().replace("-", "");
        Digest digest;
        if (alg.equals("SHA1")) {
            digest = new SHA1Digest();
        } else if (alg.equals("SHA256")) {
            digest = new SHA256Digest();
        } else if (alg.equals("SM3")) {
            digest = new SM3Digest();
        } else {
            throw new IllegalArgumentException("hash alg not support: " + algorithm);
        }
        byte[] out = new byte[digest.getDigestSize()];
        digest.update(data, 0, data.length);
        digest.doFinal(out, 0);
        return out;
    }
}
