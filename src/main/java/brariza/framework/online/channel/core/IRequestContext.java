package brariza.framework.online.channel.core;

import brariza.framework.core.data.IDataSet;
import brariza.framework.core.data.IOnlineContext;

/**
 * A request as a handler hands it on: its data and its online context.
 */
public interface IRequestContext
{
    IDataSet getBizData();

    IOnlineContext getOnlineContext();
}
