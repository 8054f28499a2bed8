/*
 * Holds a business outcome's status, message id and parameters, fixed at construction and returned
 * as stored. XmiServlet uses status -1 for a caught BaseRuntimeException, and TestOrderComponent
 * uses 1 for success.
 */
package brariza.framework.core.data;

public class ResultMessage implements IResultMessage
{
    private int status;

    private String messageId;

    private String[] messageParams;


    public ResultMessage(int status, String messageId, String[] messageParams)
    {
        this.status = status;
        this.messageId = messageId;
        this.messageParams = messageParams;
    }


    public int getStatus()
    {
        return status;
    }


    public String getMessageId()
    {
        return messageId;
    }


    public String[] getMessageParams()
    {
        return messageParams;
    }
}
