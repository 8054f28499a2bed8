/*
 * Stand-in for the MiPlatform server library, which no package registry serves. It is a small
 * replacement written from this project's callers, not the vendor's code, and it reads and writes
 * one plain XML form of its own (see README.md).
 */
package com.tobesoft.platform;

import com.tobesoft.platform.data.PlatformData;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.zip.DeflaterOutputStream;

import javax.servlet.http.HttpServletResponse;

/**
 * Writes variables and datasets to an HTTP response: type 1 as the plain XML form, type 2
 * ("binary") as the same XML compressed with Deflater.
 */
public class PlatformResponse
{
    private HttpServletResponse response;

    private int type;

    private String charset;


    public PlatformResponse(HttpServletResponse response, String charset)
    {
        this(response, 1, charset);
    }


    public PlatformResponse(HttpServletResponse response, int type, String charset)
    {
        this.response = response;
        this.type = type;
        this.charset = charset;
    }


    public void sendData(PlatformData data) throws IOException
    {
        OutputStream out = response.getOutputStream();
        if (type == 2)
        {
            response.setContentType("application/octet-stream");
            out = new DeflaterOutputStream(out);
        }
        else
        {
            response.setContentType("text/xml;charset=" + charset);
        }
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, charset));
        writer.println("<?xml version=\"1.0\" encoding=\"" + charset + "\"?>");
        writer.println("<root>");
        data.getVariableList().writeTo(writer, true);
        data.getDatasetList().writeTo(writer, charset, (short) 5, true);
        writer.println("</root>");
        // Closing finishes the compressed stream as well.
        writer.close();
    }
}
