/*
 * Packs a business result with the online context and the protocol objects the view reads from and
 * writes to. XmiServlet builds one per request, passing the servlet request and response as the
 * read and write protocols.
 */
package brariza.framework.online.channel.core.internal;

import brariza.framework.core.data.IOnlineContext;
import brariza.framework.online.channel.core.IResponseContext;

public class DefaultResponseContext implements IResponseContext
{
    /**
     * Typed Object; XmiServlet passes its IDataSet result, which is null if the business method
     * returned null.
     */
    private Object bizData;

    private IOnlineContext onlineContext;

    private Object readProtocol;

    private Object writeProtocol;


    public DefaultResponseContext(Object bizData, IOnlineContext onlineContext, Object readProtocol,
            Object writeProtocol)
    {
        this.bizData = bizData;
        this.onlineContext = onlineContext;
        this.readProtocol = readProtocol;
        this.writeProtocol = writeProtocol;
    }


    public Object getReadProtocol()
    {
        return readProtocol;
    }


    public Object getWriteProtocol()
    {
        return writeProtocol;
    }


    public IOnlineContext getOnlineContext()
    {
        return onlineContext;
    }


    public Object getBizData()
    {
        return bizData;
    }
}
