/*
 * Local, synchronous helpers over SecureStore and X.509 parsing: list stored users, read or blank
 * their certificates, and decode a Base64 certificate. No public method throws; SignetException
 * codes and messages are copied into the result by setResult, and success sets errorCode00000000
 * with successMessage. getUserCert and clearCert share checkUser, which validates arguments and
 * user existence before touching certificates, and typesOf, which expands ALL_CERT into single
 * types. The static block must have run before analyzeCert, which requests the certificate factory
 * by provider name "MSSP".
 */
package cn.org.bjca.signet.component.core.activity;

import android.content.Context;

import cn.org.bjca.mssp.msspjce.jce.provider.MSSPProvider;
import cn.org.bjca.signet.component.core.bean.results.AnalyzeCertResult;
import cn.org.bjca.signet.component.core.bean.results.GetCertResult;
import cn.org.bjca.signet.component.core.bean.results.GetUserListResult;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.component.core.constants.SignetConstants;
import cn.org.bjca.signet.component.core.db.SecureStore;
import cn.org.bjca.signet.component.core.enums.CertType;
import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.utils.StringUtil;

import java.io.ByteArrayInputStream;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 本地同步工具接口(不启动页面): 用户列表, 读取/解析/清除证书
 */
public final class SignetToolApi implements SignetConstants {

    static {
        // Without this registration CertificateFactory.getInstance("X.509", "MSSP") cannot resolve
        // the provider, and analyzeCert falls into its catch with errorCode12200001.
        Security.addProvider(new MSSPProvider());
    }

    /**
     * Only static methods, so no instances are created.
     */
    private SignetToolApi() {
    }

    /**
     * 本机保存的用户: MSSP ID -> 用户名
     */
    public static GetUserListResult getUserList(Context context) {
        GetUserListResult result = new GetUserListResult();
        try {
            // LinkedHashMap keeps the order in which the store lists MSSP IDs; an empty store
            // gives an empty map with the success code.
            Map<String, String> users = new LinkedHashMap<String, String>();
            SecureStore store = SecureStore.getInstance(context);
            for (String msspId : store.getMsspIds()) {
                users.put(msspId, store.getValue(msspId, "_USER_NAME"));
            }
            // The map is attached only after every lookup succeeds, so a SignetException leaves
            // userListMap null and carries the exception's code.
            result.setUserListMap(users);
            setResult(result, errorCode00000000, successMessage);
        } catch (SignetException e) {
            setResult(result, e.getCode(), e.getMessage());
        }
        return result;
    }

    /**
     * 读取用户证书(Base64), ALL_CERT 返回所有已存的证书
     */
    public static GetCertResult getUserCert(Context context, String msspId, CertType certType) {
        GetCertResult result = new GetCertResult();
        // Attached before the try, so even a failed call returns a non-null, possibly empty map.
        Map<CertType, String> certs = new LinkedHashMap<CertType, String>();
        result.setUserCertMap(certs);
        try {
            SecureStore store = checkUser(context, msspId, certType);
            for (CertType type : typesOf(certType)) {
                String cert = store.getValue(msspId, type.getColumn());
                // Null or empty values count as absent, which is how entries blanked by clearCert
                // read back.
                if (!StringUtil.isNullOrEmpty(cert)) {
                    certs.put(type, cert);
                }
            }
            // A known user with none of the requested certificates still fails with
            // errorCode14300001 rather than succeeding with an empty map.
            if (certs.isEmpty()) {
                throw new SignetException(errorCode14300001, noLocalCertMessage);
            }
            setResult(result, errorCode00000000, successMessage);
        } catch (SignetException e) {
            setResult(result, e.getCode(), e.getMessage());
        }
        return result;
    }

    /**
     * 解析X.509证书(RSA/SM2)的主题、颁发者、序列号与有效期
     */
    public static AnalyzeCertResult analyzeCert(String cert) {
        AnalyzeCertResult result = new AnalyzeCertResult();
        // Empty input is rejected before decoding; same code as a parse failure, but
        // paramEmptyMessage instead of paramExceptionMessage.
        if (StringUtil.isNullOrEmpty(cert)) {
            setResult(result, errorCode12200001, paramEmptyMessage);
            return result;
        }
        try {
            X509Certificate x509 = (X509Certificate) CertificateFactory.getInstance("X.509", "MSSP")
                    .generateCertificate(new ByteArrayInputStream(StringUtil.base64Decode(cert)));
            Map<String, String> info = new HashMap<String, String>();
            info.put("subject", x509.getSubjectDN().getName());
            info.put("issuer", x509.getIssuerDN().getName());
            // Lowercase hexadecimal without leading zeros, e.g. serial 255 becomes "ff".
            info.put("serialNumber", x509.getSerialNumber().toString(16));
            // Both validity bounds are epoch milliseconds written as decimal strings.
            info.put("notBefore", String.valueOf(x509.getNotBefore().getTime()));
            info.put("notAfter", String.valueOf(x509.getNotAfter().getTime()));
            info.put("sigAlgName", x509.getSigAlgName());
            result.setInfoMap(info);
            setResult(result, errorCode00000000, successMessage);
        } catch (Exception e) {
            setResult(result, errorCode12200001, paramExceptionMessage);
        }
        return result;
    }

    /**
     * 清除用户证书, ALL_CERT 清除全部
     */
    public static SignetBaseResult clearCert(Context context, String msspId, CertType certType) {
        SignetBaseResult result = new SignetBaseResult();
        try {
            SecureStore store = checkUser(context, msspId, certType);
            for (CertType type : typesOf(certType)) {
                // Writes an empty string instead of removing the column; with ALL_CERT every type
                // is blanked even if it held nothing.
                store.setValue(msspId, type.getColumn(), "");
            }
            setResult(result, errorCode00000000, successMessage);
        } catch (SignetException e) {
            setResult(result, e.getCode(), e.getMessage());
        }
        return result;
    }

    /**
     * Checks empty msspId or null certType first (errorCode12200001), then membership in the
     * store's MSSP IDs (errorCode80001003); returns the store so callers need not fetch it again.
     */
    private static SecureStore checkUser(Context context, String msspId, CertType certType) throws SignetException {
        if (StringUtil.isNullOrEmpty(msspId) || certType == null) {
            throw new SignetException(errorCode12200001, paramEmptyMessage);
        }
        SecureStore store = SecureStore.getInstance(context);
        if (!store.getMsspIds().contains(msspId)) {
            throw new SignetException(errorCode80001003, userNotExistMessage);
        }
        return store;
    }

    /**
     * A single type yields a one-element array. ALL_CERT yields every constant from index 1 on in
     * declaration order: with four constants, the result holds indices 1 to 3.
     */
    private static CertType[] typesOf(CertType certType) {
        if (certType != CertType.ALL_CERT) {
            return new CertType[]{certType};
        }
        CertType[] all = CertType.values();
        CertType[] types = new CertType[all.length - 1];
        System.arraycopy(all, 1, types, 0, types.length);
        return types;
    }

    /**
     * Used by every public method so code and message are always set together.
     */
    private static void setResult(SignetBaseResult result, String code, String msg) {
        result.setErrCode(code);
        result.setErrMsg(msg);
    }
}
