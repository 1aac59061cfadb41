package com.jaltatia.collaboration.ssl.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * The SSLUtilityFactoryDelegate implementation that SSLUtilityFactory loads by
 * name. It builds the key managers and trust managers from the well known
 * repositories: the key and trust stores named by the JSSE system properties
 * (javax.net.ssl.keyStore, javax.net.ssl.keyStoreType,
 * javax.net.ssl.keyStorePassword and the same three for the trustStore), or,
 * for a named service, by the same properties with the prefix
 * "serviceName.serviceVersion." in place of "javax.net.ssl.".
 * 
 * The properties are read at each call, so the one instance that
 * SSLUtilityFactory keeps always sees their current values.
 */
public class SSLUtilityFactoryImpl implements SSLUtilityFactoryDelegate {

    // Prefix of the JSSE system properties naming the default stores
    private static final String DEFAULT_PREFIX = "javax.net.ssl.";

    // Property names, after the prefix, of the key store and the trust store
    private static final String KEY_STORE = "keyStore";
    private static final String TRUST_STORE = "trustStore";

    /**
     * Creates the TLS SSLContext from the javax.net.ssl. stores.
     */
    @Override
    public SSLContext createSSLContext() throws SSLUtilityException {
        return createSSLContext(SSLProtocolType.TLS);
    }

    /**
     * Creates the SSLContext of the given protocol from the javax.net.ssl. stores.
     */
    @Override
    public SSLContext createSSLContext(SSLProtocolType sslProtocolType) throws SSLUtilityException {
        return createSSLContextFor(DEFAULT_PREFIX, sslProtocolType);
    }

    /**
     * Creates the SSLContext of the given protocol from the service's stores; a store
     * that the service does not name is the javax.net.ssl. one.
     */
    @Override
    public SSLContext createSSLContext(final String serviceName, final String serviceVersion,
            final SSLProtocolType sslProtocolType) throws SSLUtilityException {
        // For example, "server" and "1.0" give the prefix "server.1.0.", so the key store is read
        // from server.1.0.keyStore.
        return createSSLContextFor(serviceName + "." + serviceVersion + ".", sslProtocolType);
    }

    /**
     * Creates the TLS SSLContext from the service's stores.
     */
    @Override
    public SSLContext createSSLContext(final String serviceName, final String serviceVersion)
            throws SSLUtilityException {
        return createSSLContext(serviceName, serviceVersion, SSLProtocolType.TLS);
    }

    /**
     * Creates the key managers from the javax.net.ssl. key store; with none named, an
     * empty key manager.
     */
    @Override
    public List<KeyManager> getKeyManagers() throws SSLUtilityException {
        return Arrays.asList(createKeyManagers(DEFAULT_PREFIX));
    }

    /**
     * Creates the trust managers from the javax.net.ssl. trust store; with none named,
     * those of the JRE's own trust store.
     */
    @Override
    public List<TrustManager> getTrustManagers() throws SSLUtilityException {
        return Arrays.asList(createTrustManagers(DEFAULT_PREFIX));
    }

    // Create and initialise the SSLContext of the given protocol with the stores
    // named by the properties under the given prefix.
    private SSLContext createSSLContextFor(String prefix, SSLProtocolType sslProtocolType)
            throws SSLUtilityException {
        // Both stores are loaded before the protocol is looked up, so a store failure is reported
        // ahead of an unknown protocol.
        KeyManager[] keyManagers = createKeyManagers(prefix);
        TrustManager[] trustManagers = createTrustManagers(prefix);
        try {
            SSLContext context = SSLContext.getInstance(sslProtocolType.getProtocolString());
            // A null SecureRandom makes the context use the default source.
            context.init(keyManagers, trustManagers, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new SSLUtilityException("failed to create the SSLContext for protocol: "
                    + sslProtocolType.getProtocolString(), e);
        }
    }

    private KeyManager[] createKeyManagers(String prefix) throws SSLUtilityException {
        return createManagers(prefix, KEY_STORE, (store, password) -> {
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // Keys are recovered with the store password, so every key entry must share it.
            factory.init(store, password);
            return factory.getKeyManagers();
        });
    }

    private TrustManager[] createTrustManagers(String prefix) throws SSLUtilityException {
        return createManagers(prefix, TRUST_STORE, (store, password) -> {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A trust store needs no password here; it was only used to load the file.
            factory.init(store);
            return factory.getTrustManagers();
        });
    }

    // Load the store named by the properties <prefix><storeName>, <prefix><storeName>Type
    // and <prefix><storeName>Password, or by the javax.net.ssl. ones where the prefix names
    // no such store, and build the managers from it (from null where no store is named).
    private <T> T[] createManagers(String prefix, String storeName, ManagerBuilder<T> builder)
            throws SSLUtilityException {
        // The fallback is per store and takes the whole triple. A service that names only a
        // keyStore gets javax.net.ssl.trustStore with its Type and Password. A service store is
        // never paired with a default password.
        if (System.getProperty(prefix + storeName) == null) {
            prefix = DEFAULT_PREFIX;
        }
        String file = System.getProperty(prefix + storeName);
        String password = System.getProperty(prefix + storeName + "Password");
        // A missing password stays null and is passed through as null, not as an empty array.
        char[] passwordChars = password == null ? null : password.toCharArray();
        try {
            KeyStore store = null;
            // With no file, the builder gets a null store. Trust managers then come from the JRE's
            // own trust store, and key managers come out empty.
            if (file != null) {
                store = KeyStore.getInstance(System.getProperty(prefix + storeName + "Type", KeyStore.getDefaultType()));
                // The stream is closed even when load fails.
                try (InputStream in = new FileInputStream(file)) {
                    store.load(in, passwordChars);
                }
            }
            return builder.build(store, passwordChars);
        } catch (IOException | GeneralSecurityException e) {
            // A missing file and a wrong password both surface here. The message names the file so
            // the failing store can be told apart.
            throw new SSLUtilityException("failed to load the " + storeName + " file: " + file, e);
        }
    }

    // Builds the key or trust managers from a loaded store and its password
    private interface ManagerBuilder<T> {
        T[] build(KeyStore store, char[] password) throws GeneralSecurityException;
    }
}
