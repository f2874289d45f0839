// Stand-in for the signing server's certificate and user-binding endpoints (part of the SignServer stand-in):
// m2/reqcert (two rounds: split key made from the client's share, then a real X.509 certificate, RSA or SM2, for
// the PKCS#10 after its signature is checked), m2/selfreg and m2/regwithuseraccount (bind a device to a user
// found by name and ID number, plus tax number for an enterprise), m2/getuserkeystate and m2/reqlocalcert
// (certificates for public keys made on the device). Key math: cn.org.bjca.mssp.clientalg.util.SemScheme.
// What it keeps in User.keys by policy id: RSA BigInteger[]{d2, n, e}; SM2 BigInteger[]{D2};
// User.certs holds the Base64 certificates by policy id, offline ones by their store column (_RSA_OFFLINE_SIGN_CERT...).
package signserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import cn.org.bjca.mssp.clientalg.util.CipherUtil;
import cn.org.bjca.mssp.clientalg.util.SemScheme;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class CertEndpoints {
    private static final Provider BC = new BouncyCastleProvider();
    private static final SecureRandom random = new SecureRandom();
    private static final String NO_USER = "0x80001003";
    private static final String BAD_TOKEN = "0x80001009";

    private final SignServer server;
    /** msspId/policyId -> the TBS handed out in round 1 */
    private final Map<String, byte[]> pendingTbs = new HashMap<String, byte[]>();
    private KeyPair rsaCa;
    private KeyPair sm2Ca;

    private CertEndpoints(SignServer server) {
        this.server = server;
    }

    static void install(SignServer s) {
        final CertEndpoints c = new CertEndpoints(s);
        s.route("m2/reqcert", new SignServer.Endpoint() {
            public JsonObject handle(JsonObject req) throws Exception {
                return c.reqCert(req);
            }
        });
        s.route("m2/selfreg", new SignServer.Endpoint() {
            public JsonObject handle(JsonObject req) {
                return c.bind(req, false);
            }
        });
        s.route("m2/regwithuseraccount", new SignServer.Endpoint() {
            public JsonObject handle(JsonObject req) {
                return c.bind(req, true);
            }
        });
        s.route("m2/getuserkeystate", new SignServer.Endpoint() {
            public JsonObject handle(JsonObject req) {
                return c.keyState(req);
            }
        });
        s.route("m2/reqlocalcert", new SignServer.Endpoint() {
            public JsonObject handle(JsonObject req) throws Exception {
                return c.reqLocalCert(req);
            }
        });
    }

    // ---- m2/selfreg, m2/regwithuseraccount ----

    private JsonObject bind(JsonObject req, boolean enterprise) {
        JsonObject info = req.getAsJsonObject("userInfo");
        SignServer.User u = null;
        synchronized (server.users) {
            for (SignServer.User x : server.users.values()) {
                if (x.name.equals(SignServer.str(info, "name")) && x.idCard.equalsIgnoreCase(String.valueOf(SignServer.str(info, "idCard")))) {
                    u = x;
                }
            }
        }
        if (u == null) {
            return SignServer.error(NO_USER, "用户不存在或已注销");
        }
        if (enterprise && !("ENTERPRISE".equals(u.userType) && String.valueOf(u.taxNumber).equals(SignServer.str(req, "taxNumber")))) {
            return SignServer.error(NO_USER, "企业税号不符: " + SignServer.str(req, "taxNumber"));
        }
        JsonObject res = SignServer.ok();
        res.addProperty("msspID", u.msspId);
        res.addProperty("mobile", u.mobile);
        res.addProperty("name", u.name);
        res.addProperty("accessToken", server.bindDevice(u, req.getAsJsonObject("deviceInfo")));
        res.addProperty("appPolicy", server.appPolicy);
        return res;
    }

    // ---- m2/getuserkeystate ----

    private JsonObject keyState(JsonObject req) {
        SignServer.User u = server.users.get(SignServer.str(req, "msspID"));
        if (u == null) {
            return SignServer.error(NO_USER, "用户不存在或已注销");
        }
        String token = SignServer.str(req, "accessToken");
        if (token != null && !token.isEmpty() && server.userByToken(token) != u) {
            return SignServer.error(BAD_TOKEN, "访问令牌无效");
        }
        JsonObject res = SignServer.ok();
        // no certificate issued yet: the user's keys are not active
        res.addProperty("keyState", u.certs.isEmpty() ? "0x8000100C" : "0x00000000");
        return res;
    }

    // ---- m2/reqcert ----

    private JsonObject reqCert(JsonObject req) throws Exception {
        SignServer.User u = server.userByToken(SignServer.str(req, "accessToken"));
        if (u == null || !u.msspId.equals(SignServer.str(req, "msspID"))) {
            return SignServer.error(BAD_TOKEN, "访问令牌无效");
        }
        JsonObject params = req.getAsJsonObject("certParams");
        JsonObject out = new JsonObject();
        JsonObject res = SignServer.ok();
        String randomData = SignServer.str(req, "randomData");
        if (randomData != null) {
            u.pinVerifier = SignServer.str(req, "pin");
            for (String id : params.keySet()) {
                JsonObject p = parse(new String(Base64.getDecoder().decode(SignServer.str(params, id)), "UTF-8"));
                out.addProperty(id, p.has("encPin") ? rsaRound1(u, id, randomData, p) : sm2Round1(u, id, randomData, p));
            }
            res.add("certParams", out);
        } else {
            for (String id : params.keySet()) {
                byte[] tbs = pendingTbs.remove(u.msspId + "/" + id);
                CertificationRequest csr = CertificationRequest.getInstance(Base64.getDecoder().decode(SignServer.str(params, id)));
                if (tbs == null || !Arrays.equals(tbs, csr.getCertificationRequestInfo().getEncoded(ASN1Encoding.DER)) || !verify(csr)) {
                    return SignServer.error("0x80001008", "证书请求签名验证失败: " + id);
                }
                String cert = issue(csr.getCertificationRequestInfo().getSubject(), csr.getCertificationRequestInfo().getSubjectPublicKeyInfo());
                u.certs.put(id, cert);
                out.addProperty(id, cert);
            }
            res.add("certs", out);
        }
        return res;
    }

    private String rsaRound1(SignServer.User u, String id, String randomData, JsonObject p) throws Exception {
        byte[] share = SemScheme.recoverShare(Base64.getDecoder().decode(SignServer.str(p, "encPin")), randomData.getBytes("UTF-8"), 20);
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        KeyPair kp = g.generateKeyPair();
        RSAPrivateCrtKey priv = (RSAPrivateCrtKey) kp.getPrivate();
        BigInteger d2 = SemScheme.serverRsaExponent(priv, share);
        u.keys.put(id, new BigInteger[]{d2, priv.getModulus(), priv.getPublicExponent()});
        byte[] tbs = tbs(u, SubjectPublicKeyInfo.getInstance(kp.getPublic().getEncoded()));
        pendingTbs.put(u.msspId + "/" + id, tbs);
        JsonObject bean = new JsonObject();
        bean.addProperty("rsaSignAlg", "SHA1withRSA");
        bean.addProperty("rsaTBSCertReq", b64(tbs));
        bean.addProperty("rsaServerSign", b64(SemScheme.serverRsaSign(d2, priv.getModulus(), CipherUtil.hash("SHA1", tbs))));
        bean.addProperty("rsaPubKey", b64(kp.getPublic().getEncoded()));
        return bean.toString();
    }

    private String sm2Round1(SignServer.User u, String id, String randomData, JsonObject p) throws Exception {
        byte[] clientPoint = SemScheme.recoverShare(Base64.getDecoder().decode(SignServer.str(p, "sm2PubKey")), randomData.getBytes("UTF-8"), 65);
        BigInteger d2 = SemScheme.randomScalar();
        u.keys.put(id, new BigInteger[]{d2});
        byte[] point = SemScheme.serverSm2PublicPoint(d2, clientPoint);
        byte[] tbs = tbs(u, new SubjectPublicKeyInfo(new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey, GMObjectIdentifiers.sm2p256v1), point));
        pendingTbs.put(u.msspId + "/" + id, tbs);
        JsonObject bean = new JsonObject();
        bean.addProperty("sm2TBSCertReq", b64(tbs));
        bean.addProperty("sm2ServerSign", SemScheme.serverSm2Sign(d2, SemScheme.decodePoint(point), tbs));
        bean.addProperty("sm2ServerPubKey", b64(point));
        return bean.toString();
    }

    private static byte[] tbs(SignServer.User u, SubjectPublicKeyInfo spki) throws Exception {
        return new CertificationRequestInfo(subject(u), spki, new DERSet()).getEncoded(ASN1Encoding.DER);
    }

    private static X500Name subject(SignServer.User u) {
        return new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, u.name)
                .addRDN(BCStyle.SERIALNUMBER, u.idCard).addRDN(BCStyle.UID, u.msspId).build();
    }

    private static boolean verify(CertificationRequest csr) throws Exception {
        CertificationRequestInfo info = csr.getCertificationRequestInfo();
        boolean rsa = PKCSObjectIdentifiers.sha1WithRSAEncryption.equals(csr.getSignatureAlgorithm().getAlgorithm());
        Signature s = Signature.getInstance(rsa ? "SHA1withRSA" : "SM3withSM2", BC);
        s.initVerify(publicKey(info.getSubjectPublicKeyInfo()));
        s.update(info.getEncoded(ASN1Encoding.DER));
        return s.verify(csr.getSignature().getOctets());
    }

    // ---- m2/reqlocalcert ----

    private JsonObject reqLocalCert(JsonObject req) throws Exception {
        SignServer.User u = server.userByToken(SignServer.str(req, "accessToken"));
        if (u == null || !u.msspId.equals(SignServer.str(req, "msspID"))) {
            return SignServer.error(BAD_TOKEN, "访问令牌无效");
        }
        if (u.pinVerifier == null || !u.pinVerifier.equals(SignServer.str(req, "pin"))) {
            return SignServer.error("0x80001012", "口令错误");
        }
        JsonObject params = req.getAsJsonObject("certParams");
        JsonObject certs = new JsonObject();
        for (String column : params.keySet()) {
            String cert = issue(subject(u), SubjectPublicKeyInfo.getInstance(Base64.getDecoder().decode(SignServer.str(params, column))));
            u.certs.put(column, cert);
            certs.addProperty(column, cert);
        }
        JsonObject res = SignServer.ok();
        res.add("certs", certs);
        return res;
    }

    // ---- certificate authority ----

    /** a v3 certificate for the key, signed by this server's RSA or SM2 CA (by the key's algorithm) */
    private synchronized String issue(X500Name subject, SubjectPublicKeyInfo spki) throws Exception {
        boolean sm2 = X9ObjectIdentifiers.id_ecPublicKey.equals(spki.getAlgorithm().getAlgorithm());
        KeyPair ca = sm2 ? sm2Ca() : rsaCa();
        AlgorithmIdentifier alg = sm2 ? new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign_with_sm3)
                : new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
        long now = System.currentTimeMillis();
        V3TBSCertificateGenerator g = new V3TBSCertificateGenerator();
        g.setSerialNumber(new ASN1Integer(new BigInteger(64, random)));
        g.setSignature(alg);
        g.setIssuer(new X500Name(sm2 ? "CN=SignServer SM2 CA,O=SignServer stand-in" : "CN=SignServer RSA CA,O=SignServer stand-in"));
        g.setStartDate(new Time(new Date(now - 60000L)));
        g.setEndDate(new Time(new Date(now + 365L * 24 * 3600 * 1000)));
        g.setSubject(subject);
        g.setSubjectPublicKeyInfo(spki);
        TBSCertificate tbs = g.generateTBSCertificate();
        Signature s = Signature.getInstance(sm2 ? "SM3withSM2" : "SHA256withRSA", BC);
        s.initSign(ca.getPrivate());
        s.update(tbs.getEncoded(ASN1Encoding.DER));
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(tbs);
        v.add(alg);
        v.add(new DERBitString(s.sign()));
        return b64(new DERSequence(v).getEncoded(ASN1Encoding.DER));
    }

    private KeyPair rsaCa() throws Exception {
        if (rsaCa == null) {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            rsaCa = g.generateKeyPair();
        }
        return rsaCa;
    }

    private KeyPair sm2Ca() throws Exception {
        if (sm2Ca == null) {
            KeyPairGenerator g = KeyPairGenerator.getInstance("EC", BC);
            g.initialize(new ECGenParameterSpec("sm2p256v1"));
            sm2Ca = g.generateKeyPair();
        }
        return sm2Ca;
    }

    private static PublicKey publicKey(SubjectPublicKeyInfo spki) throws Exception {
        boolean sm2 = X9ObjectIdentifiers.id_ecPublicKey.equals(spki.getAlgorithm().getAlgorithm());
        return KeyFactory.getInstance(sm2 ? "EC" : "RSA", BC).generatePublic(new X509EncodedKeySpec(spki.getEncoded()));
    }

    private static JsonObject parse(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    private static String b64(byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }
}
