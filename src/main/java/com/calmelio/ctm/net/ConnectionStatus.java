/*
 * Holds one connection's lifecycle state, a secured flag and an optional error; state and secured
 * are fixed once constructed, while the error can also be set later through setConnectionError.
 */
package com.calmelio.ctm.net;

/**
 * This class is part of the family of connections, specifically for the connection's status.
 * 
 */

public class ConnectionStatus
{
	public static enum State
	{
		CONNECTING, CONNECTED, DISCONNECTING, DISCONNECTED;
	}
	
	private State state;
	/**
	 * Stays false unless the constructor taking a boolean is used.
	 */
	private boolean secured = false;
	private Throwable error;
	
	public ConnectionStatus(State state)
	{
		this.state = state;
	}
	
	public ConnectionStatus(State state, Throwable error)
	{
		this.state = state;
		this.error = error;
	}
	
	public ConnectionStatus(State state, boolean secured)	{
		this.state = state;
		this.secured = secured;
	}	
	
	public State getConnectionState()
	{
		return this.state;
	}
	
	public boolean isConnected()
	{
		return state == State.CONNECTED;
	}	
	
	public boolean isSecured()
	{
		return this.secured;
	}
	
	public void setConnectionError(Throwable e)
	{
		error = e;
	}
	
	public Throwable getConnectionError()
	{
		return error;
	}
}
