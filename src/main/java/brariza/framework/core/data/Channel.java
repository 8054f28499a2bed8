/*
 * Holds a request channel's cid, pid, channel type and response style type, all fixed by the
 * constructor; no getter exposes them.
 */
package brariza.framework.core.data;

public class Channel implements IChannel
{
    private String cid;

    private String pid;

    private int channelType;

    private int responseStyleType;


    public Channel(String cid, String pid, int channelType, int responseStyleType)
    {
        this.cid = cid;
        this.pid = pid;
        this.channelType = channelType;
        this.responseStyleType = responseStyleType;
    }
}
