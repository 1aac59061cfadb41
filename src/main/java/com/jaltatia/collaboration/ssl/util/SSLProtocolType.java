package com.jaltatia.collaboration.ssl.util;

/**
 * An enum type to specify the SSL protocol type to be used on the createSSLContext() calls
 */

public enum SSLProtocolType {
    /**
     *  Pick highest possible TLS version (TLS 1.3, TLS 1.2, etc. depending on JVM/JDK version and its configuration)
     */
    TLS("TLS"), 
    
    /**
     * Use TLS 1.2
     */
    TLSv1_2("TLSv1.2"),
    
    /**
     * Use TLS 1.3
     */
    TLSv1_3("TLSv1.3");
    
    /**
     * Standard name handed to SSLContext.getInstance(). It must match a protocol the installed
     * JSSE provider supports, or creating the context fails.
     */
    private final String protocolString;
    
    SSLProtocolType(String protocolString) {
        this.protocolString = protocolString;
    }
    
    /**
     * @return Enum variant as associated with String to be passed in an internal call to SSLContext.getInstance().
     */
    public String getProtocolString() {
        return protocolString;
    }
}
