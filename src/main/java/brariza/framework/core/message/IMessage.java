package brariza.framework.core.message;

/**
 * A message text with its reason and remark.
 */
public interface IMessage
{
    /**
     * The text with the parameters filled in as MessageFormat does.
     */
    String getName(String[] params);

    /**
     * The cause of the message in detail.
     */
    String getReason();

    /**
     * What to do about the cause of the message.
     */
    String getRemark();
}
