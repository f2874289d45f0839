// Stand-in for the vendor crypto library's SM2 helper (cn.org.bjca.mssp.msspjce...SM2Util), on BouncyCastle.
package cn.org.bjca.mssp.msspjce.jcajce.provider.asymmetric.util;

import cn.org.bjca.mssp.clientalg.util.SemScheme;

import org.bouncycastle.math.ec.ECPoint;

public final class SM2Util {

    private SM2Util() {
    }

    /** e = SM3(Z_A || msg), Z_A over the default ID and the public point */
    public static byte[] SM3ForSignature(byte[] msg, ECPoint publicPoint) {
        return SemScheme.sm3WithZ(publicPoint, msg);
    }
}
