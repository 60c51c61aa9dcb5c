/*
 * Enabled or disabled state of a user account, read through User.getAccountStatus().
 */
package com.calmelio.ctm.directory;

public enum AccountStatus {

    ENABLED,
    DISABLED;

}
