package brariza.framework.core.data;

/**
 * The terminal a request came from.
 */
public interface ITerminal
{
}
