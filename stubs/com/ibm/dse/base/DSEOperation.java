// Stand-in de com.ibm.dse.base.DSEOperation: una operacion con nombre y su contexto.
package com.ibm.dse.base;

public class DSEOperation
{
    private String name;
    private Context context;

    public DSEOperation(String name, Context context)
    {
        this.name = name;
        this.context = context;
    }

    public String getName()
    {
        return name;
    }

    public Context getContext()
    {
        return context;
    }

    public DataElement getElementAt(String nombre) throws DSEObjectNotFoundException
    {
        return context.getElementAt(nombre);
    }
}
