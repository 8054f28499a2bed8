package brariza.framework.online.channel.core;

import brariza.framework.core.data.IOnlineContext;

/**
 * A business result to render, with the protocol objects to read from and write to.
 */
public interface IResponseContext
{
    Object getReadProtocol();

    Object getWriteProtocol();

    IOnlineContext getOnlineContext();

    Object getBizData();
}
