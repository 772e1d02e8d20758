// Stand-in de com.grupobbva.ii.sf.servlets.OperacionCBTFServlet, el servlet del framework que
// ningun registro sirve. Hace solo la parte del host: crea la operacion, llama a
// parameters2Context y contesta en texto plano el contexto de la operacion. En lugar de los datos
// de sesion del usuario (s_cod_logon, state) el contexto lleva los parametros de la query string.
package com.grupobbva.ii.sf.servlets;

import com.grupobbva.ii.sf.base.BbvaException;
import com.grupobbva.ii.sf.base.BbvaMessageConstructor;
import com.grupobbva.ii.sf.operacion.OperacionPresentacion;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.IndexedCollection;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OperacionCBTFServlet extends HttpServlet
{
    public void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException
    {
        Context contexto = new Context();
        contexto.setName(getServletName());
        for (Enumeration e = req.getParameterNames(); e.hasMoreElements();)
        {
            String nombre = (String) e.nextElement();
            contexto.setValueAt(nombre, req.getParameter(nombre));
        }
        IndexedCollection ficheros = new IndexedCollection();
        ficheros.setName("uploadedFiles");
        contexto.addElement(ficheros);
        OperacionPresentacion oper = new OperacionPresentacion(getServletName(), contexto);

        String respuesta;
        try
        {
            parameters2Context(req, res, oper, req.getMethod());
            respuesta = contexto.toString();
        }
        catch (BbvaException be)
        {
            respuesta = BbvaMessageConstructor.construyeMensaje(be);
        }
        res.setContentType("text/plain; charset=UTF-8");
        res.getWriter().println(respuesta);
    }

    /**
     * Pasa los datos de la peticion al contexto de la operacion; cada servlet de operacion lo redefine.
     */
    public void parameters2Context(HttpServletRequest req, HttpServletResponse res, OperacionPresentacion oper, String type)
        throws BbvaException
    {
    }
}
