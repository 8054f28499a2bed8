package brariza.framework.core.log;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The framework's logs.
 */
public class LogManager
{
    public static Log getFwkLog()
    {
        return LogFactory.getLog("brariza.framework");
    }


    /**
     * The log of the data that handlers transform.
     */
    public static Log getTransformLogger()
    {
        return LogFactory.getLog("brariza.framework.transform");
    }
}
