/*
 * Stand-in for the MiPlatform server library, which no package registry serves. It is a small
 * replacement written from this project's callers, not the vendor's code, and it reads and writes
 * one plain XML form of its own (see README.md).
 */
package com.tobesoft.platform.data;

/**
 * Describes one column of a dataset.
 */
public class ColumnInfo
{
    private String id;

    private short type;

    int size;


    ColumnInfo(String id, short type, int size)
    {
        this.id = id;
        this.type = type;
        this.size = size;
    }


    public String getId()
    {
        return id;
    }


    public short getType()
    {
        return type;
    }
}
