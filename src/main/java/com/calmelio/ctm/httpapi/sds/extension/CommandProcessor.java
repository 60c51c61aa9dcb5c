package com.calmelio.ctm.httpapi.sds.extension;

import com.calmelio.ctm.httpapi.AbstractCommandProcessor;
import com.calmelio.ctm.httpapi.errors.ErrorCodeMap;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CommandProcessor extends AbstractCommandProcessor {

	private static final long serialVersionUID = -459257990470225066L;

	private List<String> trustedIPs;

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.GenericServlet#init(javax.servlet.ServletConfig)
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);

		String ips = getInitParameter("trusted-ips");

		if (ips != null && ips.length() > 0) {
			this.trustedIPs = Arrays.asList(ips.replaceAll("\\s", "").split("[;,]"));
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.GenericServlet#destroy()
	 */
	@Override
	public void destroy() {
		try {
			this.trustedIPs = null;
		}
		finally {
			super.destroy();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.calmelio.ctm.httpapi.AbstractCommandProcessor#initializeCommandMap()
	 */
	@Override
	protected void initializeCommandMap() {
		this.commands = new HashMap<>(5, 1.0f);

		this.commands.put("recording.listrecordings", new ListRecordingsCommand());
		this.commands.put("recording.getrecordinginfo", new GetRecordingInformationCommand());
		this.commands.put("recording.editrecordinginfo", new EditRecordingInformationCommand());
		this.commands.put("recording.deleterecording", new DeleteRecordingCommand());
		this.commands.put("recording.stoprecording", new StopRecordingCommand());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.calmelio.ctm.httpapi.AbstractCommandProcessor#processRequest(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	protected void processRequest(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {

		String remote = req.getRemoteAddr();

		if (this.trustedIPs != null && this.trustedIPs.size() > 0) { // we have a list of trusted IPs
			if (!this.trustedIPs.contains(remote)) { // The list has no remote IP

				if (!this.trustedIPs.contains("*")) {
					// remote IP is not in the list of trusted IPs and "*" wasn't specified

					sendError(remote, resp);
					return;
				}
			}
		}
		else {
			/*
			 * The list of trusted IPs is empty or does not exist. We should approve only local connections 
			 */
			String local = req.getLocalAddr();

			if (local == null || !local.equals(remote)) {
				/*
				 * Local IP is not defined or is not equal to the remote. But, it can be our another network interface, that is also local
				 */
				InetAddress inetAddress = InetAddress.getByName(remote);
				NetworkInterface networkInterface = NetworkInterface.getByInetAddress(inetAddress);

				if (networkInterface == null) {
					// the remote IP does not belong to any local network interface
					sendError(remote, resp);
					return;
				}
			}
		}

		super.processRequest(req, resp);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.calmelio.ctm.httpapi.AbstractCommandProcessor#findErrorCode(java.lang.Throwable)
	 */
	@Override
	protected int findErrorCode(Throwable error) {
		return ErrorCodeMap.findErrorCode(error);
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
}
