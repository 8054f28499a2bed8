package brariza.framework.core.data;

/**
 * A column of a record set: its name and its java.sql.Types code.
 */
public interface IRecordHeader
{
    String getName();

    int getType();
}
