<%@ page contentType="text/html;charset=UTF-8" session="false" %>
<!DOCTYPE html>
<html>
<head><title>EndPointMonitor - error</title></head>
<body>
<h1>Error</h1>
<p>The page could not be shown.</p>
</body>
</html>
