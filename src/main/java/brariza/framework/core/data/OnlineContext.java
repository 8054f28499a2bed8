/*
 * Bundles one online request's transaction, user, runtime context, channel and terminal, all fixed
 * at construction, with a mutable attribute map. Only the transaction, runtime context and
 * attributes have getters. getAttributesAll hands out the map itself, so whatever a handler adds
 * is seen by every later reader of this context.
 */
package brariza.framework.core.data;

import java.util.HashMap;
import java.util.Map;

import brariza.framework.core.data.user.IUserInfo;

public class OnlineContext implements IOnlineContext
{
    private ITransaction transaction;

    private IUserInfo userInfo;

    private IRuntimeContext runtimeContext;

    private IChannel channel;

    private ITerminal terminal;

    private Map attributes = new HashMap();


    public OnlineContext(ITransaction transaction, IUserInfo userInfo, IRuntimeContext runtimeContext,
            IChannel channel, ITerminal terminal)
    {
        this.transaction = transaction;
        this.userInfo = userInfo;
        this.runtimeContext = runtimeContext;
        this.channel = channel;
        this.terminal = terminal;
    }


    public ITransaction getTransaction()
    {
        return transaction;
    }


    public IRuntimeContext getRuntimeContext()
    {
        return runtimeContext;
    }


    public Map getAttributesAll()
    {
        return attributes;
    }
}
