// Stand-in de com.ibm.dse.base.DataField: un dato con nombre y valor.
package com.ibm.dse.base;

public class DataField extends DataElement
{
    private Object value;

    public Object getValue()
    {
        return value;
    }

    public void setValue(Object value)
    {
        this.value = value;
    }

    public String toString()
    {
        return getName() + "=" + value;
    }
}
