<%-- The admin portal: administrator login (JAAS AdminPortal through login.LoginHelper), the
     message of the day with its check, the port usage graph and the log download. --%>
<%@ page contentType="text/html; charset=utf-8" %>
<%@ page import="com.calmelio.ctm.core.tools.ObjectFactory, com.calmelio.ctm.encryption.IEncryptor,
	com.calmelio.ctm.httpapi.Authentication, com.calmelio.ctm.jsp.localization.ResourceTag,
	com.calmelio.ctm.jsp.localization.IResource, com.calmelio.ctm.jsp.sds.Helper,
	com.calmelio.ctm.jsp.sds.AdminMessageValidator, com.calmelio.ctm.jsp.sds.AdminMessageValidatorError,
	com.calmelio.ctm.jsp.sds.login.LoginHelper, com.calmelio.ctm.util.FileUtils, java.io.File, java.io.FileWriter" %>
<%@ taglib prefix="ctm" uri="/WEB-INF/ctm.tld" %>
<ctm:resource uri="portal" lcid='<%= request.getParameter("lcid") %>'>
<%
	IResource resource = ResourceTag.getResource(request, "portal");
	if (null != request.getParameter("logout")) {
		Helper.Admin.removeAuthentication(request);
		response.sendRedirect(request.getRequestURI());
		return;
	}
	Authentication admin = Helper.Admin.getAuthentication(request);
	Throwable loginError = null;
	if ("POST".equals(request.getMethod()) && null != request.getParameter("username")) {
		try {
			// the password travels encrypted with the session ID: this page encrypts it here
			IEncryptor encryptor = (IEncryptor) ObjectFactory.getObject("Encryptor");
			Authentication auth = new Authentication();
			LoginHelper.login(auth, request.getParameter("username"),
				encryptor.encrypt(request.getRequestedSessionId(), String.valueOf(request.getParameter("password"))),
				request.getRequestedSessionId(), LoginHelper.Context.ADMIN);
			Helper.Admin.setAuthentication(request, auth);
			admin = auth;
		} catch (Exception e) {
			loginError = e;
		}
	}
%>
<html>
<head><title><ctm:string id="str_admin_login"/></title></head>
<body>
<% if (null == admin || !admin.isValidAdmin()) { %>
<ctm:fieldset id="login" legend="str_admin_login">
	<% if (null != loginError) { Helper.writeLoginErrorTable(out, loginError, resource); } %>
	<form method="post" action="">
		<ctm:string id="str_username"/> <input name="username"/>
		<ctm:string id="str_password"/> <input name="password" type="password"/>
		<input type="submit" value="<ctm:string id="str_login"/>"/>
	</form>
</ctm:fieldset>
<% } else {
	String message = request.getParameter("motd");
	AdminMessageValidator validator = null;
	if (null != message) {
		validator = new AdminMessageValidator(AdminMessageValidator.prepMessage(message), resource);
		if (validator.isValid()) {
			try (FileWriter writer = new FileWriter(FileUtils.composeAbsolutePath(AdminMessageValidator.MOTD_FILENAME))) {
				writer.write(message);
			}
		}
	}
%>
<p id="admin"><ctm:string id="str_loggedin"/> <%= admin.getLoginName() %> (<a href="?logout=1"><ctm:string id="str_logout"/></a>)</p>
<ctm:fieldset id="message" legend="str_message">
	<% if (null != validator && validator.isValid()) { %><p id="motd-ok"><ctm:string id="str_message_ok"/></p><% } %>
	<% if (null != validator) { for (AdminMessageValidatorError error : validator.getValidationErrors()) { %>
	<p class="motd-error"><%= error.getSDMessage() %></p>
	<% } } %>
	<form method="post" action="">
		<textarea name="motd" rows="4" cols="60"><% if (null != message) { Helper.writeXmlText(out, message); } %></textarea>
		<input type="submit" value="<ctm:string id="str_check"/>"/>
	</form>
</ctm:fieldset>
<ctm:fieldset id="ports" legend="str_port_usage"><% Helper.writePortGraph(out, 500, 160); %></ctm:fieldset>
<p><a id="logs" href="../logs">logs.zip</a></p>
<% } %>
</body>
</html>
</ctm:resource>
