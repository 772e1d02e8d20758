// Stand-in de com.grupobbva.ii.sf.operacion.OperacionPresentacion, del framework que ningun
// registro sirve: la operacion que recibe los datos de una peticion web.
package com.grupobbva.ii.sf.operacion;

import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEOperation;
import com.ibm.dse.base.HashtableFormat;

public class OperacionPresentacion extends DSEOperation
{
    public OperacionPresentacion(String nombre, Context contexto)
    {
        super(nombre, contexto);
    }

    /**
     * El formato con el que se desformatean en el contexto los campos de la peticion.
     */
    public HashtableFormat getRequestFormat(String tipo)
    {
        return new HashtableFormat();
    }
}
