// Stand-in de com.ibm.dse.base.HashtableFormat: pasa las entradas de una tabla al contexto.
package com.ibm.dse.base;

import java.util.Enumeration;

public class HashtableFormat
{
    /**
     * Pone cada entrada de la tabla en el contexto bajo su clave; una tabla null no pone nada.
     */
    public void unformat(Hashtable tabla, Context contexto) throws DSEException
    {
        if (tabla == null)
            return;
        for (Enumeration e = tabla.keys(); e.hasMoreElements();)
        {
            Object clave = e.nextElement();
            contexto.setValueAt(String.valueOf(clave), tabla.get(clave));
        }
    }
}
