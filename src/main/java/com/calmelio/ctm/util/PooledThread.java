/*
 * A SafeThread whose perform runs execute once; then, even if execute throws, it records the
 * finish time, calls suspend and hands itself back to its ThreadPool.
 */
package com.calmelio.ctm.util;

abstract public class PooledThread extends SafeThread
{
	ThreadPool parent;
	long lastExecutionTS;
	
	/**
	 * This must be set before perform runs, because perform calls returnWorker on the parent.
	 */
	void setParent(ThreadPool parent)
	{
		this.parent = parent; 
	}	
	
	protected abstract void execute();
	
	@Override
	protected void perform()
	{
		try
		{
			execute();
		}
		finally
		{
			lastExecutionTS = System.currentTimeMillis();
			suspend();
			parent.returnWorker(this);
		}
	}

	public void destroy()
	{
		stop();
		parent = null;		
	}
}
