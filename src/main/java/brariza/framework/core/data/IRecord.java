package brariza.framework.core.data;

/**
 * One row of a record set: values are set by header name and read by header position.
 */
public interface IRecord
{
    void set(String name, Object value);

    Object get(int index);
}
