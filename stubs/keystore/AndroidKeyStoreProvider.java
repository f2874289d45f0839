// Stand-in for the device key store ("AndroidKeyStore" JCA provider), which the JVM and Robolectric lack:
// a KeyStore of secret keys held in memory and an AES KeyGenerator taking KeyGenParameterSpec. Ciphers come from
// BouncyCastle, registered by install() so that "AES/CBC/PKCS7Padding" resolves.
package keystore;

import android.security.keystore.KeyGenParameterSpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class AndroidKeyStoreProvider extends Provider {
    /** the keys of the one device key store, by alias */
    static final Map<String, SecretKey> keys = Collections.synchronizedMap(new HashMap<String, SecretKey>());

    public AndroidKeyStoreProvider() {
        super("AndroidKeyStore", 1.0, "device key store stand-in");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", AesGenerator.class.getName());
    }

    public static synchronized void install() {
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new AndroidKeyStoreProvider());
        }
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    public static final class AesGenerator extends KeyGeneratorSpi {
        private KeyGenParameterSpec spec;
        private SecureRandom random = new SecureRandom();

        protected void engineInit(SecureRandom random) {
            throw new IllegalStateException("KeyGenParameterSpec required");
        }

        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("KeyGenParameterSpec required");
            }
            // Only the alias and key size are read from the spec; purposes, block modes, paddings
            // and user-authentication rules are not enforced, unlike the device key store.
            this.spec = (KeyGenParameterSpec) params;
            if (random != null) {
                this.random = random;
            }
        }

        protected void engineInit(int keySize, SecureRandom random) {
            throw new IllegalStateException("KeyGenParameterSpec required");
        }

        protected SecretKey engineGenerateKey() {
            // With no key size in the spec this makes a 256-bit key, where the device key store's
            // AES default is 128 bits.
            byte[] raw = new byte[spec.getKeySize() > 0 ? spec.getKeySize() / 8 : 32];
            random.nextBytes(raw);
            // The key's raw bytes stay readable through getEncoded(), unlike device key store
            // keys, whose material cannot be exported.
            SecretKey key = new SecretKeySpec(raw, "AES");
            keys.put(spec.getKeystoreAlias(), key);
            return key;
        }
    }

    public static final class Store extends KeyStoreSpi {
        public Key engineGetKey(String alias, char[] password) {
            return keys.get(alias);
        }

        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        public Date engineGetCreationDate(String alias) {
            // Gives the time of the call, not when the key was made, as the device key store
            // would.
            return keys.containsKey(alias) ? new Date() : null;
        }

        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            keys.put(alias, (SecretKey) key);
        }

        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        public void engineDeleteEntry(String alias) {
            keys.remove(alias);
        }

        public Enumeration<String> engineAliases() {
            return Collections.enumeration(keys.keySet());
        }

        public boolean engineContainsAlias(String alias) {
            return keys.containsKey(alias);
        }

        public int engineSize() {
            return keys.size();
        }

        public boolean engineIsKeyEntry(String alias) {
            return keys.containsKey(alias);
        }

        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        public void engineStore(OutputStream stream, char[] password) {
        }

        public void engineLoad(InputStream stream, char[] password) {
        }
    }
}
