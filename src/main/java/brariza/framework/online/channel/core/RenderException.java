/*
 * Unchecked rendering failure keyed by a message id, with optional parameters and cause handed to
 * BaseRuntimeException; XmiServletTest expects its name in the 500 body.
 */
package brariza.framework.online.channel.core;

import brariza.framework.core.exception.BaseRuntimeException;

/**
 * Thrown when a view cannot render a result.
 */
public class RenderException extends BaseRuntimeException
{
    public RenderException(String messageId)
    {
        super(messageId);
    }


    public RenderException(String messageId, String[] messageParams, Throwable cause)
    {
        super(messageId, messageParams, cause);
    }
}
