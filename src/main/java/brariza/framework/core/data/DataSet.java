/*
 * Holds a request's or result's fields and record sets in two insertion-ordered maps, plus one
 * free object and a result message. Callers put data and read it back by name or id, and the key
 * iterators come straight from the maps' key sets, so they list names in put order.
 */
package brariza.framework.core.data;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps fields and record sets in the order they were put.
 */
public class DataSet implements IDataSet
{
    private Map fields = new LinkedHashMap();

    private Map recordSets = new LinkedHashMap();

    private Object object;

    private IResultMessage resultMessage;


    public void putFieldMap(Map fieldMap)
    {
        // Copies every entry of the map; a name already present keeps its first position but takes
        // the new value.
        fields.putAll(fieldMap);
    }


    public Object getField(String name)
    {
        return fields.get(name);
    }


    public Iterator getFieldKeys()
    {
        return fields.keySet().iterator();
    }


    public void putRecordSet(String id, IRecordSet recordSet)
    {
        recordSets.put(id, recordSet);
    }


    public IRecordSet getRecordSet(String id)
    {
        // Null when no record set was put under the id.
        return (IRecordSet) recordSets.get(id);
    }


    public Iterator getRecordSetIds()
    {
        return recordSets.keySet().iterator();
    }


    public Object getObject()
    {
        return object;
    }


    public void setObject(Object object)
    {
        this.object = object;
    }


    public IResultMessage getResultMessage()
    {
        return resultMessage;
    }


    public void setResultMessage(IResultMessage resultMessage)
    {
        this.resultMessage = resultMessage;
    }
}
