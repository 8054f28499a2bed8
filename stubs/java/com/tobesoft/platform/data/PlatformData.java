/*
 * Stand-in for the MiPlatform server library, which no package registry serves. It is a small
 * replacement written from this project's callers, not the vendor's code, and it reads and writes
 * one plain XML form of its own (see README.md).
 */
package com.tobesoft.platform.data;

/**
 * The variables and datasets of one request or response.
 */
public class PlatformData
{
    private VariableList variableList;

    private DatasetList datasetList;


    public PlatformData(VariableList variableList, DatasetList datasetList)
    {
        this.variableList = variableList;
        this.datasetList = datasetList;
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
