/*
 * Operations on one organization's directory data. Callers add, read, update and delete users and
 * terminals, and read global settings, external directories and virtual room visibility. Every
 * method declares DirectoryException. The add methods return a String, while the get, update and
 * delete methods identify records by string IDs.
 */
package com.calmelio.ctm.directory;

import com.calmelio.ctm.directory.errors.DirectoryException;
import com.calmelio.ctm.util.ListUtils;

import java.util.List;

public interface DirectoryAgent {

    public String addTerminal(Terminal terminal) throws DirectoryException;

    public String addUser(User user) throws DirectoryException;

    public void deleteTerminal(String terminalID) throws DirectoryException;

    public void deleteUser(String userID) throws DirectoryException;

    public Directory[] getExternalDirectories() throws DirectoryException;

    public GlobalSettings getGlobalSettings() throws DirectoryException;

    public Terminal getTerminal(String terminalID) throws DirectoryException;

    public List<Terminal> getTerminalList() throws DirectoryException;

    /**
     * Paged overload: it takes filter and sort arrays plus an offset and a record count, and
     * returns a ListUtils.PagedList instead of a plain List.
     */
    public ListUtils.PagedList<Terminal> getTerminalList(ListUtils.Filter[] filters, ListUtils.Sorter[] sort, int offset, int numberOfRecords) throws DirectoryException;

    public User getUser(String userID) throws DirectoryException;

    public User getUserByLoginName(String loginName) throws DirectoryException;

    public List<User> getUserList() throws DirectoryException;

    /**
     * Same paging shape as the terminal overload, applied to users.
     */
    public ListUtils.PagedList<User> getUserList(ListUtils.Filter[] filters, ListUtils.Sorter[] sort, int offset, int numberOfRecords) throws DirectoryException;

    public VirtualRoomVisibility getVirtualRoomVisibility() throws DirectoryException;

    public void updateTerminal(Terminal terminal) throws DirectoryException;

    public void updateUser(User user) throws DirectoryException;

}
