/*
 * Standalone POST servlet for uploads outside the DSE operation flow. It builds an
 * ATAEFileTransferRequest with ATAESimpleFileNameGenerator and forwards the resulting files table
 * to /FileTransferResult.jsp as the request attribute "datos". A BbvaException is turned into
 * message text by BbvaMessageConstructor and forwarded to /FileTransferError.jsp as the attribute
 * "error". If that forward fails, a fixed HTML error page is written straight to the response,
 * with the message HTML-escaped.
 */
package atae.es.web.bin.servidor.upload;

import com.grupobbva.ii.sf.base.BbvaException;
import com.grupobbva.ii.sf.base.BbvaMessageConstructor;
import com.ibm.dse.base.Trace;

import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ATAESimpleFileTransferServlet extends HttpServlet
{

    public void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException
    {
        ATAEFileTransferRequest _request = null;
        try
        {
            // Building the request can raise a BbvaException, for example "0241" when the client's
            // dirTarget lies outside the default directory.
            _request = new ATAEFileTransferRequest(req, new ATAESimpleFileNameGenerator());
            Hashtable files = _request.getFiles();
            // formatNormalResponse catches its own failures, so only exceptions from building the
            // request reach the catch below.
            this.formatNormalResponse(files, req, res);
        }
        catch (BbvaException be)
        {
            gestionarExcepcion(be, req, res);
        }
    }

    public void formatErrorResponse(String resultado, HttpServletRequest req, HttpServletResponse res)
    {
        try
        {

            // get request dispatcher
            req.setAttribute("error", resultado);

            // The forward can fail, for example once the response is committed or the JSP is
            // missing. Every such exception falls through to the inline page below.
            getServletContext().getRequestDispatcher("/FileTransferError.jsp").forward(req, res);

        }
        catch (Exception e)
        {

            Trace.trace(64, getClass().getName() + ".formatErrorResponse: " + e.toString());
            System.out.println("IOException en SimpleFileTransferServlet.formatErrorResponse: " + e.toString());

            //
            // Finaliza la visualizacion del resultado.
            //
            try
            {
                // getOutputStream throws IllegalStateException if a writer was already taken from
                // this response. That case lands in the inner catch, and the client gets no page.
                ServletOutputStream out = null;

                res.setContentType("text/html");
                out = res.getOutputStream();
                out.println("<html>");
                out.println("<head>");
                out.println("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\">");
                out.println("<meta http-equiv=\"Content-Style-Type\" content=\"text/css\">");
                out.println("<meta name=\"GENERATOR\" content=\"Mozilla/4.7 [en] (Win95; I) [Netscape]\">");
                out.println("<meta name=\"Generator\" content=\"IBM WebSphere Page Designer V3.0.1 for Windows\">");
                out.println("<title>Error en Transmisi&oacute;n</title>");
                out.println("</head>");
                out.println("<body text=\"#000000\" bgcolor=\"#66FFFF\" link=\"#0000EE\" vlink=\"#551A8B\" alink=\"#FF0000\">");
                out.println("&nbsp;");
                out.println("<table COLS=1 WIDTH=\"500\">");
                out.println("<tr>");
                out.println("<td>");
                out.println("<center><b><font face=\"Arial,Helvetica\"><font color=\"#3333FF\"><font size=+2>Error en Transmisi&oacute;n</font></font></font></b></center>");
                out.println("</td>");
                out.println("</tr>");
                out.println("<tr>");
                out.println("<td></td>");
                out.println("</tr>");
                out.println("<tr>");
                out.println("<td><font face=\"Arial,Helvetica\">Se ha producido un error en la transmisi&oacute;n de ficheros:</font></td>");
                out.println("</tr>");
                out.println("<tr>");
                // The message is escaped because it can carry values from the request, such as a
                // file name placed in a "0243" error.
                out.println("<td><font face=\"Arial,Helvetica\">" + escaparHtml(resultado) + "</td>");
                out.println("</tr>");
                out.println("<tr>");
                out.println("<td></td>");
                out.println("</tr>");
                out.println("<tr>");
                // The retry link is relative, so it resolves against the current request's path.
                out.println("<td><font face=\"Arial,Helvetica\"><a href=\"bbva.upload.SimpleFileTransferServlet\">Vuelva a intentarlo</a></font></td>");
                out.println("</tr>");
                out.println("</table>");
                out.println("</body>");
                out.println("</html>");

            }
            catch (Exception ex)
            {
                Trace.trace(8, getClass().getName() + ".formatErrorResponse: " + ex.toString());

                System.out.println("IOException en SimpleFileTransferServlet.formatErrorResponse: " + ex.toString());
            }
        }
    }

    /**
     * Escapa los caracteres especiales de HTML del texto que se incluye en la pagina de error.
     */
    private static String escaparHtml(String texto)
    {
        // String.valueOf turns a null message into the text "null", so the loop never meets a
        // null.
        String valor = String.valueOf(texto);
        StringBuffer resultado = new StringBuffer(valor.length());
        for (int i = 0; i < valor.length(); i++)
        {
            char c = valor.charAt(i);
            // Five characters are replaced and everything else is copied as is. For example, <a
            // href='x'> becomes &lt;a href=&#39;x&#39;&gt;.
            switch (c)
            {
                case '&': resultado.append("&amp;"); break;
                case '<': resultado.append("&lt;"); break;
                case '>': resultado.append("&gt;"); break;
                case '"': resultado.append("&quot;"); break;
                case '\'': resultado.append("&#39;"); break;
                default: resultado.append(c);
            }
        }
        return resultado.toString();
    }

    /**
     * Muestra un mensaje de aviso indicando que se ha cargado correctamente el fichero.
     */
    public void formatNormalResponse(Hashtable parametros, HttpServletRequest req, HttpServletResponse res)
    {
        try
        {

            // get request dispatcher
            req.setAttribute("datos", parametros);
            getServletContext().getRequestDispatcher("/FileTransferResult.jsp").forward(req, res);

        }
        catch (Exception e)
        {

            // A failed forward is only logged, so the client may receive an empty response.
            Trace.trace(64, getClass().getName() + ".formatErrorResponse: " + e.toString());
            System.out.println("IOException en SimpleFileTransferServlet.formatNormalResponse: " + e.toString());
        }

    }

    public void gestionarExcepcion(BbvaException be, HttpServletRequest req, HttpServletResponse res)
    {
        String msgError;

        // The message text is built once and used both for the error page and for the console log.
        msgError = BbvaMessageConstructor.construyeMensaje(be);

        formatErrorResponse(msgError, req, res);

        System.out.println("BbvaException: " + msgError);
    }
}
