package com.calmelio.ctm.authentication.errors;

import javax.security.auth.login.AccountException;

/**
 * Thrown during authentication login if an account is not licensed
 */
public class AccountNotLicensedException extends AccountException
{
    /**
     * Fixed serial version keeps serialized instances compatible across builds; change it only
     * when the serialized form is meant to break.
     */
    private static final long serialVersionUID = 6744017636922987757L;

    /**
     * Constructs an AccountNotLicensedException with no detail message. A detail message is a String that describes this particular exception.
     */
    public AccountNotLicensedException()
    {
    }

    /**
     * Constructs an AccountNotLicensedException with the specified detail message. A detail message is a String that describes this particular exception.
     * 
     * @param msg the detail message.
     */
    public AccountNotLicensedException(String msg)
    {
        // A null message is accepted, as in the no-argument form.
        super(msg);
    }
}
