/*
 * Holds one request's ids, async flag and request time, fixed at construction, plus start and end
 * times set later. XmiServlet sets the start time just before the business call and the end time
 * after it, also when a BaseRuntimeException becomes a failure result. Both times are null until
 * then, and the Date objects are stored and returned as given.
 */
package brariza.framework.core.data;

import java.util.Date;

public class Transaction implements ITransaction
{
    private String requestId;

    private String txId;

    private boolean isAsync;

    private Date requestTime;

    private Date startTime;

    private Date endTime;


    public Transaction(String requestId, String txId, boolean isAsync, Date requestTime)
    {
        this.requestId = requestId;
        this.txId = txId;
        this.isAsync = isAsync;
        this.requestTime = requestTime;
    }


    public String getRequestId()
    {
        return requestId;
    }


    public String getTxId()
    {
        return txId;
    }


    public Date getStartTime()
    {
        return startTime;
    }


    public void setStartTime(Date startTime)
    {
        this.startTime = startTime;
    }


    public Date getEndTime()
    {
        return endTime;
    }


    public void setEndTime(Date endTime)
    {
        this.endTime = endTime;
    }
}
