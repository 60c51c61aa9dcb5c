/*
 * Lazily creates and caches one shared IRecordedMeetingsDBManager, with the implementation class
 * taken from a system property or defaulting to DefaultRecordedMeetingsDBManager. The public
 * method resolves the class name and delegates to the private one, which builds the instance by
 * reflection on first use and returns the cached one afterwards. Both methods lock on the class,
 * so concurrent first calls create a single instance.
 */
package com.calmelio.ctm.recording;

import com.calmelio.ctm.recording.errors.RecordedMeetingException;

/**
 * A factory for {@link IRecordedMeetingsDBManager}
 */
final class RecordedMeetingsDBManagerFactory {
	
	private static IRecordedMeetingsDBManager DB = null;
	
	/**
	 * Gets an {@link IRecordedMeetingsDBManager}.
	 * 
	 * @return IRecordedMeetingsDBManager
	 */
	public static synchronized IRecordedMeetingsDBManager getRecordedMeetingsDBManager() throws RecordedMeetingException {
		String className = System.getProperty("com.calmelio.ctm.recording.RecordedMeetingsDBManager");
		if (className == null) {
			className = DefaultRecordedMeetingsDBManager.class.getName();
		}
		return getRecordedMeetingsDBManager(className);
	}
	
	private static synchronized IRecordedMeetingsDBManager getRecordedMeetingsDBManager(String className) throws RecordedMeetingException {
		if (className == null) {
			throw new IllegalArgumentException("className cannot be null");
		} else {
			try {
				
				// Once cached, asking for a different class name fails instead of replacing it,
				// for example if the property changes after the first call.
				if ((DB != null) && (!className.equals(DB.getClass().getName()))) {
					// db already created of other type.
					throw new IllegalArgumentException("DB already created as: " + DB.getClass().getName() + " cannot create a new DB of type: " + className);
				}
				if (DB == null) {
					Class<?> c = Class.forName(className);
					Object o = c.newInstance();
					
					// A class of the wrong type is still constructed but never cached, so the next
					// call tries again.
					if (!(o instanceof IRecordedMeetingsDBManager)) {
						throw new RecordedMeetingException("Class must implement " + IRecordedMeetingsDBManager.class.getName() + ": " + className);
					}
					DB = (IRecordedMeetingsDBManager) o;
				}
				return DB;
				
			} catch (ClassNotFoundException e) {
				throw new RecordedMeetingException("Error creating DB manager", e);
			} catch (InstantiationException e) {
				throw new RecordedMeetingException("Error creating DB manager", e);
			} catch (IllegalAccessException e) {
				throw new RecordedMeetingException("Error creating DB manager", e);
			}
		}
	}
}
