// Stand-in for the vendor crypto library's SM2 helper (cn.org.bjca.mssp.clientalg.util): SM2 points, Z_A hashing,
// verification, PKCS#10 packing and the client half of SM2 co-signing, per the scheme described in SemScheme.java.
package cn.org.bjca.mssp.clientalg.util;

import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.math.ec.ECPoint;

import java.math.BigInteger;
import java.security.PublicKey;

public final class SEMSM2Util {

    private SEMSM2Util() {
    }

    public static byte[] generateSM2PublicKeyPoint(byte[] k) {
        return SemScheme.multiplyG(new BigInteger(1, k));
    }

    public static byte[] calckG(byte[] k) {
        return SemScheme.multiplyG(new BigInteger(1, k));
    }

    public static ECPoint getPoint(PublicKey key) {
        return SemScheme.pointOf(key);
    }

    public static byte[] sm3ForSM2(PublicKey key, byte[] msg) {
        return SemScheme.sm3WithZ(SemScheme.pointOf(key), msg);
    }

    /** signature DER or r||s, e the SM3 hash with Z_A */
    public static boolean verify(PublicKey key, byte[] signature, byte[] e) {
        try {
            BigInteger[] rs = SemScheme.parseSignature(signature);
            return SemScheme.sm2Verify(SemScheme.pointOf(key), rs[0], rs[1], e);
        } catch (RuntimeException ex) {
            return false;
        }
    }

    /** PKCS#10 CertificationRequest {tbs, SM3withSM2, signature} */
    public static byte[] packCertReq(byte[] tbs, byte[] signature) throws Exception {
        return ASymUtil.pack(tbs, new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign_with_sm3), signature);
    }

    /** finishes the server's "r;s';e" (each given as Base64 text bytes) into a DER signature */
    public static byte[] clientSemSign(byte[] r, byte[] serverPart, byte[] e, byte[] share, byte[] publicKey) {
        try {
            return SemScheme.clientSm2Finish(r, serverPart, e, share, publicKey);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }

    /** client part {r, c*k1, c*r} for the server's nonce point */
    public static byte[][] semsign2(byte[] serverPoint, byte[] share, byte[] e) {
        return SemScheme.clientSm2Part(serverPoint, share, e);
    }
}
