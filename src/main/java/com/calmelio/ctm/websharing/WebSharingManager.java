/*
 * Declares the web sharing operations, each addressed by a conference id and each able to fail
 * with the checked WebSharingException; starting a session returns a String.
 */
package com.calmelio.ctm.websharing;

import com.calmelio.ctm.websharing.errors.WebSharingException;

/**
 * Responsible for creating and managing web sharing sessions.
 */
public interface WebSharingManager {
    String startWebSharingSession(String conferenceId, String clientId, String data) throws WebSharingException;
    void stopWebSharingSession(String conferenceId, String webSharingId) throws WebSharingException;
    void updateWebSharingSession(String conferenceId, String webSharingId, String clientId) throws WebSharingException;
}
