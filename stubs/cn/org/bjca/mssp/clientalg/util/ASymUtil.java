// Stand-in for the vendor crypto library's RSA co-signing helper (cn.org.bjca.mssp.clientalg.util): the client
// half of the split RSA signature and PKCS#10 packing, per the scheme described in SemScheme.java.
package cn.org.bjca.mssp.clientalg.util;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.util.BigIntegers;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

public final class ASymUtil {

    private ASymUtil() {
    }

    /** client part m^c mod n; publicKey is the DER SubjectPublicKeyInfo */
    public static byte[] semSign(String algorithm, byte[] share, byte[] publicKey, byte[] hash) throws Exception {
        BigInteger n = modulus(publicKey);
        BigInteger m = SemScheme.rsaBlock(hash, n);
        return BigIntegers.asUnsignedByteArray((n.bitLength() + 7) / 8, m.modPow(SemScheme.clientScalar(share), n));
    }

    public static byte[] combileRSASign(byte[] clientPart, byte[] serverPart, byte[] publicKey) throws Exception {
        BigInteger n = modulus(publicKey);
        BigInteger s = new BigInteger(1, clientPart).multiply(new BigInteger(1, serverPart)).mod(n);
        return BigIntegers.asUnsignedByteArray((n.bitLength() + 7) / 8, s);
    }

    /** PKCS#10 CertificationRequest {tbs, sha1WithRSAEncryption, signature} */
    public static byte[] packCertReq(byte[] tbs, byte[] signature) throws Exception {
        return pack(tbs, new AlgorithmIdentifier(PKCSObjectIdentifiers.sha1WithRSAEncryption, DERNull.INSTANCE), signature);
    }

    static byte[] pack(byte[] tbs, AlgorithmIdentifier algorithm, byte[] signature) throws Exception {
        ASN1EncodableVector fields = new ASN1EncodableVector();
        fields.add(ASN1Primitive.fromByteArray(tbs));
        fields.add(algorithm);
        fields.add(new DERBitString(signature));
        return new DERSequence(fields).getEncoded();
    }

    private static BigInteger modulus(byte[] publicKey) throws Exception {
        return ((RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey))).getModulus();
    }
}
