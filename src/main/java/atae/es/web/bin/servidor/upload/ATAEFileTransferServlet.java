/*
 * Turns a multipart upload into data inside a DSE operation's context. It first loads the
 * name-generator class named by the setting "fileTransfer.nameGeneratorClass" and attaches the
 * operation's context to it. It then builds an ATAEFileTransferRequest from the HTTP request and
 * that generator. Plain request parameters are converted to a DSE Hashtable and unformatted into
 * the context with the operation's request format. Each received file detail becomes a
 * "fileDetail" keyed collection appended to the operation's "uploadedFiles" list. Generator
 * failures surface as BbvaException "0244" and unformat failures as "0106".
 */
package atae.es.web.bin.servidor.upload;

import com.grupobbva.ii.sf.base.BbvaException;
import com.grupobbva.ii.sf.operacion.OperacionPresentacion;
import com.grupobbva.ii.sf.servlets.OperacionCBTFServlet;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEOperation;
import com.ibm.dse.base.DataCollection;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.DataField;
import com.ibm.dse.base.Hashtable;
import com.ibm.dse.base.HashtableFormat;
import com.ibm.dse.base.IndexedCollection;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Settings;
import com.ibm.dse.base.Trace;

import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ATAEFileTransferServlet extends OperacionCBTFServlet
{
    //Traza del file Transfer, mostrando unicamente campos informativos y la longitud en bytes del fichero.
    private KeyedCollection getKCollDetails(Object objetoDetalle) throws BbvaException
    {
        // The result is a fresh "fileDetail" collection for each file, so every list entry owns
        // its own fields.
        KeyedCollection kcResp = new KeyedCollection();
        kcResp.setName("fileDetail");
        // The parameter is typed Object, so anything other than an ATAETransferedFileDetail fails
        // here with a ClassCastException.
        ATAETransferedFileDetail fileDetail = (ATAETransferedFileDetail) objetoDetalle;

        DataField campo = new DataField();
        campo.setName("fileNameSource");
        campo.setValue(fileDetail.getFileNameSource());
        kcResp.addElement(campo);

        campo = new DataField();
        campo.setName("fileNameTarget");
        campo.setValue(fileDetail.getFileNameTarget());
        kcResp.addElement(campo);

        campo = new DataField();
        campo.setName("path");
        campo.setValue(fileDetail.getPath());
        kcResp.addElement(campo);

        campo = new DataField();
        campo.setName("length");
        // getLength may read the size of the target file on disk when no non-zero length was set,
        // and can still return null.
        campo.setValue(fileDetail.getLength());
        kcResp.addElement(campo);

        campo = new DataField();
        campo.setName("timeStamp");
        campo.setValue(fileDetail.getTimeStamp());
        kcResp.addElement(campo);

        campo = new DataField();
        campo.setName("contentType");
        campo.setValue(fileDetail.getContentType());
        kcResp.addElement(campo);

        campo = new DataField();
        campo.setName("transferType");
        campo.setValue(fileDetail.getTransferType());
        kcResp.addElement(campo);

        campo = new DataField();
        campo.setName("transferResult");
        // transferResult defaults to Boolean false, so this yields "false" unless a result was
        // set.
        campo.setValue(fileDetail.getTransferResult().toString());
        kcResp.addElement(campo);

        // The trace line is the detail's fixed-width toString, which calls getLength again.
        Trace.trace(64, "", "Operación de File Transfer: " + "\t" + fileDetail.toString());

        return kcResp;

    }

    /*
     * Captura los objetos necesarios para el tratamiento de los datos, los parsea para
     * capturar sus valores y los almacena en los campos correspondientes.
     */
    public void parameters2Context(final HttpServletRequest req, final HttpServletResponse res, final OperacionPresentacion oper, final String type) throws BbvaException
    {
        IndexedCollection indexedCollection = null;
        KeyedCollection parametros = null;
        KeyedCollection cabeceras = null;
        ATAEFileNameContextGenerator _nameGenerator = null;
        try
        {
            // The named class must have a public no-argument constructor and extend
            // ATAEFileNameContextGenerator. A missing setting, an unknown class or a wrong type
            // all end in the catch below.
            String _className = (String) ((DataCollection) Settings.getSettings()).getValueAt("fileTransfer.nameGeneratorClass");
            _nameGenerator = (ATAEFileNameContextGenerator) (Class.forName(_className).newInstance());
            // The context is attached before the generator is handed to ATAEFileTransferRequest,
            // so it is in place while the request is processed.
            _nameGenerator.setContext(((DSEOperation) oper).getContext());
        }
        catch (Exception e)
        {
            Trace.trace(64, "","Error al instanciar el generador de nombres "+((DSEOperation) oper).getName() + e);
            // Any exception from the three steps above is reported as code "0244"; the original
            // cause goes only to the trace.
            throw new BbvaException("0244");
        }

        ATAEFileTransferRequest _request = new ATAEFileTransferRequest(req, _nameGenerator);

        try
        {
            // 1.- Con el formato de la request se desformatean los parametros en el contexto de la operacion.
            HashtableFormat reqFormat = oper.getRequestFormat(type);
            // transformaHashtable returns null instead of an empty table when the request carried
            // no plain parameters.
            Hashtable tablaParametros = transformaHashtable(_request.getParameters());
            // Operations without a request format for this action type skip unformatting; their
            // files are still listed below.
            if (reqFormat != null)
                reqFormat.unformat(tablaParametros, ((DSEOperation) oper).getContext());

            // 2.- Obtencion de la indexedCollection vacia y "uploadedFiles"
            indexedCollection = (IndexedCollection) ((DSEOperation) oper).getElementAt("uploadedFiles");
            // Clearing the list drops entries from any earlier run on the same context, so it
            // holds only this request's files.
            indexedCollection.removeAll();

            // 3.- Bucle de obtencion de la lista de ficheros recibidos, obtencion de las trazas de
            // la operacion y asignacion de los campos, para acceso desde las clases de negocio.
            Enumeration e = _request.getFiles().elements();

            // Files are appended in the table's enumeration order, not necessarily the order in
            // which they were uploaded.
            while (e.hasMoreElements())
            {
                ATAETransferedFileDetail detalleCinta = (ATAETransferedFileDetail) e.nextElement();
                KeyedCollection kcDetail = getKCollDetails(detalleCinta);
                indexedCollection.addElement(kcDetail);
            }

        }

        catch (DSEException dse)
        {
            // Only DSEException is translated to "0106" here; a BbvaException raised inside the
            // try propagates unchanged.
            Trace.trace(64, "",
                        "Error al desformatear la request para la operación " + ((DSEOperation) oper).getName() + " para la acción " + type + ". " + dse);
            throw new BbvaException("0106");
        }

    }

    /*
     * Transforma un hashtable de java a uno de Bbva.
     */
    private Hashtable transformaHashtable(java.util.Hashtable origen)
    {

        // Each value of origen must be a Vector; only its first element is kept. For example,
        // {"a"=["1","2"], "b"=[null]} gives {"a"="1"}.
        Hashtable destino = new Hashtable();
        Vector Vecaux;
        Object aux;
        Enumeration e_values;
        Enumeration e_keys;
        Object key = null;

        // An empty source gives null, not an empty table.
        if (origen.isEmpty() == true)
        {
            destino = null;
        }
        else
        {
            e_values = origen.elements();
            // Keys and values come from two separate enumerations read in step. This relies on
            // java.util.Hashtable walking both in the same order while origen is unchanged.
            e_keys = origen.keys();

            while (e_values.hasMoreElements() == true)
            {
                Vecaux = (Vector) e_values.nextElement();
                // An empty Vector makes elementAt(0) throw ArrayIndexOutOfBoundsException.
                aux = Vecaux.elementAt(0);
                key = e_keys.nextElement();

                // Hashtable.put does not accept null pointers:
                if (aux != null)
                    destino.put(key, aux);
            }
        }
        return destino;
    }

}
