/*
 * Context-aware name generator. It places uploads in a per-user directory: the configured base
 * path (or the superclass default) joined with the user code "s_cod_logon". Target names are built
 * from the extension, the context's "state" value, the original name and today's date. Both
 * lookups read the inherited aCtxtParameters collection and fail with "0240" when it is null. An
 * existing target is rejected with "0243" unless a "sobreescribir" parameter is present.
 */
package atae.es.web.bin.servidor.upload;

import com.grupobbva.ii.sf.base.BbvaException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.DataCollection;
import com.ibm.dse.base.Settings;
import com.ibm.dse.base.Trace;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ATAESimpleFileNameContextGenerator extends ATAEFileNameContextGenerator
{

    public ATAESimpleFileNameContextGenerator()
    {
        super();
    }

    public void existingFileHandler(final String nombre) throws BbvaException
    {
        // Any non-null value of "sobreescribir", even an empty one, allows overwriting. Without it
        // the file name goes into the error as its only parameter.
        if (getParameter("sobreescribir") == null)
        {
            Object[] parametros = new Object[1];
            parametros[0] = nombre;
            throw new BbvaException("0243", "01", parametros);
        }

    }

    public String getDirTarget() throws BbvaException
    {
        String path = "";
        String user = "";
        try
        {
            path = (String) ((DataCollection) Settings.getSettings()).getValueAt("fileTransfer.path");
        }
        catch (DSEObjectNotFoundException e)
        {
            // When "fileTransfer.path" is not configured, the superclass default directory is used
            // instead.
            path = super.getDirTarget();
        }

        if (aCtxtParameters == null)
            throw new BbvaException("0240");

        try
        {
            user = (String) aCtxtParameters.getValueAt("s_cod_logon");
        }
        catch (DSEObjectNotFoundException e)
        {
            // A missing user is only traced; user stays "", so the result ends in a separator,
            // e.g. "/data" gives "/data/".
            Trace.trace(64, "",
                        "File Transefer. No se puede calcular el directorio destino: No se ha encontrado el usuario en el contexto" + e);
        }

        return path + File.separator + user;
    }

    /**
     * Devuelve el texto que sigue al primer punto del nombre, o vacio si no tiene punto.
     */
    private String getExtension(String nombre)
    {
        String extension = "";
        // The split is at the first dot, so "a.tar.gz" gives "tar.gz" and "README" gives "".
        int i = nombre.indexOf(".");
        if (i == -1)
        {
            extension = "";
        }
        else
        {
            extension = nombre.substring(i + 1, nombre.length());
        }
        return extension;
    }

    public String getFileNameTarget(final String nombre) throws BbvaException
    {
/*
 * 		Se introduce el código de estado del usuario que está en transmisión.
 * 		El nombre de salida se forma como [extension + estado].[nombre].[fecha ddMMyyyy]
 */
        String nombreDeSalida = "";
        String estado;
        String extension = this.getExtension(nombre);

        if (aCtxtParameters == null)
            throw new BbvaException("0240");
        try
        {
            // String.valueOf turns a stored null into the text "null"; only a missing entry falls
            // back to "".
            estado = String.valueOf(aCtxtParameters.getValueAt("state"));
        }
        catch (DSEObjectNotFoundException e)
        {
            System.out.println("No se ha encontrado el estado en el contexto" + e);
            estado = "";
        }
        Date ahora = Calendar.getInstance().getTime();
        String fecha = new SimpleDateFormat("ddMMyyyy").format(ahora);

        // For "informe.txt" with state "A", the result is "txtA.informe.txt." followed by today's
        // date in ddMMyyyy form.
        nombreDeSalida = extension + estado + "." + nombre + "." + fecha;
        return nombreDeSalida;
    }
}
