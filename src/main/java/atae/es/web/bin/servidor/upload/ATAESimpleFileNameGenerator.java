package atae.es.web.bin.servidor.upload;

import java.util.Vector;

public class ATAESimpleFileNameGenerator extends ATAEFileNameGenerator
{

    public String getDirTarget()
    {
        Vector aux = null;
        aux = (Vector) getParameters().get("dirTarget");

        if (aux == null)
            return null;

        Object obj = aux.elementAt(0);

        if (obj == null)
            return null;

        if (String.valueOf(obj).trim().length() == 0)
            return null;

        return String.valueOf(obj);
    }
}
