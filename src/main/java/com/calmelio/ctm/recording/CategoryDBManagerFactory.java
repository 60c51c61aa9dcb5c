/*
 * Returns one shared ICategoryDBManager for the whole JVM, created by reflection on the first
 * request. The class name is read from a system property and falls back to
 * DefaultCategoryDBManager. Both methods are static synchronized, so the instance is built at most
 * once and the single field is read and written under the class lock.
 */
package com.calmelio.ctm.recording;

import com.calmelio.ctm.recording.errors.RecordedMeetingException;

public final class CategoryDBManagerFactory
{
	private static ICategoryDBManager DB = null;
	
	public static synchronized ICategoryDBManager getCategoryDBManager() throws RecordedMeetingException
	{		
		String className = System.getProperty("com.calmelio.ctm.recording.CategoryDBManager");
		if(className == null)
		{
			className = DefaultCategoryDBManager.class.getName();
		}
		return getCategoryDBManager(className);		
	}
	
	private static synchronized ICategoryDBManager getCategoryDBManager(String className) throws RecordedMeetingException
	{
		if(className == null)
		{
			throw new IllegalArgumentException("className cannot be null");
		}

		try
		{
			// The property is read again on each call, so changing it after the first creation
			// makes every later call throw here instead of returning the existing instance.
			if(DB != null && !className.equals(DB.getClass().getName()))
			{
				throw new IllegalArgumentException("DB already created as: " + DB.getClass().getName() + " cannot create a new DB of type: " + className);
			}
			
			if(DB == null)
			{	
				// create the DB as ICategoryDBManager
				Class<?> c = Class.forName(className);
				// The class needs an accessible no-argument constructor; failures surface as
				// InstantiationException or IllegalAccessException and are wrapped below.
				Object o = c.newInstance();
		
				if(o instanceof ICategoryDBManager)
				{
					DB = (ICategoryDBManager) o;
				}
				else
				{
					throw new RecordedMeetingException("Class must implement " + ICategoryDBManager.class.getName() + ": " + className);
				}
			}
			// return the DB
			return DB;
		}
		catch(ClassNotFoundException e)
		{
			throw new RecordedMeetingException("Error creating DB manager", e);
		}
		catch(InstantiationException e)
		{
			throw new RecordedMeetingException("Error creating DB manager", e);
		}
		catch(IllegalAccessException e)
		{
			throw new RecordedMeetingException("Error creating DB manager", e);
		}
	}
}
