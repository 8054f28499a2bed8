package brariza.framework.online.channel.handler.internal;

import brariza.framework.online.channel.core.IRequestContext;

/**
 * Turns the protocol objects of a request into a request context.
 */
public abstract class AbsRequestHandler
{
    public abstract IRequestContext getRequestContext(Object readProtocol, Object writeProtocol);
}
