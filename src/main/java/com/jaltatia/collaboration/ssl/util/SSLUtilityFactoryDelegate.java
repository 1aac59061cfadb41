package com.jaltatia.collaboration.ssl.util;

import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * This interface is used by SSLUtilityFactory to build SSLContext or to retrieve
 * KeyManager or TrustManager objects
 */
public interface SSLUtilityFactoryDelegate {

    /**
     * 
     * Create the SSLContext using the default SSL Service (TLS) and default
     * protocol.
     * 
     * @return SSLContext with the created key and trust managers
     * @throws SSLUtilityException
     */
    public SSLContext createSSLContext() throws SSLUtilityException;

    
    /**
     * 
     * Create the SSLContext using the default SSL Service (TLS) and given
     * sslProtocolType.
     * 
     * @param sslProtocolType Given SSL protocol type to be passed by all the
     * clients using their desired enum variant.
     * 
     * @return SSLContext with the created key and trust managers
     * @throws SSLUtilityException
     */
    public SSLContext createSSLContext(SSLProtocolType sslProtocolType) throws SSLUtilityException;
    
    
    /**
     * 
     * Create the SSLContext using the Given service name, version and given sslProtocolType.
     * 
     * @param serviceName service name
     * @param serviceVersion service version
     * @param sslProtocolType Given SSL protocol type to be passed by all the
     * clients using their desired enum variant.
     * 
     * @return SSLContext with the created key and trust managers
     * @throws SSLUtilityException
     */
    public SSLContext createSSLContext(final String serviceName, final String serviceVersion, final SSLProtocolType sslProtocolType) throws SSLUtilityException;

    
    /**
     * 
     * Create the SSLContext using the Given service name and version and default
     * TLS Protocol version.
     * 
     * @param serviceName service name
     * @param serviceVersion service version
     * 
     * @return SSLContext with the created key and trust managers
     * @throws SSLUtilityException
     */
    public SSLContext createSSLContext(final String serviceName, final String serviceVersion) throws SSLUtilityException;
    
    /**
     * Loads the keystore from the well known repositories and creates the key manager. This method is used
     * when a client wants to set only the TrustMangers and SSLContext or customize 
     * the SSLContext creation.
     * 
     * @return A created KeyManager
     * @throws SSLUtilityException
     */
    public List<KeyManager> getKeyManagers() throws SSLUtilityException;

    /**
     * Loads the truststore from the well known repositories and creates the trust manager. This method is used
     * when a client wants to set only the KeyMangers and SSLContext or customize 
     * the SSL creation.
     * 
     * @return A created TrustManager
     * @throws SSLUtilityException
     */
    public List<TrustManager>getTrustManagers() throws SSLUtilityException;
}
