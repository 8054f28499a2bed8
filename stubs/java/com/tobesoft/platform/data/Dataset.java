/*
 * Stand-in for the MiPlatform server library, which no package registry serves. It is a small
 * replacement written from this project's callers, not the vendor's code, and it reads and writes
 * one plain XML form of its own (see README.md).
 */
package com.tobesoft.platform.data;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A table of columns and rows. Each row has a status ("normal", "insert", "update"); deleted rows
 * are kept apart in the deleted-row buffer. A const column holds one value for every row.
 */
public class Dataset
{
    private String id;

    private List columns = new ArrayList();

    private Map constants = new LinkedHashMap();

    private List rows = new ArrayList();

    private List rowStatus = new ArrayList();

    private List deletedRows = new ArrayList();


    public Dataset(String id)
    {
        this.id = id;
    }


    public String getId()
    {
        return id;
    }


    public void addColumn(String columnId, short type, int size)
    {
        columns.add(new ColumnInfo(columnId, type, size));
    }


    public int getColumnCount()
    {
        return columns.size();
    }


    public String getColumnId(int col)
    {
        return getColumnInfo(col).getId();
    }


    public ColumnInfo getColumnInfo(int col)
    {
        return (ColumnInfo) columns.get(col);
    }


    /**
     * Appends an empty row with the status "normal" and returns its index.
     */
    public int appendRow()
    {
        rows.add(new HashMap());
        rowStatus.add("normal");
        return rows.size() - 1;
    }


    public int getRowCount()
    {
        return rows.size();
    }


    public void setColumn(int row, String col, Object value)
    {
        ((Map) rows.get(row)).put(col, value);
    }


    public void setConstColumn(String col, Object value)
    {
        constants.put(col, value);
    }


    public String getColumnAsString(int row, int col)
    {
        return getColumnAsString(row, getColumnId(col));
    }


    /**
     * The value of a column, or of a const column of that name, as text.
     */
    public String getColumnAsString(int row, String col)
    {
        return getColumn(row, col).asString();
    }


    public byte[] getColumnAsByteArray(int row, String col)
    {
        return getColumn(row, col).asByteArray();
    }


    public String getRowStatus(int row)
    {
        return (String) rowStatus.get(row);
    }


    public int getDeleteRowCount()
    {
        return deletedRows.size();
    }


    public Variant getDeleteColumn(int row, String col)
    {
        return new Variant(((Map) deletedRows.get(row)).get(col));
    }


    private Variant getColumn(int row, String col)
    {
        Map values = (Map) rows.get(row);
        return new Variant(values.containsKey(col) ? values.get(col) : constants.get(col));
    }


    /**
     * Writes the dataset element: columns, consts, rows, then deleted rows.
     */
    void writeTo(PrintWriter out)
    {
        out.println("<dataset id=\"" + Variant.toXml(id) + "\">");
        for (int i = 0; i < columns.size(); i++)
        {
            ColumnInfo info = getColumnInfo(i);
            out.println("<colinfo id=\"" + Variant.toXml(info.getId()) + "\" type=\"" + info.getType() + "\" size=\""
                    + info.size + "\"/>");
        }
        Iterator constIds = constants.keySet().iterator();
        while (constIds.hasNext())
        {
            String constId = (String) constIds.next();
            if (constants.get(constId) != null)
            {
                out.println("<const id=\"" + Variant.toXml(constId) + "\">" + Variant.toXml(constants.get(constId))
                        + "</const>");
            }
        }
        for (int i = 0; i < rows.size(); i++)
        {
            writeRow(out, (Map) rows.get(i), getRowStatus(i));
        }
        for (int i = 0; i < deletedRows.size(); i++)
        {
            writeRow(out, (Map) deletedRows.get(i), "delete");
        }
        out.println("</dataset>");
    }


    private void writeRow(PrintWriter out, Map values, String status)
    {
        out.print("normal".equals(status) ? "<row>" : "<row status=\"" + Variant.toXml(status) + "\">");
        for (int i = 0; i < columns.size(); i++)
        {
            Object value = values.get(getColumnId(i));
            if (value != null)
            {
                out.print("<col id=\"" + Variant.toXml(getColumnId(i)) + "\">" + Variant.toXml(value) + "</col>");
            }
        }
        out.println("</row>");
    }


    /**
     * Reads a dataset element. Values of binary columns (type 9) are decoded from Base64.
     */
    static Dataset readFrom(Element element)
    {
        Dataset dataset = new Dataset(element.getAttribute("id"));
        Map binaryColumns = new HashMap();
        NodeList infos = element.getElementsByTagName("colinfo");
        for (int i = 0; i < infos.getLength(); i++)
        {
            Element info = (Element) infos.item(i);
            short type = Short.parseShort(info.getAttribute("type"));
            dataset.addColumn(info.getAttribute("id"), type, Integer.parseInt(info.getAttribute("size")));
            binaryColumns.put(info.getAttribute("id"), Boolean.valueOf(type == 9));
        }
        NodeList consts = element.getElementsByTagName("const");
        for (int i = 0; i < consts.getLength(); i++)
        {
            Element constant = (Element) consts.item(i);
            dataset.setConstColumn(constant.getAttribute("id"), constant.getTextContent());
        }
        NodeList rowElements = element.getElementsByTagName("row");
        for (int i = 0; i < rowElements.getLength(); i++)
        {
            Element row = (Element) rowElements.item(i);
            Map values = new HashMap();
            NodeList cols = row.getElementsByTagName("col");
            for (int c = 0; c < cols.getLength(); c++)
            {
                Element col = (Element) cols.item(c);
                String colId = col.getAttribute("id");
                values.put(colId, Boolean.TRUE.equals(binaryColumns.get(colId))
                        ? (Object) Base64.getMimeDecoder().decode(col.getTextContent()) : col.getTextContent());
            }
            String status = row.hasAttribute("status") ? row.getAttribute("status") : "normal";
            if ("delete".equals(status))
            {
                dataset.deletedRows.add(values);
            }
            else
            {
                dataset.rows.add(values);
                dataset.rowStatus.add(status);
            }
        }
        return dataset;
    }
}
