/*
 * Role a user holds, read through User.getRole(); five values.
 */
package com.calmelio.ctm.directory;

public enum UserRole {

    SYS_ADMIN,
    ADMIN,
    ORGANIZER,
    OPERATOR,
    REGULAR_USER;

}
