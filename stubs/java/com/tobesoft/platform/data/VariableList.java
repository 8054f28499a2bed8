/*
 * Stand-in for the MiPlatform server library, which no package registry serves. It is a small
 * replacement written from this project's callers, not the vendor's code, and it reads and writes
 * one plain XML form of its own (see README.md).
 */
package com.tobesoft.platform.data;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Named values, kept in the order they were added; the params element of the XML form.
 */
public class VariableList
{
    private Map values = new LinkedHashMap();


    public void add(String id, Object value)
    {
        values.put(id, value);
    }


    public String getValueAsString(String id)
    {
        return new Variant(values.get(id)).asString();
    }


    /**
     * Writes the params element; a null value is left out. The flag is taken for the caller's
     * signature: this stand-in has a single form.
     */
    public void writeTo(PrintWriter out, boolean flag)
    {
        out.println("<params>");
        Iterator ids = values.keySet().iterator();
        while (ids.hasNext())
        {
            String id = (String) ids.next();
            if (values.get(id) != null)
            {
                out.println("<param id=\"" + Variant.toXml(id) + "\">" + Variant.toXml(values.get(id)) + "</param>");
            }
        }
        out.println("</params>");
    }


    /**
     * Adds every param element below root.
     */
    public void readFrom(Element root)
    {
        NodeList params = root.getElementsByTagName("param");
        for (int i = 0; i < params.getLength(); i++)
        {
            Element param = (Element) params.item(i);
            add(param.getAttribute("id"), param.getTextContent());
        }
    }
}
