<%@ page session="false" import="jwm.jsputils.*" %><%
  JSPUtils jspUtils = new JSPUtils(request,response);
  CallBack cb = new CallBack(request,jspUtils,"callerForm");
  String earlier = cb.getCallBack();
  cb.setCallBack();
%>
<html>
<body>
<h1>caller.jsp</h1>
<p>callBack cookie from an earlier visit: <%= earlier %></p>
<a href="callee.jsp?_caller=<%= cb.toSingleParm() %>">go to callee.jsp</a>
</body>
</html>
