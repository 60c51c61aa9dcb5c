<%-- The user portal's home page: its strings, language, the message of the day, user login
     (JAAS UserPortal through login.UserHelper) and the client installer. --%>
<%@ page contentType="text/html; charset=utf-8" %>
<%@ page import="com.calmelio.ctm.core.tools.ObjectFactory, com.calmelio.ctm.encryption.IEncryptor,
	com.calmelio.ctm.jsp.localization.ResourceTag, com.calmelio.ctm.jsp.sds.Helper,
	com.calmelio.ctm.jsp.sds.AdminMessageValidator, com.calmelio.ctm.jsp.sds.login.UserHelper,
	com.calmelio.ctm.util.FileUtils, java.io.File" %>
<%@ taglib prefix="ctm" uri="/WEB-INF/ctm.tld" %>
<% if (ObjectFactory.RUNNING != ObjectFactory.getStatus().status) { %>
<ctm:initial><html><body><p id="starting"><ctm:string id="str_starting"/></p></body></html></ctm:initial>
<% return; } %>
<ctm:resource uri="portal" lcid='<%= request.getParameter("lcid") %>'>
<%
	if (null != request.getParameter("logout")) {
		session.invalidate();
		response.sendRedirect(request.getRequestURI());
		return;
	}
	UserHelper user = new UserHelper(request);
	Throwable loginError = null;
	if ("POST".equals(request.getMethod()) && !user.isLoggedIn()) {
		try {
			// the password travels encrypted with the session ID: this page encrypts it here
			IEncryptor encryptor = (IEncryptor) ObjectFactory.getObject("Encryptor");
			user.doLogin(request.getParameter("username"),
				encryptor.encrypt(request.getRequestedSessionId(), String.valueOf(request.getParameter("password"))));
			user = new UserHelper(request);
		} catch (Exception e) {
			loginError = e;
		}
	}
	File motd = new File(FileUtils.composeAbsolutePath(AdminMessageValidator.MOTD_FILENAME));
%>
<html lang="<ctm:lcid/>" dir="<ctm:language key="direction"/>">
<head><title><ctm:string id="str_title"/></title></head>
<body>
<h1><ctm:string id="str_welcome"/></h1>
<p><ctm:string id="str_language"/>: <span id="language"><ctm:language key="name"/> (<ctm:lcid/>)</span></p>
<% if (motd.isFile()) { %>
<ctm:bubble id="motd"><%= Helper.readFile(motd) %></ctm:bubble>
<% } %>
<ctm:fieldset id="login" legend="str_login">
<% if (user.isLoggedIn()) { %>
	<ctm:replace id="str_user"><%= user.getDisplayName() %></ctm:replace>
	<p id="user"><ctm:string id="str_loggedin"/> <ctm:string id="str_user"/> <% if (user.isSSOLogin()) { %>(SSO)<% } %></p>
	<p><a href="?logout=1"><ctm:string id="str_logout"/></a></p>
<% } else { %>
	<% if (null != loginError) { Helper.writeLoginErrorTable(out, loginError, ResourceTag.getResource(request, "portal")); } %>
	<form method="post" action="">
		<ctm:string id="str_username"/> <input name="username"/>
		<ctm:string id="str_password"/> <input name="password" type="password"/>
		<input type="submit" value="<ctm:string id="str_login"/>"/>
	</form>
<% } %>
</ctm:fieldset>
<ul>
	<li><a id="home" href="<ctm:home/>"><ctm:string id="str_home"/></a></li>
	<li><a href="recording/"><ctm:string id="str_recordings"/></a></li>
	<li><a href="admin/"><ctm:string id="str_admin_login"/></a></li>
	<li><ctm:string id="str_installer"/>: <span id="installer"><ctm:installmgr property="installer"/></span>
		<ctm:installmgr property="version"/> (<a id="packages" href="<ctm:packages/>">packages</a>)</li>
</ul>
</body>
</html>
</ctm:resource>
