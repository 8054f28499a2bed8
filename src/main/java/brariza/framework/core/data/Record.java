/*
 * Stores a row's values by header name and reads them by position through the header list it is
 * given, which RecordSet passes as its own live list.
 */
package brariza.framework.core.data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A record on the header list of its record set.
 */
public class Record implements IRecord
{
    private List headers;

    private Map values = new HashMap();


    public Record(List headers)
    {
        this.headers = headers;
    }


    public void set(String name, Object value)
    {
        values.put(name, value);
    }


    public Object get(int index)
    {
        // An unset name gives null; an index beyond the header list throws from the list.
        return values.get(((IRecordHeader) headers.get(index)).getName());
    }
}
