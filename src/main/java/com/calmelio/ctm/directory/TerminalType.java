/*
 * Kind of terminal, read through Terminal.getType(); five values.
 */
package com.calmelio.ctm.directory;

public enum TerminalType {

    H323,
    H320,
    Dual,
    SIP,
    Mobile;

}
