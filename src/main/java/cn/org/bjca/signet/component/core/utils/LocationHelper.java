/*
 * Signs data offline with a private key kept in SecureStore as Base64 PKCS#8, doing the RSA and
 * SM2 arithmetic directly with BigInteger. The key column's name chooses the scheme. A column
 * containing RSA gets PKCS#1 v1.5 padding from pkcs1Encode over a DigestInfo, raised to the
 * private exponent. Any other column is read as an SM2 key from the MSSP provider and signed on
 * the sm2p256v1 curve.
 */
package cn.org.bjca.signet.component.core.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.signers.StandardDSAEncoding;
import org.bouncycastle.util.BigIntegers;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import cn.org.bjca.mssp.clientalg.util.CipherUtil;
import cn.org.bjca.mssp.clientalg.util.SEMSM2Util;
import cn.org.bjca.mssp.msspjce.jcajce.provider.asymmetric.util.SM2Util;
import cn.org.bjca.signet.component.core.db.SecureStore;
import cn.org.bjca.signet.component.core.exception.SignetException;

/**
 * 离线签名与位置信息
 */
public final class LocationHelper {
    Location lastLocation;
    LocationManager locationManager;

    private static final String SHA1_DIGEST_INFO = "3021300906052b0e03021a05000414";
    private static final String SHA256_DIGEST_INFO = "3031300d060960864801650304020105000420";

    /**
     * 用本地离线私钥签名。
     *
     * @param data         原文，或 signInfo 为 "HASH" 时摘要的 Base64
     * @param hashAlg      如 sha1withRSA、sha256withRSA、SM3withSM2
     * @param signInfo     数据类型（BUNDLE_KEY_ADD_SIGN_DATATYPE 的值）
     * @param msspId       用户
     * @param randomColumn SecureStore 中存放离线私钥的列（私钥 PKCS#8 编码的 Base64）
     * @return 签名的 Base64：RSA 为 PKCS#1 v1.5 签名值，SM2 为 DER 编码的 (r, s)
     */
    public static String sign(Context context, String data, String hashAlg, String signInfo, String msspId,
                              String randomColumn) throws Exception {
        String keyBase64 = SecureStore.getInstance(context).getValue(msspId, randomColumn);
        // A missing or empty key column stops signing with SignetException before any parsing.
        if (StringUtil.isNullOrEmpty(keyBase64)) {
            throw new SignetException("offline key not found");
        }
        PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(StringUtil.base64Decode(keyBase64));
        boolean isHash = "HASH".equalsIgnoreCase(signInfo);

        if (randomColumn.contains("RSA")) {
            RSAPrivateKey key = (RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(spec);
            // Takes the part before "with" as the digest name, so sha256withRSA gives sha256; the
            // split is case-sensitive, so SHA256WithRSA passes through whole.
            String alg = hashAlg.split("with")[0];
            // In hash mode, data is the Base64 digest itself and hashAlg is not used for hashing.
            byte[] digest = isHash ? StringUtil.base64Decode(data) : CipherUtil.hash(alg, data.getBytes("utf-8"));
            byte[] digestInfo = digest;
            // Only 20-byte and 32-byte digests get the SHA-1 or SHA-256 prefix; any other length
            // is taken as a complete DigestInfo and signed as given.
            if (digest.length == 20 || digest.length == 32) {
                byte[] prefix = new BigInteger(digest.length == 20 ? SHA1_DIGEST_INFO : SHA256_DIGEST_INFO, 16).toByteArray();
                digestInfo = new byte[prefix.length + digest.length];
                System.arraycopy(prefix, 0, digestInfo, 0, prefix.length);
                System.arraycopy(digest, 0, digestInfo, prefix.length, digest.length);
            }
            BigInteger n = key.getModulus();
            // The padded block is read as an unsigned number m and signed as m^d mod n.
            BigInteger s = new BigInteger(1, pkcs1Encode(digestInfo, n.bitLength())).modPow(key.getPrivateExponent(), n);
            // Left-pads s to the modulus byte length, so a 2048-bit key always yields 256 bytes
            // even when s has leading zero bytes.
            return StringUtil.base64Encode(BigIntegers.asUnsignedByteArray((n.bitLength() + 7) / 8, s));
        }

        PrivateKey privateKey = KeyFactory.getInstance("EC", "MSSP").generatePrivate(spec);
        BigInteger d = ((ECPrivateKey) privateKey).getS();
        X9ECParameters sm2 = GMNamedCurves.getByName("sm2p256v1");
        BigInteger n = sm2.getN();
        byte[] e;
        if (isHash) {
            e = StringUtil.base64Decode(data);
        } else {
            // Raw data needs the public key, whose certificate sits in the column named by
            // swapping _RANDOM for _CERT; for example, X_RANDOM becomes X_CERT.
            String cert = SecureStore.getInstance(context).getValue(msspId, randomColumn.replace("_RANDOM", "_CERT"));
            Certificate certificate = CertificateFactory.getInstance("X509", "MSSP")
                    .generateCertificate(new ByteArrayInputStream(StringUtil.base64Decode(cert)));
            e = SM2Util.SM3ForSignature(data.getBytes("utf-8"), SEMSM2Util.getPoint(certificate.getPublicKey()));
        }
        BigInteger eInt = new BigInteger(1, e);
        SecureRandom random = new SecureRandom();
        BigInteger r, s;
        do {
            // Draws k from 1 to n−1: a random n-bit value is reduced mod n−1 and then shifted up
            // by one.
            BigInteger k = new BigInteger(n.bitLength(), random).mod(n.subtract(BigInteger.ONE)).add(BigInteger.ONE);
            BigInteger x1 = sm2.getG().multiply(k).normalize().getAffineXCoord().toBigInteger();
            r = eInt.add(x1).mod(n);
            // r = (e + x1) mod n; a zero r or r + k = n is rejected and a new k is drawn.
            if (r.signum() == 0 || r.add(k).equals(n)) {
                continue;
            }
            // s = (1 + d)^-1 · (k − r·d) mod n, where d is the key's private scalar; the loop
            // retries with a new k if s is zero.
            s = d.add(BigInteger.ONE).modInverse(n).multiply(k.subtract(r.multiply(d))).mod(n);
            if (s.signum() != 0) {
                break;
            }
        } while (true);
        return StringUtil.base64Encode(StandardDSAEncoding.INSTANCE.encode(n, r, s));
    }

    /**
     * EMSA-PKCS1-v1_5 块：00 01 FF..FF 00 || digestInfo，长度为模长字节数。
     */
    public static byte[] pkcs1Encode(byte[] digestInfo, int bitLength) {
        int k = (bitLength + 7) / 8;
        byte[] block = new byte[k];
        block[1] = 0x01;
        // For a digestInfo of length L, the loop fills FF from index 2 up to k − L − 2 and leaves
        // index k − L − 1 zero as the separator; index 0 stays zero from array creation. With k =
        // 256 and L = 51, FF runs from 2 to 203, the separator is at 204, and digestInfo fills 205
        // to 255.
        for (int i = 2; i < k - digestInfo.length - 1; i++) {
            block[i] = (byte) 0xFF;
        }
        System.arraycopy(digestInfo, 0, block, k - digestInfo.length, digestInfo.length);
        return block;
    }
}
