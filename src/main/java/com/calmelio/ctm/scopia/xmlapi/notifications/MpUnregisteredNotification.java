package com.calmelio.ctm.scopia.xmlapi.notifications;

/**
 * Reuses MpRegisteredNotification's parsing and getters unchanged for the unregistration message.
 */
public class MpUnregisteredNotification extends  MpRegisteredNotification{

}
