package brariza.framework.core.data;

import java.util.Map;

/**
 * Everything known about an online request besides its data.
 */
public interface IOnlineContext
{
    ITransaction getTransaction();

    IRuntimeContext getRuntimeContext();

    /**
     * The request's attributes; a handler may add to this map.
     */
    Map getAttributesAll();
}
