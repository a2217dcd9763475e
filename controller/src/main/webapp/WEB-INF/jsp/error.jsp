<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>EndPointMonitor - error</title></head>
<body>
<h1>Error</h1>
<p>The page could not be shown.</p>
</body>
</html>
