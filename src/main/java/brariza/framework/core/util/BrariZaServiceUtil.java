package brariza.framework.core.util;

/**
 * Splits a transaction id such as "orders.find" at its last dot into the component id "orders"
 * and the method id "find".
 */
public class BrariZaServiceUtil
{
    /**
     * The part before the last dot; the whole id when there is no dot.
     */
    public static String getComponentId(String txId)
    {
        int dot = (txId == null) ? -1 : txId.lastIndexOf('.');
        return (dot < 0) ? txId : txId.substring(0, dot);
    }


    /**
     * The part after the last dot; null when there is no dot.
     */
    public static String getMethodId(String txId)
    {
        int dot = (txId == null) ? -1 : txId.lastIndexOf('.');
        return (dot < 0) ? null : txId.substring(dot + 1);
    }
}
