package brariza.framework.core.data;

/**
 * The business component and method that a request runs.
 */
public interface IRuntimeContext
{
    String getComponentId();

    String getMethodId();
}
