/*
 * Holds a message text, reason and remark; getName fills the text's numbered placeholders with the
 * parameters through MessageFormat.
 */
package brariza.framework.core.message.internal;

import java.text.MessageFormat;

import brariza.framework.core.message.IMessage;

public class DefaultMessage implements IMessage
{
    private String text;

    private String reason;

    private String remark;


    public DefaultMessage(String text, String reason, String remark)
    {
        this.text = text;
        this.reason = reason;
        this.remark = remark;
    }


    public String getName(String[] params)
    {
        // The cast passes the array as the whole argument list: "Total {0}" with {"5"} gives
        // "Total 5". A single quote in the text starts a quoted section, so it must be doubled to
        // show.
        return MessageFormat.format(text, (Object[]) params);
    }


    public String getReason()
    {
        return reason;
    }


    public String getRemark()
    {
        return remark;
    }
}
