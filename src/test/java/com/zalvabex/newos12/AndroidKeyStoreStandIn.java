/*
 * Registers a JCA provider named "AndroidKeyStore" whose AES KeyGenerator and KeyStore share one
 * static in-memory map from alias to key, so a key made through the generator can be fetched by
 * alias through the store. The generator takes its alias from the KeyGenParameterSpec passed to
 * init, so that init must come before generating. It rejects a spec that requires user
 * authentication while Robolectric's FingerprintManager reports no enrolled fingerprint. The map
 * is static, so entries outlive a provider instance and stay until deleted.
 */
package com.zalvabex.newos12;

import android.hardware.fingerprint.FingerprintManager;
import android.security.keystore.KeyGenParameterSpec;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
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

/**
 * Stand-in for the device's "AndroidKeyStore" provider: generated AES keys kept in memory by alias.
 * Like the device's, it refuses a key that needs the user's fingerprint while none is enrolled.
 */
public class AndroidKeyStoreStandIn extends Provider {
    /**
     * Written by Generator.engineGenerateKey and Store.engineSetKeyEntry, read by every Store
     * lookup; a second key under the same alias replaces the first.
     */
    static final Map<String, Key> KEYS = new HashMap<>();

    public AndroidKeyStoreStandIn() {
        // Lookups naming the provider "AndroidKeyStore" resolve here once it is added with
        // Security.addProvider; each entry maps a service type to a class the JCA instantiates
        // reflectively, which needs both nested classes public, static and with no-arg
        // constructors.
        super("AndroidKeyStore", 1.0, "test stand-in");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", Generator.class.getName());
    }

    public static class Generator extends KeyGeneratorSpi {
        private String alias;

        @Override
        protected void engineInit(SecureRandom random) {
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            // The fingerprint check runs only when the spec requires user authentication, so a
            // spec without that flag passes whatever the enrolment state; the cast means any other
            // spec type fails with ClassCastException.
            if (((KeyGenParameterSpec) params).isUserAuthenticationRequired() && !RuntimeEnvironment.getApplication()
                    .getSystemService(FingerprintManager.class).hasEnrolledFingerprints()) {
                throw new InvalidAlgorithmParameterException("At least one fingerprint must be enrolled");
            }
            // Taken only after the check passes, so a refused init leaves the alias from any
            // earlier init in place.
            alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
        }

        @Override
        protected SecretKey engineGenerateKey() {
            // 16 random bytes make a 128-bit AES key.
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            // Stored before returning, which is what lets Store.engineGetKey find the key
            // afterwards under the same alias.
            KEYS.put(alias, key);
            return key;
        }
    }

    /**
     * Backed by KEYS alone; certificate queries return null or false, and load and store keep
     * nothing.
     */
    public static class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            return KEYS.get(alias);
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            KEYS.put(alias, key);
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
        }

        @Override
        public void engineDeleteEntry(String alias) {
            KEYS.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(KEYS.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return KEYS.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }
}
