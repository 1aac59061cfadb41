package com.jaltatia.collaboration.ssl.util;

/**
 * The exception that the SSLUtility methods could throw.
 */
public class SSLUtilityException extends Exception
{
    /**
     * Fixed serialization version. Keep it unless the serialized form changes, so instances
     * serialized earlier still deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * @param message
     *            Exception message string.
     */
    public SSLUtilityException(String message)
    {
        super(message);
    }

    /**
     * @param message
     *            Exception message string.
     * @param e
     *            chained exception
     */
    public SSLUtilityException(String message, Throwable e)
    {
        super(message, e);
    }

}
