package brariza.framework.core.data;

import java.util.Date;

/**
 * One request's transaction: its request id, the transaction id sent by the client, and the
 * times at which the business call started and ended.
 */
public interface ITransaction
{
    String getRequestId();

    String getTxId();

    Date getStartTime();

    void setStartTime(Date startTime);

    Date getEndTime();

    void setEndTime(Date endTime);
}
