/*
 * Tests ATAESimpleFileTransferServlet, which saves each uploaded file under its own name in the
 * folder given by the dirTarget field. On success it forwards to /FileTransferResult.jsp with a
 * request attribute "datos" mapping each file field name to its ATAETransferedFileDetail. On
 * failure it forwards to /FileTransferError.jsp with the message in the attribute "error". The
 * last test uses ATAEFileTransferRequest directly, without a servlet.
 */
package atae.es.web.bin.servidor.upload;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Hashtable;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

class ATAESimpleFileTransferServletTest
{
    /**
     * NUL, CR LF, "--" and a lone CR mimic the line breaks and dashes of multipart delimiters, and
     * 255 lies outside ASCII, so any line- or text-based handling of the body would change these
     * bytes.
     */
    private static final byte[] BINARIO = { 0, 13, 10, '-', '-', 13, 10, (byte) 255, 13 };

    /**
     * A JUnit folder outside the working directory, used to check that a dirTarget there is
     * refused and receives nothing.
     */
    @TempDir
    Path fuera;

    private Path carpeta;

    private ATAESimpleFileTransferServlet servlet;
    private String destino;

    @BeforeEach
    void iniciar() throws Exception
    {
        servlet = new ATAESimpleFileTransferServlet();
        servlet.init(new MockServletConfig());
        // dirTarget ha de quedar dentro de la carpeta actual
        carpeta = Files.createTempDirectory(Paths.get("target"), "subida");
        // "up" does not exist when the test starts, yet the first test expects files saved there,
        // while a two-level missing path gets Error 0241.
        destino = carpeta.resolve("up").toString();
    }

    private MockHttpServletResponse enviar(MockHttpServletRequest req) throws Exception
    {
        MockHttpServletResponse res = new MockHttpServletResponse();
        servlet.doPost(req, res);
        return res;
    }

    /**
     * Asserts the forward to the error page and returns the message the servlet left in the
     * request.
     */
    private String error(MockHttpServletRequest req) throws Exception
    {
        assertEquals("/FileTransferError.jsp", enviar(req).getForwardedUrl());
        return (String) req.getAttribute("error");
    }

    @Test
    void guardaCadaFicheroEnDirTargetYMuestraElResultado() throws Exception
    {
        MockHttpServletRequest req = new Formulario().campo("dirTarget", destino)
            .fichero("f1", "a.txt", "hola\r\n".getBytes()).fichero("f2", "b.bin", BINARIO).peticion();

        assertEquals("/FileTransferResult.jsp", enviar(req).getForwardedUrl());

        assertArrayEquals("hola\r\n".getBytes(), Files.readAllBytes(new File(destino, "a.txt").toPath()));
        assertArrayEquals(BINARIO, Files.readAllBytes(new File(destino, "b.bin").toPath()));
        Hashtable datos = (Hashtable) req.getAttribute("datos");
        ATAETransferedFileDetail detalle = (ATAETransferedFileDetail) datos.get("f2");
        // One entry per file field, keyed by the field name rather than the file name.
        assertEquals(2, datos.size());
        assertEquals("b.bin", detalle.getFileNameTarget());
        assertEquals(destino, detalle.getPath());
        assertEquals(BINARIO.length, detalle.getLength().intValue());
        assertTrue(detalle.getTransferResult().booleanValue());
    }

    @Test
    void losFicherosAnterioresADirTargetSeGuardanAlFinal() throws Exception
    {
        // dirTarget comes after the files, so the servlet cannot know the folder while reading
        // them; the test name says they are saved at the end. The empty part has filename="" and
        // no bytes, as a browser sends an unused file input.
        MockHttpServletRequest req = new Formulario().fichero("f1", "b.bin", BINARIO)
            .fichero("vacio", "", new byte[0]).campo("dirTarget", destino).peticion();

        enviar(req);

        assertArrayEquals(BINARIO, Files.readAllBytes(new File(destino, "b.bin").toPath()));
        Hashtable datos = (Hashtable) req.getAttribute("datos");
        ATAETransferedFileDetail guardado = (ATAETransferedFileDetail) datos.get("f1");
        assertEquals("b.bin", guardado.getFileNameTarget());
        assertEquals(destino, guardado.getPath());
        assertTrue(guardado.getTransferResult().booleanValue());
        // un campo de fichero sin fichero queda anotado, sin nada que guardar
        ATAETransferedFileDetail vacio = (ATAETransferedFileDetail) datos.get("vacio");
        assertFalse(vacio.getTransferResult().booleanValue());
        assertNull(vacio.getLength());
        // Only b.bin is written: the empty part is recorded in datos but leaves no file.
        assertEquals(1, new File(destino).list().length);
    }

    @Test
    void losErroresMuestranSuMensajeEnLaPaginaDeError() throws Exception
    {
        MockHttpServletRequest noMultipart = new MockHttpServletRequest("POST", "/");
        noMultipart.setContentType("application/x-www-form-urlencoded");
        // A body that is not multipart is refused with code 0222.
        assertEquals("Error 0222", error(noMultipart));

        MockHttpServletRequest sinLimite = new Formulario().campo("dirTarget", destino).peticion();
        // The multipart content type without a boundary parameter gives code 0223.
        sinLimite.setContentType("multipart/form-data");
        assertEquals("Error 0223", error(sinLimite));

        MockHttpServletRequest cortada = new MockHttpServletRequest("POST", "/");
        cortada.setContentType("multipart/form-data; boundary=L");
        // The body stops after one part's headers with no closing delimiter, which gives code
        // 0235.
        cortada.setContent("--L\r\nContent-Disposition: form-data; name=\"desc\"\r\n\r\n".getBytes("ISO-8859-1"));
        assertEquals("Error 0235", error(cortada));

        // No dirTarget field at all gives code 0227.
        assertEquals("Error 0227", error(new Formulario().fichero("f1", "a.txt", BINARIO).peticion()));
        assertEquals("Error 0241", error(new Formulario().campo("dirTarget", carpeta.resolve("no/existe").toString())
            .fichero("f1", "a.txt", BINARIO).peticion()));
        assertEquals("Error 0241", error(new Formulario().campo("dirTarget", fuera.toString())
            .fichero("f1", "a.txt", BINARIO).peticion()));
        assertEquals(0, fuera.toFile().list().length);
        // A file name of ".." is refused with code 0242.
        assertEquals("Error 0242", error(new Formulario().campo("dirTarget", destino)
            .fichero("f1", "..", BINARIO).peticion()));
    }

    @Test
    void laLlamadaDeBibliotecaGuardaEnLaCarpetaActual() throws Exception
    {
        File guardado = new File("prueba-biblioteca.bin");
        try
        {
            // The file part sits between two values of the same field, and no dirTarget is sent,
            // so the file lands in the working directory, which getPath reports as ".".
            ATAEFileTransferRequest peticion = new ATAEFileTransferRequest(new Formulario().campo("color", "rojo")
                .fichero("f1", guardado.getName(), BINARIO).campo("color", "azul").peticion());

            // getParameter gives the last value of a repeated field, while getParameterValues
            // keeps every value in body order.
            assertEquals("azul", peticion.getParameter("color"));
            assertArrayEquals(new String[] { "rojo", "azul" }, peticion.getParameterValues("color"));
            assertEquals(".", peticion.getFileDetails("f1").getPath());
            assertArrayEquals(BINARIO, Files.readAllBytes(guardado.toPath()));
        }
        finally
        {
            // The file is written in the working directory, so it is removed even when an
            // assertion fails.
            guardado.delete();
        }
    }
}
