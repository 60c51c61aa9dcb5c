package com.calmelio.ctm.jsp.sds.recording.comparators;

import java.util.Comparator;

public class ReverseComparator<T> implements Comparator<T> {
	
	public ReverseComparator(Comparator<T> comparator) {
		m_comparator = comparator;
	}

	@Override
	public int compare(T o1, T o2) {
		// Swapping the arguments rather than negating the result avoids overflow when the result
		// is Integer.MIN_VALUE.
		return m_comparator.compare(o2, o1);
	}

	Comparator<T> m_comparator;
}
