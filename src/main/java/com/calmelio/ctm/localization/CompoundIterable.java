package com.calmelio.ctm.localization;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Iterates several iterables one after another, in the order they were added.
 */
public class CompoundIterable<T> implements Iterable<T> {
    /**
     * Each iterator reads this live list. Calling add while one of them is in use makes the
     * ArrayList iterator throw ConcurrentModificationException.
     */
    List<Iterable<T>> list = new ArrayList<Iterable<T>>();

    /**
     * Adds the specified iterable to this compound iterable.
     * @param iterable iterable to add to this compound iterable
     */
    public void add( Iterable<T> iterable ) {
        list.add( iterable );

    }

    /* (non-Javadoc)
     * @see java.lang.Iterable#iterator()
     */
    public Iterator<T> iterator() {
        return new CompoundIterator<T>( list );
    }
}
