<%-- The server's root: the portal. --%>
<% response.sendRedirect("/scopia/"); %>
