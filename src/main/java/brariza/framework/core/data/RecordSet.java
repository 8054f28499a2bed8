/*
 * Keeps a record set's headers and records in two ordered lists, plus three paging numbers that
 * callers set and read back unchanged. newRecord builds each Record on the very header list this
 * set holds, so a header added after records exist applies to them too. Records are read back by
 * index in creation order.
 */
package brariza.framework.core.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A record set named by its id.
 */
public class RecordSet implements IRecordSet
{
    /**
     * Set by the constructor; no method here reads it back.
     */
    private String id;

    private List headers = new ArrayList();

    private List records = new ArrayList();

    private int pageNo;

    private int recordCountPerPage;

    private int totalRecordCount;


    public RecordSet(String id)
    {
        this.id = id;
    }


    public void addHeader(IRecordHeader header)
    {
        headers.add(header);
    }


    public IRecord newRecord()
    {
        IRecord record = new Record(headers);
        records.add(record);
        return record;
    }


    public int getHeaderCount()
    {
        return headers.size();
    }


    public IRecordHeader getHeader(int index)
    {
        return (IRecordHeader) headers.get(index);
    }


    public int getRecordCount()
    {
        return records.size();
    }


    public IRecord getRecord(int index)
    {
        // The index follows newRecord order; out of range throws IndexOutOfBoundsException.
        return (IRecord) records.get(index);
    }


    public int getPageNo()
    {
        return pageNo;
    }


    public void setPageNo(int pageNo)
    {
        this.pageNo = pageNo;
    }


    public int getRecordCountPerPage()
    {
        return recordCountPerPage;
    }


    public void setRecordCountPerPage(int recordCountPerPage)
    {
        this.recordCountPerPage = recordCountPerPage;
    }


    public int getTotalRecordCount()
    {
        return totalRecordCount;
    }


    /**
     * Kept as given; TestOrderComponent.echo sets it to the record count, for example 3 for
     * ds_order.
     */
    public void setTotalRecordCount(int totalRecordCount)
    {
        this.totalRecordCount = totalRecordCount;
    }
}
