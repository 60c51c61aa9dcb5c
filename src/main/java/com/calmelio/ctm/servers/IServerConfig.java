package com.calmelio.ctm.servers;

/**
 * <b>General Description:</b><br>
 * <br>
 * This interface defines any type of configuration that can be used for setting up or configuring a server.
 * The implementations of this interface are to keep the parameters as well as code to interact with the server.
 * </p>
 */
public interface IServerConfig
{
}
