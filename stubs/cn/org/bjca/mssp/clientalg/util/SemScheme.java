// Stand-in for the split-key ("co-signing") part of the vendor crypto library cn.org.bjca.mssp, which no served
// package offers. It is ONE plain scheme of this stand-in's own, shared by both halves: the client calls
// (SymKeyUtil.encryptByOTP/encPin, ASymUtil.semSign/combileRSASign, SEMSM2Util.generateSM2PublicKeyPoint/calckG/
// clientSemSign/semsign2) and the signing-server stand-in (the server* methods below). It is not the vendor's
// protocol and does not interoperate with the real server.
//
// - Client share: the byte string C that CryptoHelper passes as the key share (RSA: K = SHA1(devId||seed||pin);
//   SM2: the point generateSM2PublicKeyPoint(K)). RSA scalar c = SHA256(C) as an unsigned integer; SM2 scalar
//   c = q^-1 mod n with q = C mod n (C read as an unsigned integer).
// - Hand-over: the certificate request carries encryptByOTP(randomData, H), where
//   out[i] = data[i % |data|] ^ H[i % |H|] and |out| = max(|data|, |H|). RSA: H = C; SM2: H = q*G (CryptoHelper
//   hands over generateSM2PublicKeyPoint(C), so the server never learns q). The server, knowing randomData, gets H
//   back with recoverShare(out, data, |H|) (20 for RSA, 65 for SM2).
// - RSA: the server makes the key pair (n, e, d) and keeps d2 = (d - c) mod phi(n) (serverRsaExponent). For a hash h,
//   m is the PKCS#1 v1.5 block of DigestInfo(h) (20 bytes SHA1, 32 bytes SHA256; 35/51 bytes are taken as a
//   DigestInfo already). Client part s1 = m^c (semSign), server part s2 = m^d2 (serverRsaSign), joined
//   s = s1 * s2 mod n (combileRSASign), so s^e = m: the joined signature verifies with the certificate's key.
// - SM2 (curve sm2p256v1, default ID "1234567812345678", e = SM3(Z_A || M)): with w = (1+d)^-1 mod n the SM2
//   signature is s = w(k + r) - r. The server picks D2 at random; w = c*D2, so d = q*D2^-1 - 1 and
//   P = d*G = D2^-1*(q*G) - G (serverSm2PublicPoint); no party holds d.
//   * Certificate request (client finishes): the server picks k, R = k*G, r = (e + x_R) mod n, s' = D2(k + r) and
//     sends "r;s';e", each Base64 of 32 bytes (serverSm2Sign). clientSemSign returns DER(r, c*s' - r), checked
//     against P and e.
//   * Signing (server finishes): the server sends R2 = k2*G (04||X||Y) and keeps k2. semsign2 picks k1,
//     R = k1*R2, r = (e + x_R) mod n and returns {r, c*k1, c*r}; serverSm2Finish gives s = D2(c*k1*k2 + c*r) - r.
//   * calckG(k) and generateSM2PublicKeyPoint(k) are (k mod n)*G as 04||X||Y.
// - PIN check: encPin(pin) = Base64(SM3(UTF-8 pin)); the server keeps that value as the user's PIN verifier.
package cn.org.bjca.mssp.clientalg.util;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.X509EncodedKeySpec;

public final class SemScheme {
    public static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");
    private static final BigInteger N = SM2.getN();
    private static final byte[] DEFAULT_ID = "1234567812345678".getBytes();
    private static final SecureRandom random = new SecureRandom();

    private SemScheme() {
    }

    // ---- shared ----

    public static BigInteger clientScalar(byte[] share) {
        return new BigInteger(1, CipherUtil.hash("SHA256", share));
    }

    /** c = q^-1 mod n, q = share mod n being the scalar of the point the client hands over (q*G) */
    static BigInteger sm2ClientScalar(byte[] share) {
        BigInteger q = new BigInteger(1, share).mod(N);
        return q.signum() == 0 ? BigInteger.ONE : q.modInverse(N);
    }

