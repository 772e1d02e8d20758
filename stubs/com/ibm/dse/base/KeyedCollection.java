// Stand-in de com.ibm.dse.base.KeyedCollection: datos con nombre.
package com.ibm.dse.base;

public class KeyedCollection extends DataCollection
{
    /**
     * Cambia el valor del campo con ese nombre, o lo anade si no esta.
     */
    public void setValueAt(String nombre, Object valor)
    {
        try
        {
            ((DataField) getElementAt(nombre)).setValue(valor);
        }
        catch (DSEObjectNotFoundException e)
        {
            DataField campo = new DataField();
            campo.setName(nombre);
            campo.setValue(valor);
            addElement(campo);
        }
    }
}
