package com.calmelio.ctm.authentication.sds;

import com.calmelio.ctm.core.settings.ISettingsMgr;
import com.calmelio.ctm.core.tools.ObjectFactory;
import com.calmelio.ctm.directory.UserRole;
import com.calmelio.ctm.directory.impl.GenericPerson;
import com.calmelio.ctm.encryption.IEncryptor;
import com.calmelio.ctm.util.StringUtils;

import java.util.logging.Level;

import javax.security.auth.login.AccountNotFoundException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

/**
 * Accepts only the admin account named in the settings; any other name fails with
 * AccountNotFoundException and is not checked anywhere else.
 */
public class LocalLoginModule extends AbstractLoginModule
{

    /**
     * Authorize login request
     * 
     * @throws LoginException
     */
    @Override
    public boolean login() throws LoginException
    {
        // get the user name and password
        NamePasswordCallback callback = this.performNamePasswordCallback();

        // Wrong password, unknown user and unexpected errors all end here; unexpected errors keep
        // only their text, not the cause.
        LoginException error = null;

        String login = callback.getName();
        String adminLogin = null;
        char[] pwd = callback.getPassword();
        char[] adminPwd = null;

        try
        {
            // retrieve admin details from the settings
            ISettingsMgr settings = (ISettingsMgr) ObjectFactory.getObject("SettingMgr");
            adminLogin = settings.getProperty("authorization", "admin.login");
            // check if issuing a login as admin
            if (StringUtils.compare(login, adminLogin))
            {
                // decrypt the stored admin password
                IEncryptor encryptor = (IEncryptor) ObjectFactory.getObject("encryptor");
                // The admin login is passed to the decryptor along with the stored value; the
                // plain result is wiped in finally.
                adminPwd = encryptor.decryptFromStorageToCharArray(adminLogin, settings.getProperty(
                        "authorization", "admin.password"));
                if (StringUtils.compare(pwd, adminPwd))
                {
                    // admin principal
                    LocalUserPrincipal principal = new LocalUserPrincipal();
                    principal.setLoginName(login);
                    principal.setUserRole(UserRole.ADMIN);
                    // init dummy user information with system id
                    GenericPerson person = new GenericPerson();
                    // The admin has no directory record, so its person info holds only the system
                    // id from the settings.
                    person.setID(settings.getProperty("settings", "systemid"));
                    principal.setUserInfo(person);
                    // set security role
                    this.m_Principal = principal;
                }
                else
                {
                    // login as admin with invalid password
                    error = new FailedLoginException("Invalid password");
                }
            }
            else
            {
                // not trying to issue login with admin login
                error = new AccountNotFoundException("Unknown user");
            }
        }
        catch (Throwable e)
        {
            // update error log entry
            error = new LoginException("Error during login: " + e.toString());
        }
        finally
        {
            // Runs on every path, so the decrypted and entered passwords are wiped whether login
            // succeeded, failed or threw.
            StringUtils.clear(adminPwd);
            StringUtils.clear(pwd);
            callback.clearPassword();
        }

        // check if this was a successful login
        if (null == error)
        {
            // login succeeded
            return true;
        }

        // login failed
        this.m_Logger.log(Level.SEVERE, "Login error", error);

        // throw the error
        throw error;
    }
}
