/*
 * Builds a multipart/form-data body in memory: each campo or fichero call appends one part framed
 * by LIMITE, and peticion adds the closing delimiter and wraps the bytes in a POST request. The
 * calls chain, and peticion must come last, since a second call would append another closing
 * delimiter. Header text is encoded as ISO-8859-1 so each character is one byte, while file data
 * is copied raw.
 */
package atae.es.web.bin.servidor.upload;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.springframework.mock.web.MockHttpServletRequest;

/**
 * Arma una peticion multipart/form-data como la que envia un navegador o curl -F.
 */
class Formulario
{
    private static final String LIMITE = "----limite4711";
    private final ByteArrayOutputStream cuerpo = new ByteArrayOutputStream();

    Formulario campo(String nombre, String valor) throws IOException
    {
        return parte("name=\"" + nombre + "\"\r\n", valor.getBytes("ISO-8859-1"));
    }

    Formulario fichero(String nombre, String fichero, byte[] datos) throws IOException
    {
        return parte("name=\"" + nombre + "\"; filename=\"" + fichero + "\"\r\nContent-Type: application/octet-stream\r\n", datos);
    }

    private Formulario parte(String cabecera, byte[] datos) throws IOException
    {
        // The header text already ends in CR LF, and this adds a second one, forming the blank
        // line that separates a part's headers from its data.
        cuerpo.write(("--" + LIMITE + "\r\nContent-Disposition: form-data; " + cabecera + "\r\n").getBytes("ISO-8859-1"));
        cuerpo.write(datos);
        // This CR LF belongs to the next delimiter, not the data, so "uno\r\n" reaches the server
        // with only its own line break.
        cuerpo.write("\r\n".getBytes("ISO-8859-1"));
        return this;
    }

    MockHttpServletRequest peticion() throws IOException
    {
        MockHttpServletRequest req = new MockHttpServletRequest("POST", "/");
        req.setContentType("multipart/form-data; boundary=" + LIMITE);
        // The closing delimiter ends in "--", which tells the parser that no parts follow.
        cuerpo.write(("--" + LIMITE + "--\r\n").getBytes("ISO-8859-1"));
        req.setContent(cuerpo.toByteArray());
        return req;
    }
}
