/*
 * Lets the client pick the target directory through the "dirTarget" request parameter. It returns
 * null when the parameter is absent, null or blank. It accepts the value only if its canonical
 * form equals, or lies inside, the superclass default directory; otherwise it raises "0241".
 */
package atae.es.web.bin.servidor.upload;

import com.grupobbva.ii.sf.base.BbvaException;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class ATAESimpleFileNameGenerator extends ATAEFileNameGenerator
{

    public String getDirTarget() throws BbvaException
    {
        Vector aux = (Vector) getParameters().get("dirTarget");

        if (aux == null)
            return null;

        Object obj = aux.elementAt(0);

        if (obj == null)
            return null;

        if (String.valueOf(obj).trim().length() == 0)
            return null;

        // El cliente elige el directorio: ha de quedar dentro del directorio por defecto.
        File base = new File(super.getDirTarget());
        File dirTarget = new File(String.valueOf(obj));
        try
        {
            // Canonical paths resolve ".." and links before comparing, so "base/../other" is not
            // treated as inside base.
            if (!dirTarget.getCanonicalFile().equals(base.getCanonicalFile()) && !isInsideDir(base, dirTarget))
                throw new BbvaException("0241");
        }
        catch (IOException ioex)
        {
            // If a canonical path cannot be computed, the directory is refused rather than used
            // unchecked.
            throw new BbvaException("0241");
        }

        // The value is returned as the client sent it, not in its canonical form.
        return String.valueOf(obj);
    }
}
