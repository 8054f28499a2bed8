package brariza.framework.core.message.internal;

import java.util.Properties;

import brariza.framework.core.ioc.ComponentRegistry;
import brariza.framework.core.message.IMessage;
import brariza.framework.core.message.IMessageManager;

/**
 * Reads the messages of every messages.properties on the classpath: "ID=text with {0}",
 * "ID.reason=..." and "ID.remark=...". An unknown id gives its own id as the text.
 */
public class DefaultMessageManager implements IMessageManager
{
    private Properties messages = ComponentRegistry.loadAll("messages.properties");


    public IMessage getMessage(String id)
    {
        return new DefaultMessage(messages.getProperty(id, id), messages.getProperty(id + ".reason"),
                messages.getProperty(id + ".remark"));
    }
}
