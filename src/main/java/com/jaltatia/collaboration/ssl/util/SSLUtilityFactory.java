package com.jaltatia.collaboration.ssl.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.ProviderException;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * This class is responsible for returning the SSLUtility delegate class thru a
 * factory method in order to build the key managers and trust managers using
 * the proper trust stores.
 * 
 * This class is thread safe when it comes to populating SSLUtilityFactory
 * internal private delegate variable.
 */
public final class SSLUtilityFactory {

    //Name of the SSLUtilityFactoryDelegate implementation class
    private static String sslUtilityImplName = "com.jaltatia.collaboration.ssl.util.SSLUtilityFactoryImpl";
    
    // private instance of the factory delegate object
    private static SSLUtilityFactoryDelegate delegate = null;

    // Lock object required for synchronization
    private static Object lock = new Object();

    // Private constructor
    private SSLUtilityFactory() {
    }

    /**
     * Create the SSLContext using the default SSL Service (TLS) and default
     * protocol.
     * 
     * @return SSLContext with the created key and trust managers
     * @throws SSLUtilityException
     */
    public static SSLContext createSSLContext() throws SSLUtilityException {
        return getSSLUtilityFactoryDelegate().createSSLContext();
    }

    /**
     * Create the SSLContext using the default SSL Service (TLS) and given
     * sslProtocolType.
     * 
     * @param sslProtocolType
     *            Given SSL protocol type to be passed by all the clients using
     *            their desired enum variant.
     * 
     * @return SSLContext with the created key and trust managers
     * @throws SSLUtilityException
     */
    public static SSLContext createSSLContext(SSLProtocolType sslProtocolType) throws SSLUtilityException {
        return getSSLUtilityFactoryDelegate().createSSLContext(sslProtocolType);
    }

    /**
     * Create the SSLContext using the Given service name, version and given
     * sslProtocolType.
     * 
     * @param serviceName
     *            service name
     * @param serviceVersion
     *            service version
     * @param sslProtocolType
     *            Given SSL protocol type to be passed by all the clients using
     *            their desired enum variant.
     * 
     * @return SSLContext with the created key and trust managers
     * @throws SSLUtilityException
     */
    public static SSLContext createSSLContext(String serviceName, String serviceVersion, SSLProtocolType sslProtocolType)
            throws SSLUtilityException {
        return getSSLUtilityFactoryDelegate().createSSLContext(serviceName, serviceVersion, sslProtocolType);
    }
    
    /**
     * Create the SSLContext using the Given service name and version with the
     * default TLS protocol version
     * 
     * @param serviceName
     *            service name
     * @param serviceVersion
     *            service version
     * 
     * @return SSLContext with the created key and trust managers
     * @throws SSLUtilityException
     */
    public static SSLContext createSSLContext(String serviceName, String serviceVersion)
            throws SSLUtilityException {
        return getSSLUtilityFactoryDelegate().createSSLContext(serviceName, serviceVersion);
    }

    /**
     * Loads the keystore from the well known repositories and creates the key manager. This method is used
     * when a client wants to set only the TrustMangers and SSLContext or customize 
     * the SSLContext creation.
     * 
     * @return A created KeyManager
     * @throws SSLUtilityException
     */
    public static List<KeyManager> getKeyManagers() throws SSLUtilityException {
        return getSSLUtilityFactoryDelegate().getKeyManagers();
    }

    /**
     * Loads the truststore from the well known repositories and creates the trust manager. This method is used
     * when a client wants to set only the KeyMangers and SSLContext or customize 
     * the SSL creation.
     * 
     * @return A created TrustManager
     * @throws SSLUtilityException
     */
    public static List<TrustManager> getTrustManagers() throws SSLUtilityException {
        return getSSLUtilityFactoryDelegate().getTrustManagers();
    }

    // Get the SSLUtilityFactoryDelegate instance to be used to generate the SSLContext,
    // and retrieve KeyManagers and TrustManagers.
    private static SSLUtilityFactoryDelegate getSSLUtilityFactoryDelegate() {
        // Lookup and creation both run under the lock, so concurrent first callers build exactly
        // one delegate. If any step throws, delegate stays null and the next call retries the
        // load.
        synchronized (lock) {
            if (delegate == null) {
                // Create the delegate class
                Class<?> clazz;

                //Find the delegate class itself
                try {
                    // Loading by name keeps the implementation out of this class's compile-time
                    // dependencies. Class.forName also initializes the class, so its static
                    // initializers run here.
                    clazz = Class.forName(sslUtilityImplName);
                } catch (ClassNotFoundException e) {
                    // Setup failures surface as the unchecked ProviderException, not
                    // SSLUtilityException, so callers catching only SSLUtilityException will not
                    // see them.
                    throw new ProviderException("failed to find delegate class: " + sslUtilityImplName,  e);
                }

                //Get its default constructor
                Constructor<?> constructor;
                try {
                    // Only a public no-argument constructor is found. A non-public or
                    // parameterized one ends in the ProviderException below.
                    constructor = clazz.getConstructor();
                } catch (NoSuchMethodException | SecurityException e) {
                    throw new ProviderException("failed to find the default constructor of the delegate class: " + sslUtilityImplName, e);
                } 

                // ClassCastException covers a class that loads but does not implement
                // SSLUtilityFactoryDelegate. InvocationTargetException wraps anything the
                // constructor itself throws.
                try {
                    //Create new delegate object
                    delegate = (SSLUtilityFactoryDelegate) constructor.newInstance();
                } catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | ClassCastException e) {
                    throw new ProviderException("failed to instanstiate the delegate class: " + sslUtilityImplName,  e);
                }
            }
        }
        // Reading outside the lock is sound: this thread either assigned delegate or saw it while
        // holding the lock.
        return delegate;
    }
}
