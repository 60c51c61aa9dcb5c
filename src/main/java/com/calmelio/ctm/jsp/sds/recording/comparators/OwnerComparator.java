/*
 * Orders recordings by their owner's display name while ignoring case, looking owners up through
 * the given OwnerCache so repeated comparisons reuse the cached Owner for an ID. Missing owners or
 * names sort first, and ties fall back to visibility declaration order.
 */
package com.calmelio.ctm.jsp.sds.recording.comparators;

import com.calmelio.ctm.jsp.sds.recording.Owner;
import com.calmelio.ctm.jsp.sds.recording.OwnerCache;
import com.calmelio.ctm.recording.IRecordedMeeting;

import java.util.Comparator;

public class OwnerComparator implements Comparator<IRecordedMeeting> {
	
	public OwnerComparator(OwnerCache cache) {
		m_cache = cache;
	}

	@Override
	public int compare(IRecordedMeeting a, IRecordedMeeting b) {
		// getOwner returns null for a recording without an owner ID, which leads into the null
		// branches below.
		Owner aOwner = m_cache.getOwner(a);
		Owner bOwner = m_cache.getOwner(b);
		
		if (null == aOwner && null == bOwner) {
			return compareVisibility(a, b);
		}
		if (null == aOwner) {
			return -1;
		}
		if (null == bOwner) {
			return 1;
		}
		
		String aOwnerName = aOwner.getDisplayName();
		String bOwnerName = bOwner.getDisplayName();
		
		if (null == aOwnerName && null == bOwnerName) {
			return compareVisibility(a, b);
		}
		if (null == aOwnerName) {
			return -1;
		}
		if (null == bOwnerName) {
			return 1;
		}
		
		int iComparison = aOwnerName.compareToIgnoreCase(bOwnerName);
		
		// Equal names such as "smith" and "Smith" are then ordered by visibility.
		if (0 == iComparison) {
			iComparison = compareVisibility(a, b);
		}
		
		return iComparison;
	}

	// orders by the declaration order of the recording visibility
	private int compareVisibility(IRecordedMeeting a, IRecordedMeeting b) {
		return a.getRecordingVisibility().ordinal() - b.getRecordingVisibility().ordinal();
	}
	
	private OwnerCache m_cache;
}
