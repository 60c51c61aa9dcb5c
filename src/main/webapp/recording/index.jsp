<%-- The recordings list: the recorder's recordings that the user may see (organization, owner,
     visibility), filtered by name, owner, meeting or category and sorted by a column
     (?sort=name|owner|meeting|duration, &desc for the reverse order). --%>
<%@ page contentType="text/html; charset=utf-8" %>
<%@ page import="java.util.ArrayList, java.util.Collections, java.util.Comparator, java.util.List,
	com.calmelio.ctm.recording.IRecordedMeeting, com.calmelio.ctm.httpapi.sds.Helper,
	com.calmelio.ctm.jsp.localization.ResourceTag, com.calmelio.ctm.jsp.sds.login.UserHelper,
	com.calmelio.ctm.jsp.sds.recording.OwnerCache, com.calmelio.ctm.jsp.sds.recording.filters.*,
	com.calmelio.ctm.jsp.sds.recording.comparators.*" %>
<%@ taglib prefix="ctm" uri="/WEB-INF/ctm.tld" %>
<ctm:resource uri="portal" lcid='<%= request.getParameter("lcid") %>'>
<%
	UserHelper user = new UserHelper(request);
	String orgID = user.getOrganizationID();
	OwnerCache owners = new OwnerCache(16, ResourceTag.getResource(request, "portal").getLocale(), orgID);
	List<IFilter> filters = new ArrayList<IFilter>();
	if (null != orgID) {
		filters.add(new OrganizationFilter(orgID));
	}
	filters.add(new OwnerFilter(user.getUserID(), null != request.getParameter("mine")));
	String value;
	if (null != (value = request.getParameter("name"))) { filters.add(new NameColumnFilter(value)); }
	if (null != (value = request.getParameter("owner"))) { filters.add(new OwnerColumnFilter(owners, value)); }
	if (null != (value = request.getParameter("meeting"))) { filters.add(new MeetingColumnFilter(value)); }
	if (null != (value = request.getParameter("category")) && value.length() > 0) { filters.add(new CategoryFilter(value)); }

	List<IRecordedMeeting> recordings = new ArrayList<IRecordedMeeting>();
	for (IRecordedMeeting recording : Helper.Tools.getRecordingMgr().listRecordingInfo()) {
		boolean match = true;
		for (IFilter filter : filters) {
			match = match && filter.match(recording);
		}
		if (match) {
			recordings.add(recording);
		}
	}
	String sort = String.valueOf(request.getParameter("sort"));
	Comparator<IRecordedMeeting> comparator = NameComparator.getInstance();
	if (sort.equals("owner")) { comparator = new OwnerComparator(owners); }
	if (sort.equals("meeting")) { comparator = MeetingComparator.getInstance(); }
	if (sort.equals("duration")) { comparator = DurationComparator.getInstance(); }
	if (null != request.getParameter("desc")) {
		comparator = new ReverseComparator<IRecordedMeeting>(comparator);
	}
	Collections.sort(recordings, comparator);
	List<String> categories = new ArrayList<String>(java.util.Arrays.asList(Helper.Tools.getRecordingMgr().listCategories()));
	Collections.sort(categories, CategoryComparator.getInstance());
	categories.add(0, "");
%>
<html>
<head><title><ctm:string id="str_recordings"/></title></head>
<body>
<h1><ctm:string id="str_recordings"/></h1>
<form method="get" action="">
	<ctm:string id="str_filter"/>: <ctm:string id="str_name"/> <input name="name"/> <ctm:string id="str_owner"/> <input name="owner"/>
	<% com.calmelio.ctm.jsp.sds.Helper.writeSelect(out, "category", categories.toArray(new String[0]), request.getParameter("category")); %>
	<input type="submit" value="<ctm:string id="str_filter"/>"/>
</form>
<table id="recordings">
<tr><th><a href="?sort=name"><ctm:string id="str_name"/></a></th><th><a href="?sort=owner"><ctm:string id="str_owner"/></a></th>
	<th><a href="?sort=meeting"><ctm:string id="str_meeting"/></a></th><th><a href="?sort=duration"><ctm:string id="str_duration"/></a></th><th></th></tr>
<% for (IRecordedMeeting recording : recordings) { %>
<tr class="recording"><td><% com.calmelio.ctm.jsp.sds.Helper.writeXmlText(out, recording.getName()); %></td>
	<td><% com.calmelio.ctm.jsp.sds.Helper.writeXmlText(out, null != owners.getOwner(recording) ? owners.getOwner(recording).getDisplayName() : ""); %></td>
	<td><% com.calmelio.ctm.jsp.sds.Helper.writeXmlText(out, recording.getDisplayMeetingID()); %></td>
	<td><%= recording.getDuration() / 1000 %> s</td>
	<td><select><% com.calmelio.ctm.jsp.sds.Helper.writeCategories(out, recording.getCategories()); %></select></td></tr>
<% } %>
</table>
</body>
</html>
</ctm:resource>
