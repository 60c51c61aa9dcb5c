package com.calmelio.ctm.httpapi.sds.extension;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

public final class AdminFilter implements Filter {

	private List<String> trustedIPs;

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.Filter#destroy()
	 */
	@Override
	public void destroy() {
		this.trustedIPs = null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {

		String remoteIP = request.getRemoteAddr();

		if (this.trustedIPs != null && this.trustedIPs.size() > 0) { // we have a list of trusted IPs
			if (!this.trustedIPs.contains(remoteIP)) { // The list has no remote IP

				if (!this.trustedIPs.contains("*")) {
					// remote IP is not in the list of trusted IPs and "*" wasn't specified

					sendError(remoteIP, response);
					return;
				}
			}
		}
		else {
			/*
			 * The list of trusted IPs is empty or does not exist. We should approve only local connections 
			 */
			String localIP = request.getLocalAddr();

			if (localIP == null || !localIP.equals(remoteIP)) {
				/*
				 * Local IP is not defined or is not equal to the remote. But, it can be our another network interface, that is also local
				 */
				InetAddress inetAddress = InetAddress.getByName(remoteIP);
				NetworkInterface networkInterface = NetworkInterface.getByInetAddress(inetAddress);

				if (networkInterface == null) {
					// the remote IP does not belong to any local network interface
					sendError(remoteIP, response);
					return;
				}
			}
		}

		chain.doFilter(request, response);
	}

	private void sendError(String remote, ServletResponse response) throws IOException, ServletException {
		String message = "Access from IP \"" + remote + "\" denied";

		if (response instanceof HttpServletResponse) {
			HttpServletResponse resp = (HttpServletResponse) response;

			resp.sendError(HttpServletResponse.SC_FORBIDDEN, message);
		}
		else {
			throw new ServletException(message);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	@Override
	public void init(FilterConfig filterConfig) {

		String ips = filterConfig.getInitParameter("trusted-ips");

		if (ips != null && ips.length() > 0) {
			this.trustedIPs = Arrays.asList(ips.replaceAll("\\s", "").split("[;,]"));
		}
	}
}
