// Plain stand-in for the device's Android Keystore (a part of the device, not rebuilt): Robolectric has none.
// The tests' host (com.game.Start) registers it as the "AndroidKeyStore" provider; its AES keys live in memory.
package standin;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Registers an in-memory keystore and AES key generator under the AndroidKeyStore name; one static
 * map holds the keys for every Store, so unlike the device keystore they vanish with the process.
 */
public class KeystoreProvider extends Provider {
    static final Map<String, Key> keys = new ConcurrentHashMap<>();

    public KeystoreProvider() {
        super("AndroidKeyStore", 1.0, "stand-in for the Android Keystore");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", Generator.class.getName());
    }

    /** Keys by alias; getKey, containsAlias and load are what the SDK calls. */
    public static class Store extends KeyStoreSpi {
        public Key engineGetKey(String alias, char[] password) { return keys.get(alias); }
        public boolean engineContainsAlias(String alias) { return keys.containsKey(alias); }
        public void engineLoad(InputStream stream, char[] password) { }
        public boolean engineIsKeyEntry(String alias) { return keys.containsKey(alias); }
        public Enumeration<String> engineAliases() { return Collections.enumeration(keys.keySet()); }
        public int engineSize() { return keys.size(); }
        public void engineDeleteEntry(String alias) { keys.remove(alias); }
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { keys.put(alias, key); }
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        public Certificate[] engineGetCertificateChain(String alias) { return null; }
        public Certificate engineGetCertificate(String alias) { return null; }
        public Date engineGetCreationDate(String alias) { return null; }
        public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        public boolean engineIsCertificateEntry(String alias) { return false; }
        public String engineGetCertificateAlias(Certificate cert) { return null; }
        public void engineStore(OutputStream stream, char[] password) { }
    }

    /** Makes a 256-bit AES key under the alias of the KeyGenParameterSpec it is given. */
    public static class Generator extends KeyGeneratorSpi {
        private String alias;

        protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) {
            try {
                alias = (String) spec.getClass().getMethod("getKeystoreAlias").invoke(spec);
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
        }

        protected void engineInit(SecureRandom random) { throw new UnsupportedOperationException(); }

        protected void engineInit(int keySize, SecureRandom random) { throw new UnsupportedOperationException(); }

        protected SecretKey engineGenerateKey() {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            // Always 256 bits, ignoring the spec's key size, and getEncoded exposes the bytes,
            // unlike Android, whose keystore keys cannot be exported.
            SecretKey key = new SecretKeySpec(bytes, "AES");
            keys.put(alias, key);
            return key;
        }
    }
}
