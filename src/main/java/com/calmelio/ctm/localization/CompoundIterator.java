/*
 * Flattens a sequence of iterables into one sequence, taking each inner iterable's elements in
 * turn. hasNext and next share a one-element look-ahead slot: getNext fills it and next empties
 * it, so calling hasNext repeatedly does not skip elements.
 */
package com.calmelio.ctm.localization;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class CompoundIterator<T> implements Iterator<T> {
    private Iterator<Iterable<T>> outer;
    private Iterator<T> inner;
    private T next;

    /**
     * Constructs an instance of this class.
     * @param iterable iterable object containing the iterables to traverse
     */
    public CompoundIterator( Iterable<Iterable<T>> iterable) {
        outer = iterable.iterator();
    }

    private T getNext() {
        // Loops until an element is found or the outer iterator is spent. Empty inner iterables
        // are passed over, and null elements are skipped because they leave the slot empty, so
        // [[a], [], [null, b]] yields a then b.
        while ( null == next ) {
            if ( null != inner && inner.hasNext() )
                next = inner.next();

            else if ( outer.hasNext() )
                inner = outer.next().iterator();

            else
                return null;

        }

        return next;

    }

    /* (non-Javadoc)
     * @see java.util.Iterator#hasNext()
     */
    public boolean hasNext() {
        return null != getNext();
    }

    /* (non-Javadoc)
     * @see java.util.Iterator#next()
     */
    public T next() {
        T retval = getNext();
        next = null;
        if ( null == retval )
            throw new NoSuchElementException();

        return retval;

    }

    /* (non-Javadoc)
     * @see java.util.Iterator#remove()
     */
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
