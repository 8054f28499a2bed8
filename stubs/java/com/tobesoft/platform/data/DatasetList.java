/*
 * Stand-in for the MiPlatform server library, which no package registry serves. It is a small
 * replacement written from this project's callers, not the vendor's code, and it reads and writes
 * one plain XML form of its own (see README.md).
 */
package com.tobesoft.platform.data;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Datasets, kept in the order they were added.
 */
public class DatasetList
{
    private List datasets = new ArrayList();


    public void add(Dataset dataset)
    {
        datasets.add(dataset);
    }


    public Iterator iterator()
    {
        return datasets.iterator();
    }


    /**
     * Writes every dataset element. Charset, save type and flag are taken for the caller's
     * signature: this stand-in has a single form.
     */
    public void writeTo(PrintWriter out, String charset, short saveType, boolean flag)
    {
        for (int i = 0; i < datasets.size(); i++)
        {
            ((Dataset) datasets.get(i)).writeTo(out);
        }
    }


    /**
     * Adds every dataset element below root.
     */
    public void readFrom(Element root)
    {
        NodeList elements = root.getElementsByTagName("dataset");
        for (int i = 0; i < elements.getLength(); i++)
        {
            add(Dataset.readFrom((Element) elements.item(i)));
        }
    }
}
