/*
 * Checked exception that carries an ErrorCodes value next to the usual message and cause; the
 * no-argument constructor leaves the code null.
 */
package com.calmelio.ctm.ldap;

public class LdapException
    extends Exception
{
	private static final long serialVersionUID = -607633303615637581L;

	private ErrorCodes code;

    public LdapException()
    {
    }

    public LdapException(ErrorCodes code)
    {
        this.code = code;
    }
    
    public LdapException(ErrorCodes code, String message)
    {
        super(message);
        this.code = code;
    }

    public LdapException(ErrorCodes code, String message, Throwable cause)
    {
        super(message, cause);
        this.code = code;
    }

    public LdapException(ErrorCodes code, Throwable cause)
    {
        super(cause);
        this.code = code;
    }

    public ErrorCodes getErrorCode()
    {
        return code;
    }
    
    public int getErrorCodeAsInt()
    {
        // Delegates to the stored code, so the number comes from ErrorCodes.
        return code.getErrorCode();
    }
}
