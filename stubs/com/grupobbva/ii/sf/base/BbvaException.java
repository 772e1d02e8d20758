// Stand-in de com.grupobbva.ii.sf.base.BbvaException, del framework que ningun registro sirve:
// solo los miembros que usa el proyecto.
package com.grupobbva.ii.sf.base;

public class BbvaException extends Exception
{
    public String codigo;
    public Object[] parametros;

    public BbvaException(String codigo)
    {
        this(codigo, null, null);
    }

    public BbvaException(String codigo, String tipo, Object[] parametros)
    {
        super(codigo);
        this.codigo = codigo;
        this.parametros = parametros;
    }
}
