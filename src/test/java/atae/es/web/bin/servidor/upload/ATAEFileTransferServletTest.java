/*
 * Drives ATAEFileTransferServlet through doPost with multipart bodies built by Formulario, then
 * checks both the files it writes and the plain-text reply, which is the operation context printed
 * as text. Each test expects saved names built as extension, state, original name and date joined
 * by dots, for example "txt3.a.txt." plus FECHA for a.txt sent with state 3. The folder
 * target/prueba-op and the no-session file are shared on disk, so they are wiped both before and
 * after every test.
 */
package atae.es.web.bin.servidor.upload;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

/**
 * ATAEFileTransferServlet bajo el servlet del framework, con fileTransfer.path=target de
 * settings.properties.
 */
class ATAEFileTransferServletTest
{
    /**
     * Day, month and four-digit year with no separators, expected as the last dot-separated part
     * of every saved name; it is computed once, when the class loads.
     */
    private static final String FECHA = new SimpleDateFormat("ddMMyyyy").format(new Date());
    /**
     * Folder expected for the user "prueba-op" that enviar sends as s_cod_logon, placed under the
     * "target" base path.
     */
    private final File carpeta = new File("target", "prueba-op");
    /**
     * With no user or state, the test expects the file in the base folder with nothing between the
     * extension and the first dot, giving "txt.prueba-sin-sesion.txt." plus FECHA.
     */
    private final File sinSesion = new File("target", "txt.prueba-sin-sesion.txt." + FECHA);
    private ATAEFileTransferServlet servlet;

    @BeforeEach
    void iniciar() throws Exception
    {
        // Clearing first removes leftovers of an aborted run; the overwrite test needs the target
        // file not to exist before its first upload.
        borrar();
        servlet = new ATAEFileTransferServlet();
        servlet.init(new MockServletConfig("ATAEFileTransferServlet"));
    }

    @AfterEach
    void borrar()
    {
        File[] ficheros = carpeta.listFiles();
        // listFiles gives null when the folder does not exist, hence the guard; the files go first
        // because File.delete fails on a non-empty folder.
        for (int i = 0; ficheros != null && i < ficheros.length; i++)
            ficheros[i].delete();
        carpeta.delete();
        sinSesion.delete();
    }

    private String enviar(MockHttpServletRequest req, boolean conSesion) throws Exception
    {
        // These two parameters stand in for the user's session data; without them the test expects
        // the servlet to use the base folder.
        if (conSesion)
        {
            req.addParameter("s_cod_logon", "prueba-op");
            req.addParameter("state", "3");
        }
        MockHttpServletResponse res = new MockHttpServletResponse();
        servlet.doPost(req, res);
        return res.getContentAsString();
    }

    @Test
    void guardaCadaFicheroEnLaCarpetaDelUsuarioYLoAnotaEnElContexto() throws Exception
    {
        // One text field and two file parts; the second file holds a NUL and a bare CR LF to check
        // that bytes are stored unchanged.
        String respuesta = enviar(new Formulario().campo("desc", "hola").fichero("f1", "a.txt", "uno\r\n".getBytes())
            .fichero("f2", "b.dat", new byte[] { 0, 13, 10 }).peticion(), true);

        assertArrayEquals("uno\r\n".getBytes(), Files.readAllBytes(new File(carpeta, "txt3.a.txt." + FECHA).toPath()));
        assertArrayEquals(new byte[] { 0, 13, 10 }, Files.readAllBytes(new File(carpeta, "dat3.b.dat." + FECHA).toPath()));
        assertTrue(respuesta.contains("desc=hola"), respuesta);
        // Collections in the reply indent two spaces per level, so a detail inside uploadedFiles
        // sits four spaces in and its fields six.
        assertTrue(respuesta.contains("uploadedFiles:\n    fileDetail:\n      fileNameSource="), respuesta);
        assertTrue(respuesta.contains("fileNameTarget=dat3.b.dat." + FECHA + "\n      path=target" + File.separator
            + "prueba-op\n      length=3\n"), respuesta);
        // Splitting on the marker gives one more piece than there are matches, so subtracting one
        // counts the files reported as saved.
        assertEquals(2, respuesta.split("transferResult=true").length - 1, respuesta);
    }

    @Test
    void unFicheroExistenteSoloSeSobreescribeConSobreescribir() throws Exception
    {
        File guardado = new File(carpeta, "txt3.a.txt." + FECHA);
        enviar(new Formulario().fichero("f1", "a.txt", "uno".getBytes()).peticion(), true);

        // Without the overwrite flag a second upload of the same name is rejected with code 0243
        // followed by the existing file's path.
        assertEquals("Error 0243: " + guardado.getPath(),
            enviar(new Formulario().fichero("f1", "a.txt", "dos".getBytes()).peticion(), true).trim());
        assertArrayEquals("uno".getBytes(), Files.readAllBytes(guardado.toPath()));

        enviar(new Formulario().fichero("f1", "a.txt", "dos".getBytes()).campo("sobreescribir", "1").peticion(), true);
        assertArrayEquals("dos".getBytes(), Files.readAllBytes(guardado.toPath()));
        // The flag works whether its field comes after or before the file part, so the servlet
        // must read it independently of part order.
        enviar(new Formulario().campo("sobreescribir", "1").fichero("f1", "a.txt", "tres".getBytes()).peticion(), true);
        assertArrayEquals("tres".getBytes(), Files.readAllBytes(guardado.toPath()));
    }

    @Test
    void sinUsuarioNiEstadoNiCamposGuardaEnLaCarpetaBase() throws Exception
    {
        String respuesta = enviar(new Formulario().fichero("f1", "prueba-sin-sesion.txt", "uno".getBytes()).peticion(), false);

        assertArrayEquals("uno".getBytes(), Files.readAllBytes(sinSesion.toPath()));
        assertTrue(respuesta.contains("fileNameTarget=" + sinSesion.getName()), respuesta);
    }
}
