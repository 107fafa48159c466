package com.quatetix.crypto;

/**
 * Unchecked, so it can carry a checked cause, such as a device CryptoException, out of interface
 * methods that declare none.
 */
public class RuntimeCryptoException
  extends RuntimeException
{
    /**
     * A fixed serialVersionUID keeps serialized instances readable while the class stays
     * compatible.
     */
    private static final long serialVersionUID = -7001901727339639705L;
    
    /**
     * Default constructor for RuntimeCryptoException.
     */
    public RuntimeCryptoException()
    {
        super();
    }
    
    /**
     * Create a RuntimeCryptoException with the given message.
     * @param message the message that will be associated with the exception.
     */
    public RuntimeCryptoException(String message)
    {
        super(message);
    }
    
    /**
     * Create a RuntimeCryptoException with the given message.
     * @param message the message that will be associated with the exception.
     * @param cause the underlying cause of the exception.
     */
    public RuntimeCryptoException(String message, Throwable cause)
    {
        super(message, cause);
    }
    
    /**
     * Create a RuntimeCryptoException with the given cause.
     * @param cause the underlying cause of the exception.
     */
    public RuntimeCryptoException(Throwable cause)
    {
        super(cause);
    }
}
