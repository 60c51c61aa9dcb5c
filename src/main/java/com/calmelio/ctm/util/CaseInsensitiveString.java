/*
 * Wraps a string so that equals, hashCode and compareTo ignore letter case, while toString returns
 * the text as given; the hash is computed once in the constructor.
 */
package com.calmelio.ctm.util;

// note: implements Comparable
public class CaseInsensitiveString implements Comparable<CaseInsensitiveString> {
    private final String s;
    /**
     * Hash of the upper-cased text, so "abc" and "ABC" both hash as "ABC" and agree with equals.
     */
    private final int hashCode;

    public CaseInsensitiveString(String s) {
        if (s==null)
            throw new NullPointerException();
        this.s = s;
        hashCode = s.toUpperCase().hashCode();
    }

    public boolean equals(Object o) {
        return o instanceof CaseInsensitiveString &&
                ((CaseInsensitiveString)o).s.equalsIgnoreCase(s);
    }
    public int hashCode() {
        return hashCode;
    }

    /**
     * Orders by compareToIgnoreCase, so "b" sorts after "A".
     */
    public int compareTo(CaseInsensitiveString cis) {
        return s.compareToIgnoreCase(cis.s);
    }

    public String toString() { return s; }
}
