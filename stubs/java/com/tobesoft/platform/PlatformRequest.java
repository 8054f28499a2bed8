/*
 * Stand-in for the MiPlatform server library, which no package registry serves. It is a small
 * replacement written from this project's callers, not the vendor's code, and it reads and writes
 * one plain XML form of its own (see README.md).
 */
package com.tobesoft.platform;

import com.tobesoft.platform.data.DatasetList;
import com.tobesoft.platform.data.VariableList;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.InflaterInputStream;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads the variables and datasets of a request, from the body of an HTTP request or from a
 * stream. Content type 1 is the plain XML form, type 2 the same XML compressed with Deflater.
 */
public class PlatformRequest
{
    private HttpServletRequest request;

    private InputStream in;

    private String charset;

    private int contentType = 1;

    private VariableList variableList = new VariableList();

    private DatasetList datasetList = new DatasetList();


    public PlatformRequest(HttpServletRequest request, String charset)
    {
        this.request = request;
        this.charset = charset;
    }


    public PlatformRequest(InputStream in, String charset)
    {
        this.in = in;
        this.charset = charset;
    }


    public void setContentType(int contentType)
    {
        this.contentType = contentType;
    }


    /**
     * Parses the data. Content that is not the XML form is reported as an IOException.
     */
    public void receiveData() throws IOException
    {
        InputStream data = (in != null) ? in : request.getInputStream();
        if (contentType == 2)
        {
            data = new InflaterInputStream(data);
        }
        try
        {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new InputStreamReader(data, charset))).getDocumentElement();
            variableList.readFrom(root);
            datasetList.readFrom(root);
        }
        catch (ParserConfigurationException ex)
        {
            throw new IOException(ex);
        }
        catch (SAXException ex)
        {
            throw new IOException(ex);
        }
    }


    public VariableList getVariableList()
    {
        return variableList;
    }


    public DatasetList getDatasetList()
    {
        return datasetList;
    }
}
