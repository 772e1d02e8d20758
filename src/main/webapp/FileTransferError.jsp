<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- Respuesta de error de ATAESimpleFileTransferServlet: el mensaje (atributo "error") --%>
<html>
<head><title>Error en Transmisi&oacute;n</title></head>
<body>
<h2>Error en Transmisi&oacute;n</h2>
<p>Se ha producido un error en la transmisi&oacute;n de ficheros:</p>
<p><c:out value="${error}"/></p>
</body>
</html>
