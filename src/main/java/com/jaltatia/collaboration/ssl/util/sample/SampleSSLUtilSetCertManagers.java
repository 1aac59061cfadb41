package com.jaltatia.collaboration.ssl.util.sample;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import com.jaltatia.collaboration.ssl.util.SSLProtocolType;
import com.jaltatia.collaboration.ssl.util.SSLUtilityFactory;

/**
 * Sample server: sets the KeyManagers and TrustManagers from SSLUtilityFactory
 * on its own SSLContext, serves one TLS connection and prints what the
 * handshake negotiated.
 * 
 * Usage: SampleSSLUtilSetCertManagers port
 */
public class SampleSSLUtilSetCertManagers {

    public static void main(String[] args) throws Exception {
        // This sample builds its own context, so only the key and trust managers come from the
        // factory. The protocol choice and init settings stay local.
        SSLContext context = SSLContext.getInstance(SSLProtocolType.TLS.getProtocolString());
        // init takes arrays, hence the list conversions. A null SecureRandom lets the provider use
        // its default randomness source.
        context.init(SSLUtilityFactory.getKeyManagers().toArray(new KeyManager[0]),
                SSLUtilityFactory.getTrustManagers().toArray(new TrustManager[0]), null);
        // accept blocks until one client connects. After that single session, both sockets close
        // in reverse order of opening.
        try (SSLServerSocket server = (SSLServerSocket) context.getServerSocketFactory()
                .createServerSocket(Integer.parseInt(args[0]));
                SSLSocket socket = (SSLSocket) server.accept()) {
            socket.startHandshake();
            System.out.println("Protocol: " + socket.getSession().getProtocol());
            System.out.println("Cipher suite: " + socket.getSession().getCipherSuite());
        }
    }
}
