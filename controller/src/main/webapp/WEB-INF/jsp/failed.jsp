<%@ page contentType="text/html;charset=UTF-8" session="false" %>
<!DOCTYPE html>
<html>
<head><title>EndPointMonitor - start failed</title></head>
<body>
<h1>EndPointMonitor failed to start</h1>
<p>The application could not be initialised. Check the database settings and the log.</p>
</body>
</html>
