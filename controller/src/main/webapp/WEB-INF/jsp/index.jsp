<%@ page contentType="text/html;charset=UTF-8" session="false" %>
<!DOCTYPE html>
<html>
<head><title>EndPointMonitor</title></head>
<body>
<h1>EndPointMonitor</h1>
<p>The console's browser front end is not part of this build; its JSON endpoints answer under /config, /reporting, /audit and /login.</p>
</body>
</html>
