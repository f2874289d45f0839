// Stand-in for the vendor crypto library's Base64 encoder (cn.org.bjca.mssp.msspjce.util.encoders.Base64), on BouncyCastle.
package cn.org.bjca.mssp.msspjce.util.encoders;

public final class Base64 {

    private Base64() {
    }

    public static byte[] encode(byte[] data) {
        return org.bouncycastle.util.encoders.Base64.encode(data);
    }

    public static byte[] decode(byte[] data) {
        return org.bouncycastle.util.encoders.Base64.decode(data);
    }
}
