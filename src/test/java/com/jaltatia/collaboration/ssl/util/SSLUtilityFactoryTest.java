/*
 * Tests drive SSLUtilityFactory the way a caller would. Each test names key and trust stores
 * through system properties under a prefix, then either builds contexts and runs a real handshake
 * over loopback, or checks the managers and the error messages. The properties list is the shared
 * state: set records every name it sets, and clearProperties removes them after each test, so
 * stores named by one test never reach the next.
 */
package com.jaltatia.collaboration.ssl.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URISyntaxException;
import java.nio.file.Paths;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Tests SSLUtilityFactory as a caller uses it, with the test stores: a key pair
 * for CN=localhost (alias localhost) and a trust store holding its certificate.
 */
public class SSLUtilityFactoryTest {

    /**
     * The test resources are assumed to be loaded with this password; a different one makes
     * loading fail, as the last test relies on.
     */
    private static final String PASSWORD = "changeit";

    // The properties set by a test, cleared after it
    private final List<String> properties = new ArrayList<>();

    @AfterEach
    public void clearProperties() {
        // A name set twice appears twice in the list, and clearing it again does no harm.
        properties.forEach(System::clearProperty);
    }

    @Test
    public void serviceContextServesHandshakeToServiceClientTrustingIt() throws Exception {
        setStore("server.1.0.", "keyStore", "localhost-keystore.p12");
        // The client names no key store, so it falls back to javax.net.ssl.keyStore; with that
        // unset, the client has no key, which is fine because the server asks for none.
        setStore("client.2.0.", "trustStore", "localhost-truststore.p12");

        SSLContext server = SSLUtilityFactory.createSSLContext("server", "1.0");
        SSLContext client = SSLUtilityFactory.createSSLContext("client", "2.0", SSLProtocolType.TLSv1_2);

        // The client's context is created for TLSv1_2, so the session agreed with the server's TLS
        // context is expected to report TLSv1.2.
        assertEquals("TLSv1.2", handshake(server, client));
    }

    @Test
    public void clientWithJreTrustStoreRefusesServiceCertificate() throws Exception {
        setStore("server.1.0.", "keyStore", "localhost-keystore.p12");

        SSLContext server = SSLUtilityFactory.createSSLContext("server", "1.0");
        // With no javax.net.ssl.trustStore set, the client trusts only the JRE's own trust store,
        // which does not hold the test certificate.
        SSLContext client = SSLUtilityFactory.createSSLContext();

        assertThrows(SSLHandshakeException.class, () -> handshake(server, client));
    }

    @Test
    public void managersReadDefaultStores() throws Exception {
        setStore("javax.net.ssl.", "keyStore", "localhost-keystore.p12");
        setStore("javax.net.ssl.", "trustStore", "localhost-truststore.p12");

        X509KeyManager keyManager = (X509KeyManager) SSLUtilityFactory.getKeyManagers().get(0);
        X509TrustManager trustManager = (X509TrustManager) SSLUtilityFactory.getTrustManagers().get(0);

        X509Certificate[] chain = keyManager.getCertificateChain("localhost");
        assertEquals("CN=localhost", chain[0].getSubjectX500Principal().getName());
        // checkServerTrusted throws if the chain is not trusted, so returning normally is the
        // passing outcome.
        trustManager.checkServerTrusted(chain, "ECDHE_ECDSA");
    }

    @Test
    public void missingFileOrWrongPasswordGivesSSLUtilityException() throws Exception {
        set("javax.net.ssl.keyStore", "no-such-store.p12");
        // FileInputStream fails with an IOException, which createManagers wraps together with the
        // file path.
        SSLUtilityException missing = assertThrows(SSLUtilityException.class, SSLUtilityFactory::getKeyManagers);
        assertTrue(missing.getMessage().contains("no-such-store.p12"), missing.getMessage());

        setStore("javax.net.ssl.", "trustStore", "localhost-truststore.p12");
        set("javax.net.ssl.trustStorePassword", "wrong");
        SSLUtilityException wrong = assertThrows(SSLUtilityException.class, SSLUtilityFactory::getTrustManagers);
        assertTrue(wrong.getMessage().contains("localhost-truststore.p12"), wrong.getMessage());
    }

    // Point the store properties under the prefix at the given test resource
    private void setStore(String prefix, String storeName, String resource) throws URISyntaxException {
        set(prefix + storeName, Paths.get(getClass().getResource("/" + resource).toURI()).toString());
        set(prefix + storeName + "Password", PASSWORD);
    }

    private void set(String name, String value) {
        properties.add(name);
        System.setProperty(name, value);
    }

    // Completes a handshake over localhost and returns the client's negotiated protocol
    private static String handshake(SSLContext server, SSLContext client) throws Exception {
        // Port 0 takes any free port; a backlog of 1 is enough for the single client.
        try (SSLServerSocket listener = (SSLServerSocket) server.getServerSocketFactory()
                .createServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread acceptor = new Thread(() -> {
                try (SSLSocket socket = (SSLSocket) listener.accept()) {
                    socket.startHandshake();
                } catch (IOException e) {
                    // the client's side tells the outcome
                }
            });
            acceptor.start();
            try (SSLSocket socket = (SSLSocket) client.getSocketFactory().createSocket("localhost", listener.getLocalPort())) {
                socket.startHandshake();
                return socket.getSession().getProtocol();
            } finally {
                // Waits for the server side to end before the listener closes; when the client's
                // handshake fails, the server's handshake fails as well and the thread ends.
                acceptor.join();
            }
        }
    }
}
