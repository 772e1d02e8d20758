<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- Respuesta de ATAESimpleFileTransferServlet: los ficheros recibidos (atributo "datos") --%>
<html>
<head><title>Transmisi&oacute;n de ficheros</title></head>
<body>
<h2>Ficheros recibidos</h2>
<table border="1">
<tr><th>Campo</th><th>Fichero origen</th><th>Fichero destino</th><th>Directorio</th><th>Longitud</th><th>Resultado</th></tr>
<c:forEach items="${datos}" var="fichero">
<tr>
<td><c:out value="${fichero.key}"/></td>
<td><c:out value="${fichero.value.fileNameSource}"/></td>
<td><c:out value="${fichero.value.fileNameTarget}"/></td>
<td><c:out value="${fichero.value.path}"/></td>
<td><c:out value="${fichero.value.length}"/></td>
<td><c:out value="${fichero.value.transferResult}"/></td>
</tr>
</c:forEach>
</table>
</body>
</html>
