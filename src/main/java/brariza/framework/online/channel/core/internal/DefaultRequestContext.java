/*
 * Carries a request's command id, business data, online context and the two protocol objects it
 * was read from. Only the business data and the online context have getters. XmiServlet passes
 * getBizData to the business method and hands the same context to the view.
 */
package brariza.framework.online.channel.core.internal;

import brariza.framework.core.data.IDataSet;
import brariza.framework.core.data.IOnlineContext;
import brariza.framework.online.channel.core.IRequestContext;

public class DefaultRequestContext implements IRequestContext
{
    private String commandId;

    /**
     * The business method gets this object itself as its argument, so changes it makes, such as
     * echo's paging values, land here.
     */
    private IDataSet bizData;

    private IOnlineContext onlineContext;

    private Object readProtocol;

    private Object writeProtocol;


    public DefaultRequestContext(String commandId, IDataSet bizData, IOnlineContext onlineContext,
            Object readProtocol, Object writeProtocol)
    {
        this.commandId = commandId;
        this.bizData = bizData;
        this.onlineContext = onlineContext;
        this.readProtocol = readProtocol;
        this.writeProtocol = writeProtocol;
    }


    public IDataSet getBizData()
    {
        return bizData;
    }


    public IOnlineContext getOnlineContext()
    {
        return onlineContext;
    }
}
