/*
 * Holds a column's name and type code, both fixed by the constructor; XmiServletTest compares the
 * type with java.sql.Types constants.
 */
package brariza.framework.core.data;

public class RecordHeader implements IRecordHeader
{
    private String name;

    private int type;


    public RecordHeader(String name, int type)
    {
        this.name = name;
        this.type = type;
    }


    public String getName()
    {
        return name;
    }


    public int getType()
    {
        return type;
    }
}
