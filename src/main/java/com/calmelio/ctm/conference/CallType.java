/*
 * Enumerates call types; ConferenceInfo's default constructor picks MCU.
 */
package com.calmelio.ctm.conference;

public enum CallType {
	MCU, P2P, P2P_TURN, MCU_CLIENT_ROUTED_MEDIA
};
