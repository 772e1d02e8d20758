// Stand-in de com.ibm.dse.base.DataElement: un dato con nombre.
package com.ibm.dse.base;

public class DataElement
{
    private String name;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
