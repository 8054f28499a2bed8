package brariza.framework.core.data;

/**
 * A table of records on a list of headers, with its paging information.
 */
public interface IRecordSet
{
    void addHeader(IRecordHeader header);

    /**
     * Appends a new, empty record on the headers and returns it.
     */
    IRecord newRecord();

    int getHeaderCount();

    IRecordHeader getHeader(int index);

    int getRecordCount();

    IRecord getRecord(int index);

    int getPageNo();

    void setPageNo(int pageNo);

    int getRecordCountPerPage();

    void setRecordCountPerPage(int recordCountPerPage);

    int getTotalRecordCount();

    void setTotalRecordCount(int totalRecordCount);
}
