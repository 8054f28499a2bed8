package brariza.framework.core.data;

import java.util.Iterator;
import java.util.Map;

/**
 * The business data of one request or result: fields, record sets, one object and the result
 * message.
 */
public interface IDataSet
{
    /**
     * Adds every entry of the map as a field.
     */
    void putFieldMap(Map fieldMap);

    Object getField(String name);

    /**
     * The field names, in the order they were put.
     */
    Iterator getFieldKeys();

    void putRecordSet(String id, IRecordSet recordSet);

    IRecordSet getRecordSet(String id);

    /**
     * The record set ids, in the order they were put.
     */
    Iterator getRecordSetIds();

    Object getObject();

    void setObject(Object object);

    IResultMessage getResultMessage();

    void setResultMessage(IResultMessage resultMessage);
}
