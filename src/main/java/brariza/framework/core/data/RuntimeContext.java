/*
 * Names the component and the method that a request runs. XmiServlet looks the component up by the
 * first and calls the method named by the second with an IDataSet.
 */
package brariza.framework.core.data;

public class RuntimeContext implements IRuntimeContext
{
    private String componentId;

    private String methodId;


    public RuntimeContext(String componentId, String methodId)
    {
        this.componentId = componentId;
        this.methodId = methodId;
    }


    public String getComponentId()
    {
        return componentId;
    }


    public String getMethodId()
    {
        return methodId;
    }
}
