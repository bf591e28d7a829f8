<%@ page import="jwm.jsputils.*" %><%
  JSPUtils jspUtils = new JSPUtils(request,response);
  new CallBack(request,jspUtils,"calleeForm");
  CallBack caller = (CallBack) session.getAttribute("_caller");
%>
<html>
<body>
<h1>callee.jsp</h1>
<a href="<%= caller.getHRef() %>">back to the caller</a>
<form action="<%= caller.getJspName() %>" method="post">
<%= caller.getFormParms() %>
<input type="submit" value="RETURN">
</form>
</body>
</html>
