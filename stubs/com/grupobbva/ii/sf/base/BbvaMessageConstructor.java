// Stand-in de com.grupobbva.ii.sf.base.BbvaMessageConstructor, del framework que ningun registro
// sirve: el texto que se muestra al usuario se forma con el codigo y los parametros de la excepcion.
package com.grupobbva.ii.sf.base;

public class BbvaMessageConstructor
{
    public static String construyeMensaje(BbvaException be)
    {
        StringBuffer mensaje = new StringBuffer("Error " + be.codigo);
        if (be.parametros != null)
            for (int i = 0; i < be.parametros.length; i++)
                mensaje.append(i == 0 ? ": " : ", ").append(be.parametros[i]);
        return mensaje.toString();
    }
}
