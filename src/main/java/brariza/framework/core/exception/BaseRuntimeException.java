/*
 * Carries a message id, which also serves as the exception message, with optional message
 * parameters and cause; the shorter constructors pass null for whatever they lack.
 */
package brariza.framework.core.exception;

/**
 * An unchecked exception that carries a message id and the message's parameters.
 */
public class BaseRuntimeException extends RuntimeException
{
    private String messageId;

    private String[] messageParams;


    public BaseRuntimeException(String messageId)
    {
        this(messageId, null, null);
    }


    public BaseRuntimeException(String messageId, Throwable cause)
    {
        this(messageId, null, cause);
    }


    public BaseRuntimeException(String messageId, String[] messageParams, Throwable cause)
    {
        super(messageId, cause);
        this.messageId = messageId;
        this.messageParams = messageParams;
    }


    public String getMessageId()
    {
        return messageId;
    }


    /**
     * Null unless the three-argument constructor got an array; XmiServlet copies it into the
     * failure ResultMessage.
     */
    public String[] getMessageParams()
    {
        return messageParams;
    }
}
