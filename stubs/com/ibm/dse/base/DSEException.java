// Stand-in de com.ibm.dse.base.DSEException, del framework DSE que ningun registro sirve.
package com.ibm.dse.base;

public class DSEException extends Exception
{
    public DSEException(String mensaje)
    {
        super(mensaje);
    }
}
