/*
 * Stand-in for the MiPlatform server library, which no package registry serves. It is a small
 * replacement written from this project's callers, not the vendor's code, and it reads and writes
 * one plain XML form of its own (see README.md).
 */
package com.tobesoft.platform.data;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

/**
 * One value, with its text form: dates as yyyyMMddHHmmssSSS, binaries as Base64.
 */
public class Variant
{
    private Object value;


    public Variant(Object value)
    {
        this.value = value;
    }


    public String asString()
    {
        if (value == null || value instanceof String)
        {
            return (String) value;
        }
        if (value instanceof byte[])
        {
            return Base64.getEncoder().encodeToString((byte[]) value);
        }
        if (value instanceof Date)
        {
            return new SimpleDateFormat("yyyyMMddHHmmssSSS").format((Date) value);
        }
        return value.toString();
    }


    byte[] asByteArray()
    {
        if (value == null || value instanceof byte[])
        {
            return (byte[]) value;
        }
        return asString().getBytes(StandardCharsets.UTF_8);
    }


    /**
     * The text form escaped for XML content and attributes.
     */
    static String toXml(Object value)
    {
        String text = new Variant(value).asString();
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
