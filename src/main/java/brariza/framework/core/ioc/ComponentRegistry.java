package brariza.framework.core.ioc;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Holds the components named in every components.properties on the classpath, one "name=class"
 * line each. Each component is made once, with its no-argument constructor, on the first lookup.
 */
public class ComponentRegistry
{
    private static Map components;


    /**
     * Returns the component registered under the name, or null.
     */
    public static synchronized Object lookup(String name)
    {
        if (components == null)
        {
            Map made = new HashMap();
            Properties classNames = loadAll("components.properties");
            Iterator names = classNames.stringPropertyNames().iterator();
            while (names.hasNext())
            {
                String componentName = (String) names.next();
                try
                {
                    made.put(componentName, Class.forName(classNames.getProperty(componentName).trim()).newInstance());
                }
                catch (Exception ex)
                {
                    throw new IllegalStateException("Component " + componentName + " cannot be made.", ex);
                }
            }
            components = made;
        }
        return components.get(name);
    }


    /**
     * Reads every properties resource of the name on the classpath into one Properties.
     */
    public static Properties loadAll(String resourceName)
    {
        Properties properties = new Properties();
        try
        {
            Enumeration resources = ComponentRegistry.class.getClassLoader().getResources(resourceName);
            while (resources.hasMoreElements())
            {
                InputStream in = ((URL) resources.nextElement()).openStream();
                try
                {
                    properties.load(in);
                }
                finally
                {
                    in.close();
                }
            }
        }
        catch (IOException ex)
        {
            throw new IllegalStateException("Cannot read " + resourceName, ex);
        }
        return properties;
    }
}
