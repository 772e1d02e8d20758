/*
 * Holds the metadata and optional in-memory content of one transferred file. It records the source
 * and target names, the directory, the content and transfer types, a result flag, a length and a
 * timestamp. String fields start as "" and the result as false, while length, timestamp and data
 * start as null. getFile joins the path and target name, getLength falls back to the size of that
 * file, and toString builds a fixed-width record for traces.
 */
package atae.es.web.bin.servidor.upload;

import java.io.File;

public class ATAETransferedFileDetail
{

    private String fileNameSource = "";
    private String fileNameTarget = "";
    private String path = "";
    private String contentType = "";
    private String transferType = "";
    /**
     * The non-null default keeps getTransferResult().toString() working for details whose result
     * was never set.
     */
    private Boolean transferResult = new Boolean(false);
    private java.lang.Integer length;
    private java.util.Date timeStamp;
    private java.io.ByteArrayOutputStream data;

    public ATAETransferedFileDetail()
    {
        super();
    }

    public ATAETransferedFileDetail(
                                    String fileNameSrc,
                                    String fileNameTrg,
                                    String contType,
                                    String transType,
                                    String pathFinal)
    {
        super();
        fileNameSource = fileNameSrc;
        fileNameTarget = fileNameTrg;
        contentType = contType;
        transferType = transType;
        path = pathFinal;
    }

    public String getContentType()
    {
        return contentType;
    }

    public java.io.ByteArrayOutputStream getData()
    {
        return data;
    }

    public File getFile()
    {
        // Un campo de fichero vacio deja el nombre destino en "": no hay fichero.
        if (path == null || fileNameTarget == null || fileNameTarget.length() == 0)
            return null;

        return new File(path + File.separator + fileNameTarget);
    }

    public String getFileNameSource()
    {
        return fileNameSource;
    }

    public String getFileNameTarget()
    {
        return fileNameTarget;
    }

    /**
     * Si no se ha fijado la longitud, o era 0, se calcula a partir del fichero destino
     * (que puede no estar escrito aun).
     */
    public java.lang.Integer getLength()
    {
        // File.length returns 0 for a file that does not exist yet, so a stored 0 is recomputed on
        // every later call until the file has content.
        if (length == null || length.intValue() == 0)
        {
            File fileData = getFile();
            if (fileData != null)
                length = new Integer((int) fileData.length());
        }
        return length;
    }

    public String getPath()
    {
        return path;
    }

    public java.util.Date getTimeStamp()
    {
        return timeStamp;
    }

    public java.lang.Boolean getTransferResult()
    {
        return transferResult;
    }

    public String getTransferType()
    {
        return transferType;
    }

    private String padString(String s, int len)
    {
        String theString = new String();
        char space = ' ';
        String resultString = new String();
        int stringLen = 0;

        if (s != null)
            theString = s;

        // The result always has exactly len characters: longer text is cut, shorter text is padded
        // with spaces. For example, ("abc",5) gives "abc  ", ("abcdefg",5) gives "abcde", and null
        // gives five spaces.
        stringLen = len - theString.length();
        if (stringLen <= 0)
            return theString.substring(0, len);

        for (int i = 0; i < stringLen; i++)
        {
            resultString += space;
        }

        return theString + resultString;
    }

    public void setContentType(String newContentType)
    {
        contentType = newContentType;
    }

    public void setData(java.io.ByteArrayOutputStream newData)
    {
        data = newData;
    }

    public void setFileNameSource(String newFileNameSource)
    {
        fileNameSource = newFileNameSource;
    }

    public void setFileNameTarget(String newFileNameTarget)
    {
        fileNameTarget = newFileNameTarget;
    }

    public void setPath(String newPath)
    {
        path = newPath;
    }

    public void setTimeStamp(java.util.Date data)
    {
        timeStamp = data;

    }

    public void setTransferResult(java.lang.Boolean newTransferResult)
    {
        transferResult = newTransferResult;
    }

    public void setTransferType(String newTransferType)
    {
        transferType = newTransferType;
    }

    public String toString()
    {
        StringBuffer resultString = new StringBuffer();

        // With the widths below, every record is 3+30+30+50+50+15+30+10+10 = 228 characters long,
        // so trace columns line up.
        resultString.append("   ");
        resultString.append(padString(getFileNameSource(), 30));
        resultString.append(padString(getFileNameTarget(), 30));
        resultString.append(padString(getPath(), 50));
        resultString.append(padString(getContentType(), 50));
        // getLength may touch the file system here, and it also caches the size it finds.
        if (getLength() == null)
        {
            resultString.append(padString("", 15));
        }
        else
        {
            resultString.append(padString(String.valueOf(getLength()), 15));
        }
        if (getTimeStamp() == null)
        {
            resultString.append(padString("", 30));
        }
        else
        {
            resultString.append(padString(getTimeStamp().toString(), 30));
        }
        resultString.append(padString(getTransferType(), 10));
        // String.valueOf prints a null result as "null" instead of failing.
        resultString.append(padString(String.valueOf(getTransferResult()), 10));

        return resultString.toString();
    }
}
