// Stand-in de com.ibm.dse.base.DSEObjectNotFoundException: el nombre pedido no esta en la coleccion.
package com.ibm.dse.base;

public class DSEObjectNotFoundException extends DSEException
{
    public DSEObjectNotFoundException(String nombre)
    {
        super("No se ha encontrado " + nombre);
    }
}
