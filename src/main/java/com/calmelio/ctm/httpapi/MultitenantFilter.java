/*
 * Rewrites multitenant requests of the form context/mt/alias/resource to context/resource and
 * forwards them, after resolving the alias against the directory's organizations and storing the
 * organization's alias and ID in the session's Authentication attribute. Requests outside /mt are
 * passed down the chain unchanged, except branding resources, which are forwarded to an
 * organization-specific branding path when the session names an organization. init builds the set
 * of brandable resource names from init parameters, doFilter and buildBrandedTarget read it, and
 * destroy discards it. An alias without a trailing slash, and the folders /admin, /entry, /mini
 * and /recording, are redirected with a slash added.
 */
package com.calmelio.ctm.httpapi;

import com.calmelio.ctm.core.tools.ObjectFactory;
import com.calmelio.ctm.core.tools.errors.ObjectFactoryException;
import com.calmelio.ctm.directory.DirectoryManager;
import com.calmelio.ctm.directory.Organization;
import com.calmelio.ctm.directory.errors.DirectoryException;
import com.calmelio.ctm.httpapi.errors.InternalServerErrorException;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This implements javax.servlet.Filter interface to support Multitenant mode (redirections of requests from
 * &lt;ctm_url&gt;/mt/&lt;organization&gt;/&lt;resource&gt; to &lt;ctm_url&gt;/&lt;resource&gt;.
 */
public class MultitenantFilter implements Filter {

    /**
     * Session attribute key under which the Authentication object is kept;
     * Helper.requestToLogString reads the same key.
     */
    private static final String ATTR_AUTH = Authentication.class.getName();

    // the logger
    private static final Logger LOGGER = Logger.getLogger(MultitenantFilter.class.getPackage().getName());

    /**
     * Brandable resource paths relative to /branding/, stored as "name/token" or as a bare token.
     * The field stays null when no init parameter yields a non-empty token, and a null set turns
     * off every branding rewrite.
     */
    private HashSet<String> resources;

    /**
     * Constructor.<br>
     */
    public MultitenantFilter() {
    }

    /**
     * (Non-javadoc)
     *
     * @see javax.servlet.Filter#destroy()
     */
    @Override
    public void destroy() {
        // After destroy the set is null, so doFilter skips branding exactly as when init found
        // nothing.
        if (null != resources) {
            resources.clear();
            resources = null;
        }
    }

    /**
     * (Non-javadoc)
     *
     * @see javax.servlet.Filter#doFilter()
     */
    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
            ServletException {
        HttpServletRequest req = (HttpServletRequest) request;
        String context = req.getContextPath();
        String uri = req.getRequestURI();

        // requests for blank.htm are passed on unchanged
        if (uri.toLowerCase().indexOf("lib/blank.htm") > -1) {
            // The match ignores case and may sit anywhere in the URI, and each such request logs a
            // warning.
            Logger.getLogger(this.getClass().getPackage().getName()).warning("Filtering blank.htm in MultitenantFilter");
            chain.doFilter(request, response);
            return;
        }

        // Target is the URI after the context path; for example, context "/ctm" and URI
        // "/ctm/mt/acme/entry/" give "/mt/acme/entry/".
        String target = uri.substring(uri.indexOf(context) + context.length());

        StringTokenizer tz = new StringTokenizer(target, "/");
        // The first segment must be exactly "mt"; an empty target or any other first segment takes
        // the non-multitenant branch.
        if (!tz.hasMoreTokens() || !tz.nextToken().equals("mt")) {
            // request URI is not under <context>/mt/, only branded resources are rewritten
            if (null != resources && target.indexOf("branding") > 0) {
                HttpSession session = req.getSession(false);
                if (null != session) {
                    Authentication auth = (Authentication) session.getAttribute(ATTR_AUTH);
                    if (null != auth) {
                        String org = auth.getOrganizationAlias();
                        if (null != org) {
                            // A null result means the resource is not in the set, so the request
                            // falls through to the chain below.
                            String newTarget = buildBrandedTarget(target, org);
                            if (null != newTarget) {
                                RequestDispatcher dispatcher = req.getRequestDispatcher(newTarget);
                                dispatcher.forward(request, response);
                                return;
                            }
                        }
                    }
                }
            }
            chain.doFilter(request, response);
            return;
        }

        if (!tz.hasMoreTokens()) {
            // <context>/mt without alias is passed on unchanged
            chain.doFilter(request, response);
            return;
        }

        // second token could be a nickname of one of the organizations
        String alias = tz.nextToken();

        if (tz.hasMoreTokens()) {
            // <context>/mt/<alias>/<file> is valid
            target = target.substring(target.indexOf(alias) + alias.length());
            // With alias "mt", the first cut of "/mt/mt/entry" matches the leading "mt" and leaves
            // "/mt/entry", so a second cut is needed to reach "/entry".
            if (alias.equals("mt")) {
                // <context>/mt/mt/<file> is also valid
                target = target.substring(target.indexOf(alias) + alias.length());
            }
        }
        else if (uri.endsWith("/")) {
            // request for directory with ending slash -- we serve index
            target = "/index.jsp";
        }
        else {
            // <context>/mt/<alias> without ending slash -- we redirect to
            // <context>/mt/<alias>/ with proper parameters (if submitted)
            target = null;
        }

        // A null target here means a bare alias without a trailing slash, and these four folders
        // are matched only exactly, without a slash.
        if (null == target || target.equals("/admin") || target.equals("/entry") || target.equals("/mini")
                || target.equals("/recording")) {
            // /admin, /entry, /mini and /recording without ending slash are redirected as well

            // include query string if parameters are submitted
            String queryString = req.getQueryString();
            String redirectURL;
            if (null == queryString) {
                // getRequestURL carries no query string, so it is appended after the added slash;
                // ".../mt/acme?x=1" redirects to ".../mt/acme/?x=1".
                redirectURL = req.getRequestURL() + "/";
            }
            else {
                redirectURL = req.getRequestURL() + "/?" + queryString;
            }
            ((HttpServletResponse) response).sendRedirect(redirectURL);
            return;
        }

        // look if session contains authorization attributes for this organization
        HttpSession session = req.getSession(false);
        Authentication auth = null != session ? (Authentication) session.getAttribute(ATTR_AUTH) : null;
        // The directory is queried only when the session has no Authentication, holds a different
        // alias (case-insensitive), or lacks an organization ID; otherwise the stored values are
        // reused.
        if (null == auth || !alias.equalsIgnoreCase(auth.getOrganizationAlias()) || null == auth.getOrganizationID()) {
            try {
                DirectoryManager directory = (DirectoryManager) ObjectFactory.getObject("DirectoryMgr");
                Organization[] organizations = directory.getOrganizations();
                // A null organization list means the directory is not multitenant, and the request
                // is answered with 404.
                if (null == organizations) {
                    LOGGER.log(Level.SEVERE,
                            "Multitenant request, but directory is not multitenant. "
                                    + Helper.requestToLogString(req));
                    ((HttpServletResponse) response).sendError(HttpServletResponse.SC_NOT_FOUND);
                    return;
                }

                String id = null;
                // The first organization whose alias matches, ignoring case, wins.
                for (Organization organization : organizations) {
                    if (alias.equalsIgnoreCase(organization.getAlias())) {
                        id = organization.getID();
                        break;
                    }
                }

                if (null == id) {
                    LOGGER.log(Level.SEVERE,
                            "Could not find organization with alias \"" + alias + "\". "
                                    + Helper.requestToLogString(req));
                    ((HttpServletResponse) response).sendError(HttpServletResponse.SC_NOT_FOUND, "Organization \""
                            + alias + "\" not found");
                    return;
                }

                // yes, this request is for multitenant mode

                if (null == session) {
                    // Helper.createSession also applies the configured session timeout and throws
                    // InternalServerErrorException, which is caught below.
                    session = Helper.createSession(req);
                }
                // When only the ID was missing, the existing object and its other attributes are
                // kept and just the ID is filled in.
                if (null == auth || !alias.equalsIgnoreCase(auth.getOrganizationAlias())) {
                    // authorization attributes of another organization are not carried over
                    auth = new Authentication();
                }
                // The alias is stored in the spelling used by the URL, not the directory's
                // spelling.
                auth.setOrganizationAlias(alias);
                auth.setOrganizationID(id);
                session.setAttribute(ATTR_AUTH, auth);
            }
            catch (ObjectFactoryException e) {
                LOGGER.log(Level.SEVERE, "Object factory error while initializing directory mangager", e);
                throw new ServletException("Request cannot be processed due to object factory error", e);
            }
            catch (DirectoryException e) {
                LOGGER.log(Level.SEVERE, "Directory error while retrieving directory server edition", e);
                throw new ServletException("Request cannot be processed due to directory error", e);
            }
            catch (InternalServerErrorException e) {
                LOGGER.log(Level.SEVERE, "Internal server error while creating HTTP session", e);
                throw new ServletException("Request cannot be processed due to internal server error", e);
            }
        }

        // For /mt requests the branding lookup uses the alias from the URL rather than the
        // session.
        if (null != resources) {
            String newTarget = buildBrandedTarget(target, alias);
            if (null != newTarget) {
                target = newTarget;
            }
        }

        // serve target
        RequestDispatcher dispatcher = req.getRequestDispatcher(target);
        // The forward serves the rewritten target within the same context, and the chain is not
        // continued for /mt requests.
        dispatcher.forward(request, response);
    }

    /**
     * (Non-javadoc)
     *
     * @see javax.servlet.Filter#init()
     */
    @Override
    public void init(FilterConfig config) {
        // Each parameter name acts as a folder prefix and its value lists names separated by
        // commas or semicolons; name "css" with value "main.css; print.css" adds "css/main.css"
        // and "css/print.css", while an empty name adds the tokens bare.
        for (Enumeration<String> names = config.getInitParameterNames(); names.hasMoreElements();) {
            String name = names.nextElement();
            String value = config.getInitParameter(name);
            if (null != value) {
                StringTokenizer tz = new StringTokenizer(value, ",;");
                for (int i = 0, count = tz.countTokens(); i < count; ++i) {
                    String token = tz.nextToken().trim();
                    if (token.length() > 0) {
                        if (null == resources) {
                            resources = new HashSet<String>(4);
                        }
                        if (name.length() > 0) {
                            resources.add(name + "/" + token);
                        }
                        else {
                            resources.add(token);
                        }
                    }
                }
            }
        }
    }

    //
    // Privates
    //

    private String buildBrandedTarget(String target, String org) {
        // Collapses doubled slashes before matching, so "/branding//logo.png" becomes
        // "/branding/logo.png".
        while (target.indexOf("//") >= 0) {
            target = target.replaceAll("//", "/");
        }

        if (target.startsWith("/branding/")) {
            // 10 is the length of "/branding/", leaving the path below the branding folder.
            String resource = target.substring(10);
            while (resource.startsWith("/")) {
                resource = resource.substring(1);
            }
            while (resource.endsWith("/")) {
                resource = resource.substring(0, resource.length() - 1);
            }
            // Leading and trailing slashes are trimmed only for this lookup, so set entries
            // compare without them.
            if (resources.contains(resource)) {
                StringBuilder newTarget = new StringBuilder(target);
                // Inserting "/mt/" at 9, right after "/branding", and then the lower-cased
                // organization at 13 turns "/branding/css/main.css" with org "Acme" into
                // "/branding/mt/acme/css/main.css", keeping the untrimmed rest of the target.
                newTarget.insert(9, "/mt/");
                newTarget.insert(13, org.toLowerCase());
                return newTarget.toString();
            }
        }
        return null;
    }

}
