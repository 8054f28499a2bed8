package brariza.framework.core.data;

/**
 * The outcome of a business call: a status (1 is success), a message id and its parameters.
 */
public interface IResultMessage
{
    int getStatus();

    String getMessageId();

    String[] getMessageParams();
}
