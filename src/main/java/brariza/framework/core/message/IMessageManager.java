package brariza.framework.core.message;

/**
 * Finds messages by id; registered as nc.core.IMessageManager.
 */
public interface IMessageManager
{
    IMessage getMessage(String id);
}
