package com.calmelio.ctm.httpapi;

import com.calmelio.ctm.core.settings.ISettingsMgr;
import com.calmelio.ctm.core.tools.ObjectFactory;
import com.calmelio.ctm.core.tools.errors.ObjectFactoryException;
import com.calmelio.ctm.httpapi.errors.InternalServerErrorException;
import com.calmelio.ctm.localization.ILocalizationMgr;

import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * This class defines a collection of helper methods.<br>
 */
public final class Helper {

    /**
     * Builds display name for a person.<br>
     * The western name order is always used. If possible, use
     * <code>buildDisplayName(sFirstName, sLastName, locale)</code> instead.
     *
     * @param sFirstName
     *        first name
     * @param sLastName
     *        last name
     * @return name to display
     * @deprecated Use
     *             <code>buildDisplayName(<em>FirstName</em>, <em>LastName</em>, <em>preferredLocale</em>)</code>
     *             with the preferred locale or {@link #buildDisplayName(String, String, Enumeration)}.
     */
    @Deprecated
    public static final String buildDisplayName(String sFirstName, String sLastName) {
        // Any order other than exactly "eastern" gives first name then last name, so this constant
        // fixes the western order.
        return buildDisplayName(sFirstName, sLastName, "western");
    }

    /**
     * Builds display name for a person.<br>
     * The name order is retrieved from localization attributes.
     *
     * @param sFirstName
     *        first name
     * @param sLastName
     *        last name
     * @param locales
     *        locales to use for building the name
     * @return name to display
     */
    public static final String buildDisplayName(String sFirstName, String sLastName, Enumeration<?> locales) {
        String sNameOrder = null;
        try {
            ILocalizationMgr localizationMgr = (ILocalizationMgr) ObjectFactory.getObject("localizationmgr");
            Map<String, String> languageAttributes = localizationMgr.getLanguageMap(locales);
            // A missing language map or a missing "nameorder" entry leaves the order null, which
            // falls back to western order.
            sNameOrder = null != languageAttributes ? languageAttributes.get("nameorder") : null;
        }
        catch (ObjectFactoryException e) {
            // if exception then the Eastern order will not be used.
            // It is not mandatory to use the eastern order.
        }
        return buildDisplayName(sFirstName, sLastName, sNameOrder);
    }

    /**
     * Builds display name for a person.<br>
     * The name order is retrieved from localization attributes.
     *
     * @param sFirstName
     *        first name
     * @param sLastName
     *        last name
     * @param locale
     *        locale to use for building the name
     * @return name to display
     */
    public static final String buildDisplayName(String sFirstName, String sLastName, Locale locale) {
        String sNameOrder = null;
        try {
            ILocalizationMgr localizationMgr = (ILocalizationMgr) ObjectFactory.getObject("localizationmgr");
            Map<String, String> languageAttributes = localizationMgr.getLanguageMap(locale);
            sNameOrder = null != languageAttributes ? languageAttributes.get("nameorder") : null;
        }
        catch (ObjectFactoryException e) {
            // if exception then the Eastern order will not be used.
            // It is not mandatory to use the eastern order.
        }
        return buildDisplayName(sFirstName, sLastName, sNameOrder);
    }

    /**
     * Builds display name for a person.<br>
     *
     * @param sFirstName
     *        first name
     * @param sLastName
     *        last name
     * @param sNameOrder
     *        "eastern" | "western"
     * @return name to display
     */
    public static final String buildDisplayName(String sFirstName, String sLastName, String sNameOrder) {
        String s1;
        String s2;
        // The match is case-sensitive, so "Eastern" or null gives western order. Example: ("Anna",
        // "Lee", "eastern") gives "Lee Anna".
        if (null != sNameOrder && sNameOrder.equals("eastern")) {
            s1 = sLastName;
            s2 = sFirstName;
        }
        else {
            s1 = sFirstName;
            s2 = sLastName;
        }

        StringBuilder sb = new StringBuilder();
        // The separating space is added only when both parts are non-empty. An empty leading part
        // yields the trailing part alone.
        if (null != s1 && s1.length() > 0) {
            sb.append(s1);
            if (null != s2 && s2.length() > 0) {
                sb.append(' ');
                sb.append(s2);
            }
        }
        else {
            // Null is returned only when the leading part is null or empty and the trailing part
            // is null. An empty trailing part then yields "".
            if (null == s2) {
                return null;
            }
            sb.append(s2);
        }
        return sb.toString();
    }

    /**
     * Creates a new session with <code>true</code> parameter. Applies additional settings such as session timeout.
     *
     * @param request
     *        request
     * @return session session
     * @throws InternalServerErrorException
     *         internal server error
     */
    public static final HttpSession createSession(HttpServletRequest request) throws InternalServerErrorException {
        // An existing session is reused if there is one, so the timeout below is applied to
        // existing sessions as well as new ones.
        HttpSession session = request.getSession(true);

        try {
            ISettingsMgr settings = (ISettingsMgr) ObjectFactory.getObject("SettingMgr");
            // Zero, which is also the default when the property is absent, or a negative value
            // keeps the container's timeout. A positive value is taken in seconds, per the servlet
            // API.
            int iTimeout = settings.getPropertyAsInteger("authorization", "session.timeout", 0);
            if (iTimeout > 0) {
                session.setMaxInactiveInterval(iTimeout);
            }
            return session;
        }
        catch (Exception e) {
            // The session obtained above has already been created and stays in place when this is
            // thrown.
            throw new InternalServerErrorException("Could not obtain settings manager", e);
        }
    }

    /**
     * Debug method: returns request URI with parameters for logging purposes.
     *
     * @param req
     *        HTTP request
     * @return string representation of the request for logging purposes
     */
    static String requestToLogString(HttpServletRequest req) {
        StringBuilder sb = new StringBuilder();

        sb.append("Request URI From (");
        sb.append(req.getRemoteAddr());
        sb.append("): ");
        sb.append(req.getMethod());
        sb.append(' ');
        sb.append(req.getRequestURI());
        String sQueryString = req.getQueryString();
        // The raw query string is preferred. Only without one are the parameters (for example from
        // a form body) rebuilt, unencoded, as "?a=1&b=2", repeating a name once per value.
        if (null != sQueryString) {
            sb.append('?');
            sb.append(sQueryString);
        }
        else {
            Enumeration<String> e = req.getParameterNames();
            boolean bFirst = true;
            while (e.hasMoreElements()) {
                String name = e.nextElement();
                String[] values = req.getParameterValues(name);
                for (int i = 0; i < values.length; i++) {
                    if (!bFirst) {
                        sb.append('&');
                    }
                    else {
                        sb.append('?');
                        bFirst = false;
                    }
                    sb.append(name);
                    sb.append('=');
                    sb.append(values[i]);
                }
            }
        }

        // Passing false keeps logging from creating a session.
        HttpSession session = req.getSession(false);
        if (null != session) {
            // get authorization attributes
            Authentication auth = (Authentication) session.getAttribute(Authentication.class.getName());
            if (null != auth) {
                String s = auth.getMeetingID();
                if (null != s) {
                    sb.append(" Meeting: ");
                    sb.append(s);
                }
                s = auth.getLoginName();
                if (null != s) {
                    sb.append(" User: ");
                    sb.append(s);
                }
                s = auth.getOrganizationAlias();
                if (null != s) {
                    sb.append(" Organization: ");
                    sb.append(s);
                }
            }
            // The session ID is appended even when no authorization attributes are stored.
            sb.append(" Session: ");
            sb.append(session.getId());
        }

        return sb.toString();
    }

    /**
     * Constructor.<br>
     */
    private Helper() {
    }
}
