// Stand-in de com.ibm.dse.base.DataCollection: datos en orden, buscados por su nombre.
package com.ibm.dse.base;

import java.util.Enumeration;
import java.util.Vector;

public class DataCollection extends DataElement
{
    protected Vector elementos = new Vector();

    public void addElement(DataElement elemento)
    {
        elementos.addElement(elemento);
    }

    public void removeAll()
    {
        elementos.removeAllElements();
    }

    public DataElement getElementAt(String nombre) throws DSEObjectNotFoundException
    {
        for (Enumeration e = elementos.elements(); e.hasMoreElements();)
        {
            DataElement elemento = (DataElement) e.nextElement();
            if (nombre.equals(elemento.getName()))
                return elemento;
        }
        throw new DSEObjectNotFoundException(nombre);
    }

    /**
     * Devuelve el valor de un DataField, o el propio elemento si es una coleccion.
     */
    public Object getValueAt(String nombre) throws DSEObjectNotFoundException
    {
        DataElement elemento = getElementAt(nombre);
        if (elemento instanceof DataField)
            return ((DataField) elemento).getValue();
        return elemento;
    }

    /**
     * El nombre y, sangrado debajo, cada elemento.
     */
    public String toString()
    {
        StringBuffer texto = new StringBuffer(getName() + ":");
        for (Enumeration e = elementos.elements(); e.hasMoreElements();)
            texto.append("\n  ").append(String.valueOf(e.nextElement()).replace("\n", "\n  "));
        return texto.toString();
    }
}
