package brariza.framework.core.data;

/**
 * The channel a request came in by.
 */
public interface IChannel
{
}
