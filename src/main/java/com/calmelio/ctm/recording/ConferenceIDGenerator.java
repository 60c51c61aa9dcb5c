package com.calmelio.ctm.recording;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * This class is a helper class for generating conferenceIDs for use when
 * recording a meeting. Every generated conferenceID fits within a 2 byte
 * unsigned datatype.
 */
public class ConferenceIDGenerator
{
	// represents the range of valid 2 byte unsigned values
	// 65535 max for 2 byte unsigned, values start at 1
	private static final int MIN_CONF_ID = 1; 
	/**
	 * IDs handed out are 1..65534, so 65535 never appears.
	 */
	private static final int MAX_CONF_ID = 65534;
	
	/**
	 * The counter can briefly go above MAX_CONF_ID under contention, but such values are never
	 * returned.
	 */
	private AtomicInteger id = new AtomicInteger(MIN_CONF_ID);
	
	/**
	 * Generate the next valid conferenceID. The conferenceIDs returned wrap around
	 * once the maximum number of values have been generated.
	 * 
	 * @return a valid 2-byte conferenceID as an int
	 */
	public int nextID()
	{
		/*
		 * Get the next ID, wrapping around if necessary to ensure the range is valid.
		 * This is thread safe, however only a specific number of 
		 * unique ids can be generated before the ids repeat.
		 */
		while(true)
		{
			int next = id.getAndIncrement();
			// Example: next=65535 leaves the counter at 65536. The CAS below resets it to 1 only
			// if no other thread has incremented since; otherwise the loop draws again.
			if(next <= MAX_CONF_ID)
			{
				return next;
			}
			// ok to fail, just recompute and try again
			id.compareAndSet(next+1, MIN_CONF_ID);
		}
	}
}
