// Stand-in for the vendor crypto library's JCA provider (cn.org.bjca.mssp, a relocated BouncyCastle):
// a provider named "MSSP" offering BouncyCastle's algorithms (SM4/CBC, X.509 for RSA and SM2 certificates, ...).
package cn.org.bjca.mssp.msspjce.jce.provider;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.security.Provider;

public final class MSSPProvider extends Provider {

    public MSSPProvider() {
        super("MSSP", 1.0, "MSSP stand-in over BouncyCastle");
        putAll(new BouncyCastleProvider());
    }
}
