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

    static void install(SignServer server) {
        final CertEndpoints endpoints = new CertEndpoints(server);
        server.route("m2/reqcert", new SignServer.Endpoint() {
            public JsonObject handle(JsonObject req) throws Exception {
                return endpoints.reqCert(req);
            }
        });
        server.route("m2/selfreg", new SignServer.Endpoint() {
            public JsonObject handle(JsonObject req) {
                return endpoints.bind(req, false);
            }
        });
        server.route("m2/regwithuseraccount", new SignServer.Endpoint() {
            public JsonObject handle(JsonObject req) {
                return endpoints.bind(req, true);
            }
        });
        server.route("m2/getuserkeystate", new SignServer.Endpoint() {
            public JsonObject handle(JsonObject req) {
                return endpoints.keyState(req);
            }
        });
        server.route("m2/reqlocalcert", new SignServer.Endpoint() {
            public JsonObject handle(JsonObject req) throws Exception {
                return endpoints.reqLocalCert(req);
            }
        });
    }

    // ---- m2/selfreg, m2/regwithuseraccount ----

    private JsonObject bind(JsonObject req, boolean enterprise) {
        JsonObject info = req.getAsJsonObject("userInfo");
        SignServer.User user = null;
        synchronized (server.users) {
            for (SignServer.User candidate : server.users.values()) {
                if (candidate.name.equals(SignServer.stringOf(info, "name")) && candidate.idCard.equalsIgnoreCase(String.valueOf(SignServer.stringOf(info, "idCard")))) {
                    user = candidate;
                }
            }
        }
        if (user == null) {
            return SignServer.error(NO_USER, "用户不存在或已注销");
        }
        if (enterprise && !("ENTERPRISE".equals(user.userType) && String.valueOf(user.taxNumber).equals(SignServer.stringOf(req, "taxNumber")))) {
            return SignServer.error(NO_USER, "企业税号不符: " + SignServer.stringOf(req, "taxNumber"));
        }
        JsonObject res = SignServer.ok();
        res.addProperty("msspID", user.msspId);
        res.addProperty("mobile", user.mobile);
        res.addProperty("name", user.name);
        res.addProperty("accessToken", server.bindDevice(user, req.getAsJsonObject("deviceInfo")));
        res.addProperty("appPolicy", server.appPolicy);
        return res;
    }

    // ---- m2/getuserkeystate ----

    private JsonObject keyState(JsonObject req) {
        SignServer.User user = server.users.get(SignServer.stringOf(req, "msspID"));
        if (user == null) {
            return SignServer.error(NO_USER, "用户不存在或已注销");
        }
        String token = SignServer.stringOf(req, "accessToken");
        if (token != null && !token.isEmpty() && server.userByToken(token) != user) {
            return SignServer.error(BAD_TOKEN, "访问令牌无效");
        }
        JsonObject res = SignServer.ok();
        // no certificate issued yet: the user's keys are not active
        res.addProperty("keyState", user.certs.isEmpty() ? "0x8000100C" : "0x00000000");
        return res;
    }

    // ---- m2/reqcert ----

    private JsonObject reqCert(JsonObject req) throws Exception {
        SignServer.User user = server.userByToken(SignServer.stringOf(req, "accessToken"));
        if (user == null || !user.msspId.equals(SignServer.stringOf(req, "msspID"))) {
            return SignServer.error(BAD_TOKEN, "访问令牌无效");
        }
        JsonObject params = req.getAsJsonObject("certParams");
        JsonObject out = new JsonObject();
        JsonObject res = SignServer.ok();
        String randomData = SignServer.stringOf(req, "randomData");
        if (randomData != null) {
            user.pinVerifier = SignServer.stringOf(req, "pin");
            for (String id : params.keySet()) {
                JsonObject param = parse(new String(Base64.getDecoder().decode(SignServer.stringOf(params, id)), "UTF-8"));
                out.addProperty(id, param.has("encPin") ? rsaRound1(user, id, randomData, param) : sm2Round1(user, id, randomData, param));
            }
            res.add("certParams", out);
        } else {
            for (String id : params.keySet()) {
                byte[] tbs = pendingTbs.remove(user.msspId + "/" + id);
                CertificationRequest csr = CertificationRequest.getInstance(Base64.getDecoder().decode(SignServer.stringOf(params, id)));
                if (tbs == null || !Arrays.equals(tbs, csr.getCertificationRequestInfo().getEncoded(ASN1Encoding.DER)) || !verify(csr)) {
                    return SignServer.error("0x80001008", "证书请求签名验证失败: " + id);
                }
                String cert = issue(csr.getCertificationRequestInfo().getSubject(), csr.getCertificationRequestInfo().getSubjectPublicKeyInfo());
                user.certs.put(id, cert);
                out.addProperty(id, cert);
            }
            res.add("certs", out);
        }
        return res;
    }

    private String rsaRound1(SignServer.User user, String id, String randomData, JsonObject param) throws Exception {
        byte[] share = SemScheme.recoverShare(Base64.getDecoder().decode(SignServer.stringOf(param, "encPin")), randomData.getBytes("UTF-8"), 20);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        RSAPrivateCrtKey privateKey = (RSAPrivateCrtKey) keyPair.getPrivate();
        BigInteger d2 = SemScheme.serverRsaExponent(privateKey, share);
        user.keys.put(id, new BigInteger[]{d2, privateKey.getModulus(), privateKey.getPublicExponent()});
        byte[] tbs = tbs(user, SubjectPublicKeyInfo.getInstance(keyPair.getPublic().getEncoded()));
        pendingTbs.put(user.msspId + "/" + id, tbs);
        JsonObject bean = new JsonObject();
        bean.addProperty("rsaSignAlg", "SHA1withRSA");
        bean.addProperty("rsaTBSCertReq", b64(tbs));
        bean.addProperty("rsaServerSign", b64(SemScheme.serverRsaSign(d2, privateKey.getModulus(), CipherUtil.hash("SHA1", tbs))));
        bean.addProperty("rsaPubKey", b64(keyPair.getPublic().getEncoded()));
        return bean.toString();
    }

    private String sm2Round1(SignServer.User user, String id, String randomData, JsonObject param) throws Exception {
        byte[] clientPoint = SemScheme.recoverShare(Base64.getDecoder().decode(SignServer.stringOf(param, "sm2PubKey")), randomData.getBytes("UTF-8"), 65);
        BigInteger d2 = SemScheme.randomScalar();
        user.keys.put(id, new BigInteger[]{d2});
        byte[] point = SemScheme.serverSm2PublicPoint(d2, clientPoint);
        byte[] tbs = tbs(user, new SubjectPublicKeyInfo(new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey, GMObjectIdentifiers.sm2p256v1), point));
        pendingTbs.put(user.msspId + "/" + id, tbs);
        JsonObject bean = new JsonObject();
        bean.addProperty("sm2TBSCertReq", b64(tbs));
        bean.addProperty("sm2ServerSign", SemScheme.serverSm2Sign(d2, SemScheme.decodePoint(point), tbs));
        bean.addProperty("sm2ServerPubKey", b64(point));
        return bean.toString();
    }

    private static byte[] tbs(SignServer.User user, SubjectPublicKeyInfo spki) throws Exception {
        return new CertificationRequestInfo(subject(user), spki, new DERSet()).getEncoded(ASN1Encoding.DER);
    }

    private static X500Name subject(SignServer.User user) {
        return new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, user.name)
                .addRDN(BCStyle.SERIALNUMBER, user.idCard).addRDN(BCStyle.UID, user.msspId).build();
    }

    private static boolean verify(CertificationRequest csr) throws Exception {
        CertificationRequestInfo info = csr.getCertificationRequestInfo();
        boolean rsa = PKCSObjectIdentifiers.sha1WithRSAEncryption.equals(csr.getSignatureAlgorithm().getAlgorithm());
        Signature signature = Signature.getInstance(rsa ? "SHA1withRSA" : "SM3withSM2", BC);
        signature.initVerify(publicKey(info.getSubjectPublicKeyInfo()));
        signature.update(info.getEncoded(ASN1Encoding.DER));
        return signature.verify(csr.getSignature().getOctets());
    }

    // ---- m2/reqlocalcert ----

    private JsonObject reqLocalCert(JsonObject req) throws Exception {
        SignServer.User user = server.userByToken(SignServer.stringOf(req, "accessToken"));
        if (user == null || !user.msspId.equals(SignServer.stringOf(req, "msspID"))) {
            return SignServer.error(BAD_TOKEN, "访问令牌无效");
        }
        if (user.pinVerifier == null || !user.pinVerifier.equals(SignServer.stringOf(req, "pin"))) {
            return SignServer.error("0x80001012", "口令错误");
        }
        JsonObject params = req.getAsJsonObject("certParams");
        JsonObject certs = new JsonObject();
        for (String column : params.keySet()) {
            String cert = issue(subject(user), SubjectPublicKeyInfo.getInstance(Base64.getDecoder().decode(SignServer.stringOf(params, column))));
            user.certs.put(column, cert);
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
        V3TBSCertificateGenerator generator = new V3TBSCertificateGenerator();
        generator.setSerialNumber(new ASN1Integer(new BigInteger(64, random)));
        generator.setSignature(alg);
        generator.setIssuer(new X500Name(sm2 ? "CN=SignServer SM2 CA,O=SignServer stand-in" : "CN=SignServer RSA CA,O=SignServer stand-in"));
        generator.setStartDate(new Time(new Date(now - 60000L)));
        generator.setEndDate(new Time(new Date(now + 365L * 24 * 3600 * 1000)));
        generator.setSubject(subject);
        generator.setSubjectPublicKeyInfo(spki);
        TBSCertificate tbs = generator.generateTBSCertificate();
        Signature signature = Signature.getInstance(sm2 ? "SM3withSM2" : "SHA256withRSA", BC);
        signature.initSign(ca.getPrivate());
        signature.update(tbs.getEncoded(ASN1Encoding.DER));
        ASN1EncodableVector fields = new ASN1EncodableVector();
        fields.add(tbs);
        fields.add(alg);
        fields.add(new DERBitString(signature.sign()));
        return b64(new DERSequence(fields).getEncoded(ASN1Encoding.DER));
    }

    private KeyPair rsaCa() throws Exception {
        if (rsaCa == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            rsaCa = generator.generateKeyPair();
        }
        return rsaCa;
    }

    private KeyPair sm2Ca() throws Exception {
        if (sm2Ca == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", BC);
            generator.initialize(new ECGenParameterSpec("sm2p256v1"));
            sm2Ca = generator.generateKeyPair();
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

    private static String b64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
