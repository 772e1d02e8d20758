// Stand-in de com.ibm.dse.base.Trace: escribe la linea de traza en el log (la salida estandar).
package com.ibm.dse.base;

public class Trace
{
    public static void trace(int nivel, String texto)
    {
        trace(nivel, "", texto);
    }

    public static void trace(int nivel, String componente, String texto)
    {
        System.out.println("Trace(" + nivel + ")" + componente + ": " + texto);
    }
}
