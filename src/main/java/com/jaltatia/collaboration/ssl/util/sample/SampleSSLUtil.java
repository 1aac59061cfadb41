package com.jaltatia.collaboration.ssl.util.sample;

import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import com.jaltatia.collaboration.ssl.util.SSLUtilityFactory;

/**
 * Sample client: connects to a TLS server with an SSLContext from
 * SSLUtilityFactory and prints what the handshake negotiated.
 * 
 * Usage: SampleSSLUtil host port [serviceName serviceVersion]
 */
public class SampleSSLUtil {

    public static void main(String[] args) throws Exception {
        // Host and port are always required. A service name must come with its version, since more
        // than two arguments means args[3] is read.
        SSLContext context = args.length > 2
                ? SSLUtilityFactory.createSSLContext(args[2], args[3])
                : SSLUtilityFactory.createSSLContext();
        try (SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket(args[0], Integer.parseInt(args[1]))) {
            socket.startHandshake();
            SSLSession session = socket.getSession();
            System.out.println("Protocol: " + session.getProtocol());
            System.out.println("Cipher suite: " + session.getCipherSuite());
            // The first peer certificate is the server's own. The cast assumes an X.509 chain,
            // which TLS servers present.
            System.out.println("Server: "
                    + ((X509Certificate) session.getPeerCertificates()[0]).getSubjectX500Principal().getName());
        }
    }
}
