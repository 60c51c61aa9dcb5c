/*
 * Redirects a request whose path is one bare segment, such as a room name, to that name under the
 * configured webapp's "/mt/" path, and passes all other requests down the chain. init must run
 * before doFilter, which reads the fields it sets.
 */
package com.calmelio.ctm.httpapi.root;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RedirectFilter implements Filter {

    private ServletContext context;

    private String webapp;

    public RedirectFilter() {
    }

    public void destroy() {
        context = null;
        webapp = null;
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest req = (HttpServletRequest) request;
        String uri = req.getRequestURI();

        if (null != uri) {
            StringTokenizer tz = new StringTokenizer(uri, "/");

            // StringTokenizer skips empty tokens, so "/room" and "/room/" both count as one
            // segment, while "/" has none and passes through.
            if (tz.countTokens() == 1) {
                // try to redirect
                String target = tz.nextToken();

                if (!target.equals("index.jsp") && !target.equals("favicon.ico"))
                    if (null == context.getMimeType(target)) {
                        StringBuffer url = req.getRequestURL();

                        // the single path segment is the last occurrence; the host may contain it too
                        url.insert(url.lastIndexOf(target), webapp + "/mt/");

                        // getRequestURL excludes the query string, so it is copied back here.
                        String queryString = req.getQueryString();
                        if (url.charAt(url.length() - 1) != '/')
                            url.append('/');
                        if (null != queryString)
                            url.append('?').append(queryString);

                        ((HttpServletResponse) response).sendRedirect(url.toString());
                        return;
                    }
            }
        }

        chain.doFilter(request, response);
    }

    public void init(FilterConfig config) {
        context = config.getServletContext();
        webapp = config.getInitParameter("webapp");
        // Without the init parameter, the prefix defaults to "scopia".
        if (null == webapp) {
            webapp = "scopia";
        }
    }
}
