package com.calmelio.ctm.jsp.sds;

import com.calmelio.ctm.core.settings.ISettingsMgr;
import com.calmelio.ctm.core.tools.ObjectFactory;
import com.calmelio.ctm.core.tools.errors.ObjectFactoryException;
import com.calmelio.ctm.httpapi.errors.InternalServerErrorException;
import com.calmelio.ctm.servers.IServer;
import com.calmelio.ctm.servers.errors.ServerPoolException;
import com.calmelio.ctm.servers.sds.DeploymentType;
import com.calmelio.ctm.servers.sds.IServerPool;

import javax.servlet.http.HttpServletRequest;

/**
 * Wraps the settings manager
 */
public class Settings
{
	/**
	 * Returns the deployment type specified or, if none specified, DeploymentType.DEFAULT
	 * 
	 * @return the deployment type specified or, if none specified, DeploymentType.DEFAULT
	 * 
	 * @throws InternalServerErrorException
	 */
	public static DeploymentType getDeploymentType()
	throws InternalServerErrorException
	{
		// Falls back to DEFAULT when 'deploymenttype' is absent from the 'settings' section.
		return (DeploymentType)getManager().getPropertyAsEnum(DeploymentType.class, "settings", "deploymenttype", DeploymentType.DEFAULT);
	}

	/**
	 * Returns an instance of the settings manager
	 * @return the settings manager
	 * @throws InternalServerErrorException
	 */
	public static ISettingsMgr getManager()
	throws InternalServerErrorException
	{
		try {
			// Looked up through the object factory on every call; factory failures surface as
			// internal server errors.
			return (ISettingsMgr)ObjectFactory.getObject("SettingMgr");
		} catch (ObjectFactoryException e) {
			throw new InternalServerErrorException("Could not obtain settings manager", e);
		}
	}

	/**
	 * Given a request object, will return the context path of the request if a recording server is
	 * present, otherwise the value of the 'recordingurl' key in the 'entry' section.
	 * 
	 * @param request the request object to be used
	 * @return the base entry recording URL from either the request object or settings.
	 * @throws InternalServerErrorException
	 */
	public static String getRecordingURL(final HttpServletRequest request)
	throws InternalServerErrorException
	{
		return getDeploymentURL(request, IServer.Type.RECORDING, "recordingurl");
	}

	/**
	 * Given a request object, will return the context path of the request if a streaming server is
	 * present, otherwise the value of the 'webcasturl' key in the 'entry' section.
	 * 
	 * @param request the request object to be used
	 * @return the base entry webcast URL from either the request object or settings.
	 * @throws InternalServerErrorException
	 */
	public static String getWebcastURL(final HttpServletRequest request)
	throws InternalServerErrorException
	{
		return getDeploymentURL(request, IServer.Type.STREAMING, "webcasturl");
	}

	/**
	 * The result never ends in a single trailing slash, so callers can append paths beginning with
	 * "/". It is null when no server of the type exists and the setting is absent.
	 */
	private static String getDeploymentURL(final HttpServletRequest request, final IServer.Type type, final String property)
	throws InternalServerErrorException
	{
		// do we have a server installed
		String sURL = null;
		// A server of the type in the pool takes precedence over the 'entry' setting, which is
		// then not read.
		if (isServerTypePresent(type)) {
			// we use the context path
			sURL = request.getContextPath();
		} else {
			// we use the manual entry
			sURL = getManager().getProperty("entry", property, null);
		}

		// remove trailing slash from the URL
		if (null != sURL) {
			final int length = sURL.length();
			// Only one slash is removed: "/rec//" becomes "/rec/". An empty string stays empty.
			if (length > 0 && sURL.charAt(length - 1) == '/') {
				sURL = sURL.substring(0, length - 1);
			}
		}

		return sURL;
	}

	/**
	 * Checks if a server of the given type is in the server pool.
	 * @param type the server type to check for
	 * @return true if a server of the given type is in the server pool, otherwise false
	 */
	public static boolean isServerTypePresent(final IServer.Type type)
	throws InternalServerErrorException
	{
		try {
			final IServerPool pool = (IServerPool)ObjectFactory.getObject("ServerPool");
			// Present means the pool lists at least one server of the type.
			return !pool.listServers(type).isEmpty();
		} catch (ObjectFactoryException e) {
			throw new InternalServerErrorException("Could not obtain server pool", e);
		} catch (ServerPoolException e) {
			throw new InternalServerErrorException("Could not list servers in the server pool", e);
		}
	}
}