    public static byte[] otp(byte[] data, byte[] key) {
        byte[] out = new byte[Math.max(data.length, key.length)];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) (data[i % data.length] ^ key[i % key.length]);
        }
        return out;
    }

    public static byte[] recoverShare(byte[] out, byte[] data, int shareLength) {
        byte[] share = new byte[shareLength];
        for (int i = 0; i < shareLength; i++) {
            share[i] = (byte) (out[i] ^ data[i % data.length]);
        }
        return share;
    }

    /** PKCS#1 v1.5 signature block of DigestInfo(hash), as an integer below n */
    public static BigInteger rsaBlock(byte[] hash, BigInteger n) {
        byte[] info;
        if (hash.length == 20) {
            info = concat(Hex.decode("3021300906052b0e03021a05000414"), hash);
        } else if (hash.length == 32) {
            info = concat(Hex.decode("3031300d060960864801650304020105000420"), hash);
        } else if (hash.length == 35 || hash.length == 51) {
            info = hash;
        } else {
            throw new IllegalArgumentException("hash length error,length=" + hash.length);
        }
        int k = (n.bitLength() + 7) / 8;
        byte[] block = new byte[k];
        block[1] = 1;
        for (int i = 2; i < k - info.length - 1; i++) {
            block[i] = (byte) 0xFF;
        }
        System.arraycopy(info, 0, block, k - info.length, info.length);
        return new BigInteger(1, block);
    }

    public static BigInteger randomScalar() {
        return BigIntegers.createRandomInRange(BigInteger.ONE, N.subtract(BigInteger.ONE), random);
    }

    public static byte[] multiplyG(BigInteger k) {
        return SM2.getG().multiply(k.mod(N)).normalize().getEncoded(false);
    }

    /** point from 04||X||Y or from a DER SubjectPublicKeyInfo */
    public static ECPoint decodePoint(byte[] encoded) throws Exception {
        if (encoded[0] == 0x30) {
            PublicKey key = KeyFactory.getInstance("EC", new BouncyCastleProvider())
                    .generatePublic(new X509EncodedKeySpec(encoded));
            return pointOf(key);
        }
        return SM2.getCurve().decodePoint(encoded);
    }

    public static ECPoint pointOf(PublicKey key) {
        java.security.spec.ECPoint w = ((java.security.interfaces.ECPublicKey) key).getW();
        return SM2.getCurve().createPoint(w.getAffineX(), w.getAffineY());
    }

    /** SM3(Z_A || msg) */
    public static byte[] sm3WithZ(ECPoint p, byte[] msg) {
        SM3Digest digest = new SM3Digest();
        int bits = DEFAULT_ID.length * 8;
        digest.update((byte) (bits >> 8));
        digest.update((byte) bits);
        update(digest, DEFAULT_ID);
        update(digest, BigIntegers.asUnsignedByteArray(32, SM2.getCurve().getA().toBigInteger()));
        update(digest, BigIntegers.asUnsignedByteArray(32, SM2.getCurve().getB().toBigInteger()));
        update(digest, BigIntegers.asUnsignedByteArray(32, SM2.getG().getAffineXCoord().toBigInteger()));
        update(digest, BigIntegers.asUnsignedByteArray(32, SM2.getG().getAffineYCoord().toBigInteger()));
        ECPoint q = p.normalize();
        update(digest, BigIntegers.asUnsignedByteArray(32, q.getAffineXCoord().toBigInteger()));
        update(digest, BigIntegers.asUnsignedByteArray(32, q.getAffineYCoord().toBigInteger()));
        byte[] z = new byte[32];
        digest.doFinal(z, 0);
        return CipherUtil.hash("SM3", concat(z, msg));
    }

    public static boolean sm2Verify(ECPoint p, BigInteger r, BigInteger s, byte[] e) {
        if (r.signum() <= 0 || r.compareTo(N) >= 0 || s.signum() <= 0 || s.compareTo(N) >= 0) {
            return false;
        }
        BigInteger t = r.add(s).mod(N);
        if (t.signum() == 0) {
            return false;
        }
        ECPoint x = SM2.getG().multiply(s).add(p.multiply(t)).normalize();
        return new BigInteger(1, e).add(x.getAffineXCoord().toBigInteger()).mod(N).equals(r);
    }

    public static byte[] derSignature(BigInteger r, BigInteger s) throws Exception {
        ASN1EncodableVector fields = new ASN1EncodableVector();
        fields.add(new ASN1Integer(r));
        fields.add(new ASN1Integer(s));
        return new DERSequence(fields).getEncoded();
    }

    /** {r, s} from DER or from r||s (64 bytes) */
    public static BigInteger[] parseSignature(byte[] sig) {
        if (sig.length == 64) {
            return new BigInteger[]{new BigInteger(1, slice(sig, 0, 32)), new BigInteger(1, slice(sig, 32, 64))};
        }
        ASN1Sequence seq = ASN1Sequence.getInstance(sig);
        return new BigInteger[]{ASN1Integer.getInstance(seq.getObjectAt(0)).getValue(),
                ASN1Integer.getInstance(seq.getObjectAt(1)).getValue()};
    }

    // ---- server half ----

    public static BigInteger serverRsaExponent(RSAPrivateCrtKey key, byte[] clientShare) {
        BigInteger phi = key.getPrimeP().subtract(BigInteger.ONE).multiply(key.getPrimeQ().subtract(BigInteger.ONE));
        return key.getPrivateExponent().subtract(clientScalar(clientShare)).mod(phi);
    }

    public static byte[] serverRsaSign(BigInteger d2, BigInteger n, byte[] hash) {
        return BigIntegers.asUnsignedByteArray((n.bitLength() + 7) / 8, rsaBlock(hash, n).modPow(d2, n));
    }

    /** the public point P = D2^-1 * Q - G (04||X||Y) for the server's share D2 and the client's point Q */
    public static byte[] serverSm2PublicPoint(BigInteger d2, byte[] clientPoint) {
        ECPoint q = SM2.getCurve().decodePoint(clientPoint);
        return q.multiply(d2.modInverse(N)).subtract(SM2.getG()).normalize().getEncoded(false);
    }

    /** "r;s';e" for the client to finish (clientSemSign) over msg signed by public point p */
    public static String serverSm2Sign(BigInteger d2, ECPoint p, byte[] msg) {
        byte[] e = sm3WithZ(p, msg);
        while (true) {
            BigInteger k = randomScalar();
            BigInteger r = new BigInteger(1, e).add(SM2.getG().multiply(k).normalize().getAffineXCoord().toBigInteger()).mod(N);
            if (r.signum() == 0 || r.add(k).equals(N)) {
                continue;
            }
            BigInteger s1 = d2.multiply(k.add(r)).mod(N);
            return b64(r) + ";" + b64(s1) + ";" + Base64.toBase64String(e);
        }
    }

    /** DER signature from the client's semsign2 parts, k2 being the nonce behind the sent R2 */
    public static byte[] serverSm2Finish(BigInteger d2, BigInteger k2, byte[][] parts) throws Exception {
        BigInteger r = new BigInteger(1, parts[0]);
        BigInteger s = d2.multiply(new BigInteger(1, parts[1]).multiply(k2).add(new BigInteger(1, parts[2])))
                .subtract(r).mod(N);
        return derSignature(r, s);
    }

    // ---- client half (called by the vendor-named classes) ----

    static byte[] clientSm2Finish(byte[] r, byte[] s1, byte[] e, byte[] share, byte[] publicKey) throws Exception {
        BigInteger rr = new BigInteger(1, Base64.decode(r));
        BigInteger s = sm2ClientScalar(share).multiply(new BigInteger(1, Base64.decode(s1))).subtract(rr).mod(N);
        if (!sm2Verify(decodePoint(publicKey), rr, s, Base64.decode(e))) {
            throw new IllegalStateException("SM2 co-sign verify failed");
        }
        return derSignature(rr, s);
    }

    static byte[][] clientSm2Part(byte[] serverPoint, byte[] share, byte[] e) {
        BigInteger c = sm2ClientScalar(share);
        while (true) {
            BigInteger k1 = randomScalar();
            ECPoint rp = SM2.getCurve().decodePoint(serverPoint).multiply(k1).normalize();
            BigInteger r = new BigInteger(1, e).add(rp.getAffineXCoord().toBigInteger()).mod(N);
            if (r.signum() != 0) {
                return new byte[][]{BigIntegers.asUnsignedByteArray(32, r),
                        BigIntegers.asUnsignedByteArray(32, c.multiply(k1).mod(N)),
                        BigIntegers.asUnsignedByteArray(32, c.multiply(r).mod(N))};
            }
        }
    }

    private static String b64(BigInteger v) {
        return Base64.toBase64String(BigIntegers.asUnsignedByteArray(32, v));
    }

    private static void update(SM3Digest digest, byte[] data) {
        digest.update(data, 0, data.length);
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] out = new byte[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    private static byte[] slice(byte[] a, int from, int to) {
        byte[] out = new byte[to - from];
        System.arraycopy(a, from, out, 0, out.length);
        return out;
    }
}
