/*
 * Carries settings from an older INI file, kept beside the live one with a ".bak" suffix, into the
 * live settings when the live version is newer. upgrade() loads both files, copies most backup
 * properties that differ, then hands off to doVersionSpecificUpgrade for threshold-based
 * migrations, and commits every change through one writer in a single step.
 * compareDesktopInvitation helps the migrations decide whether an old desktop invitation was the
 * unmodified template. The m_bUpgraded flag makes repeated upgrade() calls on the same instance
 * no-ops once a run has committed. The backup file is deleted after each run that gets past
 * loading it without an error.
 */
package com.calmelio.ctm.upgrade.sds;

import com.calmelio.ctm.core.settings.ISettingsMgr;
import com.calmelio.ctm.core.settings.ISettingsWriter;
import com.calmelio.ctm.core.settings.SettingsMgr;
import com.calmelio.ctm.core.settings.errors.SettingsException;
import com.calmelio.ctm.core.settings.errors.SettingsNotFoundException;
import com.calmelio.ctm.core.tools.ObjectFactory;
import com.calmelio.ctm.core.tools.UpgradeManager;
import com.calmelio.ctm.core.tools.errors.UpgradeException;
import com.calmelio.ctm.encryption.IEncryptor;
import com.calmelio.ctm.encryption.bf.BlowfishLite;
import com.calmelio.ctm.encryption.errors.EncryptionException;
import com.calmelio.ctm.net.NetUtils;
import com.calmelio.ctm.util.StringUtils;

import java.io.File;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements UpgradeManager by migrating the "SettingMgr" settings obtained from ObjectFactory;
 * holds no state except the completion flag.
 */
public class UpgradeMgr implements UpgradeManager {
	
	/**
	 * Set only after a successful commit or through setUpgraded; while true, upgrade() returns at
	 * once without touching either file.
	 */
	protected boolean m_bUpgraded = false;
	
	/**
	 * Lets a caller mark the upgrade as done, or force another run by passing false.
	 */
	public void setUpgraded(boolean bUpgraded) {
		m_bUpgraded = bUpgraded;
	}
	
	/**
	 * Any failure leaves m_bUpgraded false and surfaces as an UpgradeException, so a later call
	 * can try again as long as the backup file still exists.
	 */
	public void upgrade() throws UpgradeException {
		
		if (m_bUpgraded) {
			return;
		}
		
		try {
			
			// The cast requires the factory entry to be the concrete SettingsMgr, because
			// getIniFile and getSettingsWriter are used on it.
			SettingsMgr settings = (SettingsMgr) ObjectFactory.getObject("SettingMgr");
			
			// The backup path is the live file's absolute path plus ".bak"; for example
			// "/opt/app/ctm.ini" gives "/opt/app/ctm.ini.bak".
			String sFileName = settings.getIniFile().getAbsolutePath() + ".bak";
			
			SettingsMgr backup = new SettingsMgr();
			backup.setIniFile(sFileName);
			try {
				// A missing backup file is the normal case where there is nothing to migrate, so
				// the method returns without logging and leaves the flag unchanged.
				backup.initializeSettings();
			} catch (SettingsNotFoundException e) {
				// ini file upgrade is not needed
				return;
			}
			
			String sCurrVersion = settings.getProperty("settings", "version");
			String sFromVersion = backup.getProperty("settings", "version");
			
			// Runs only when the live version compares greater than the backup's; an equal or
			// newer backup skips straight to deleting the backup.
			if (StringUtils.compareVersions(sCurrVersion, sFromVersion) > 0) {
				
				// A backup without "systemid" in [settings] is treated as never initialized, so
				// its values are not carried over.
				if (null != backup.getProperty("settings", "systemid")) {
					
					Logger logger = Logger.getLogger(getClass().getPackage().getName());
					
					logger.info(sFromVersion + " INI file has been detected. Starting upgrade to " + sCurrVersion);
					
					// Every change in this run goes through this one writer and becomes effective
					// only at the commit below.
					ISettingsWriter writer = settings.getSettingsWriter();
					
					// general - everything except "additional commands"
					
					Enumeration<String> sections = backup.sectionNames();
					while (sections.hasMoreElements()) {
						
						String sSection = sections.nextElement();
						
						// These sections are skipped as a whole; "upgrademgr" is among them, so
						// the old upgraded flag is never copied over the one written below.
						if (sSection.equals("upgrademgr") ||
							sSection.equals("cclt") ||
							sSection.equals("macclient") ||
							sSection.equals("contactlist") ||
							sSection.equals("outlookaddin") ||
							sSection.equals("packages") ||
							sSection.equals("streaming") ||
							sSection.equals("additional conference commands") ||
							sSection.equals("additional server commands") ||
							sSection.equals("postconfig conference commands")) {
							
							continue;
						}
						
						Enumeration<String> properties = backup.propertyNames(sSection);
						while (properties.hasMoreElements()) {
							
							String sName = properties.nextElement();
							
							// In [installmgr] only "enabled" is copied; in any section, "class",
							// "singleton" and every name containing "version" (for example
							// "clientversion") are skipped.
							if ((sSection.equals("installmgr") && !sName.equals("enabled")) ||
								sName.equals("class") ||
								sName.equals("singleton") ||
								(sName.indexOf("version") >= 0)) {
								continue;
							}
							
							String sValue = backup.getProperty(sSection, sName);
							
							// Writes only when the backup value differs from the live one as
							// judged by StringUtils.compare, and a null backup value is written as
							// an empty string.
							if (!StringUtils.compare(sValue, settings.getProperty(sSection, sName, null))) {
								writer.setProperty(sSection, sName, null!=sValue?sValue:"");
							}
						}
					}
					
					// version specific
					
					doVersionSpecificUpgrade(sFromVersion, settings, backup, writer);
					
					writer.setProperty("upgrademgr", "upgraded", "true");
					
					// The commit comes after the migrations and the flag, so all of them are
					// applied together.
					writer.commit();
					
					m_bUpgraded = true;
					
					logger.info("INI file upgrade has been finished");
				}
				else {
					Logger.getLogger(getClass().getPackage().getName()).info(sFromVersion + " INI file has been detected but it appears not to be initialized. Skipping upgrade...");
				}
			}
			
			// Reached both after a completed upgrade and when no upgrade was needed; an exception
			// thrown before this point leaves the backup in place.
			File file = backup.getIniFile();
			
			if (!file.delete()) {
				// If the file cannot be deleted now, it is scheduled for deletion when the JVM
				// exits.
				file.deleteOnExit();
			}
		}
		catch (Throwable e) {
			// Catches Throwable, so runtime errors and Errors are also logged and then rethrown as
			// UpgradeException, while an existing UpgradeException is passed through unchanged.
			Logger.getLogger(getClass().getPackage().getName()).log(Level.SEVERE, "Error while trying to upgrade INI file", e);
			if (e instanceof UpgradeException) {
				throw (UpgradeException)e;
			}
			throw new UpgradeException("Error while trying to upgrade INI file", e);
		}
	}
	
	// sFromVersion is the version of the backup file being upgraded
	
	protected void doVersionSpecificUpgrade(String sFromVersion, ISettingsMgr settings, ISettingsMgr backup, ISettingsWriter writer) throws Exception {
		
		if (StringUtils.compareVersions(sFromVersion, "5.3.100.497") < 0) {
			
			String sStreamingSourceAddress = null;
			
			// without a configured private address the local address is used
			
			String sLocalAddress = backup.getProperty("servers", "csprivateaddress", null);
			// Without a private address, the first local IP becomes the bind address, and the host
			// part of "cs" becomes the streaming source; an empty IP list throws an index
			// exception that upgrade() wraps.
			if (null == sLocalAddress) {
				
				try {
					sLocalAddress = NetUtils.getLocalIPList()[0];
				} catch (SocketException e) {
					throw new UpgradeException("Could not obtain local IP list", e);
				}
				
				sStreamingSourceAddress = backup.getProperty("servers", "cs", null);
				if (null != sStreamingSourceAddress) {
					int ind = sStreamingSourceAddress.indexOf(':');
					if (ind > 0) {
						sStreamingSourceAddress = sStreamingSourceAddress.substring(0, ind);
					}
				}
				
			} else {
				// The private address becomes the new "cs" value and its old key is blanked; the
				// port is then stripped so the host alone serves as both bind and streaming source
				// address.
				writer.setProperty("servers", "cs", sLocalAddress);
				writer.setProperty("servers", "csprivateaddress", "");
				
				int ind = sLocalAddress.indexOf(':');
				if (ind > 0) {
					sLocalAddress = sLocalAddress.substring(0, ind);
				}
				
				sStreamingSourceAddress = sLocalAddress;
			}
			
			// Bind addresses are written only for servers that appear in the backup.
			if (null != backup.getProperty("servers", "cs", null)) {
				writer.setProperty("servers", "csbindaddress", sLocalAddress);
			}
			
			if (null != backup.getProperty("servers", "scopia", null)) {
				writer.setProperty("servers", "scopiabindaddress", sLocalAddress);
			}
			
			if (null != backup.getProperty("servers", "icm", null)) {
				writer.setProperty("servers", "icmbindaddress", sLocalAddress);
			}
			
			if (null != backup.getProperty("servers", "streaming", null)) {
				
				writer.setProperty("servers", "streamingbindaddress", sLocalAddress);
				
				if (null != sStreamingSourceAddress) {
					writer.setProperty("streamingmgr", "sourcertpaddress", sStreamingSourceAddress);
				}
				
				String sVirtualAddress = backup.getProperty("servers", "streamingvirtualaddress", null);
				if (null != sVirtualAddress) {
					
					int ind = sVirtualAddress.indexOf(':');
					
					if (ind > 0) {
						writer.setProperty("servers", "streamingvirtualaddress", sVirtualAddress.substring(0, ind));
						writer.setProperty("streamingmgr", "port", sVirtualAddress.substring(ind+1));
					}
				}
			}
		}
		
		if (StringUtils.compareVersions(sFromVersion, "5.6.000.549") < 0) {
			
			// A missing "picenable" defaults to 1, so only an explicit 0 disables the install
			// manager; the key is removed in every case.
			int iPIC = backup.getPropertyAsInteger("settings", "picenable", 1);
			
			if (iPIC == 0) {
				writer.setProperty("installmgr", "enabled", "false");
			}
			
			writer.removeProperty("settings", "picenable");
		}
		
		if (StringUtils.compareVersions(sFromVersion, "5.6.100.622") < 0) {
			
			int iMaxSend = backup.getPropertyAsInteger("meetingmgr", "maxsendrate", 0);
			
			String sVideoCodec = backup.getProperty("meetingmgr", "videocodec", null);
			
			// HD means exactly "H264.L31"; any other codec, or none, takes the SD branch.
			boolean bHD = (null != sVideoCodec) && sVideoCodec.equals("H264.L31");
			
			int iMaxSendHD = 0;
			
			if (bHD) {
				
				// Worked cases: HD with maxsendrate 512 gives HD max 1024 and leaves SD at 512,
				// while HD with 1024 gives HD max 1024 and SD 384; non-HD above 768 drops to 384.
				if (iMaxSend < 768) {
					iMaxSendHD = 1024;
				}
				else {
					iMaxSendHD = iMaxSend;
					
					// adjust SD max
					
					iMaxSend = 384;
					writer.setProperty("meetingmgr", "maxsendrate", String.valueOf(iMaxSend));
				}
				
				writer.setProperty("meetingmgr", "maxsendratehd", String.valueOf(iMaxSendHD));
			}
			else {
				if (iMaxSend > 768) {
					iMaxSend = 384;
					writer.setProperty("meetingmgr", "maxsendrate", String.valueOf(iMaxSend));
				}
			}
			
			// receive adjusts according to maxsend
			
			int iMaxReceive = backup.getPropertyAsInteger("meetingmgr", "maxreceiverate", 0);
			
			// Compares against the possibly adjusted send rate, so after 1024 becomes 384, a
			// receive rate of 1024 is rewritten to 384.
			if (iMaxReceive != iMaxSend) {
				writer.setProperty("meetingmgr", "maxreceiverate", String.valueOf(iMaxSend));
			}
			
			// minsend is now used for HD
			
			if (bHD) {
				int iMinSendHD = backup.getPropertyAsInteger("meetingmgr", "minsendrate", 0);
				// The HD minimum is reset when it is below 512 or not below the HD maximum: with
				// HD max 1024, a minimum of 256 becomes 768; with HD max 768, a minimum of 800
				// becomes 512.
				if ((iMinSendHD < 512) || (iMinSendHD >= iMaxSendHD)) {
					iMinSendHD = (iMaxSendHD > 768)?768:512;
				}
				writer.setProperty("meetingmgr", "minsendratehd", String.valueOf(iMinSendHD));
			}
			
			// The old minimum is removed whether or not an HD minimum was derived from it.
			writer.removeProperty("meetingmgr", "minsendrate");
		}
		
		if (StringUtils.compareVersions(sFromVersion, "5.7.000.706") < 0) {
			writer.setProperty("meetingmgr", "contentcodec", "H264.L31,H263+.XGA");
			writer.setProperty("recordingmgr", "contentcodec", "H264.L31,H263+.XGA");
			writer.setProperty("streamingmgr", "contentcodec", "H264.L31,H263+.XGA");
			
			writer.removeProperty("streamingmgr", "requestkeyframedelay");
			writer.removeProperty("streamingmgr", "updateclientcountinterval");
		}
		
		if (StringUtils.compareVersions(sFromVersion, "5.7.000.715") < 0) {
			writer.setProperty("recordingmgr", "videocodec", "H264.L13");
			writer.setProperty("streamingmgr", "videocodec", "H264.L13");
		}
		
		if (StringUtils.compareVersions(sFromVersion, "7.0.0.010") < 0) {
			
			// Passwords stored under the old scheme are decrypted with BlowfishLite keyed by the
			// login and encrypted again with the factory "encryptor".
			IEncryptor encryptor = (IEncryptor) ObjectFactory.getObject("encryptor");
			
			// let's re-encrypt password for admin
			
			BlowfishLite oldEncryptor = new BlowfishLite();
			
			String sLogin = backup.getProperty("authorization", "admin.login", null);
			
			if (null != sLogin) {
				
				String sPwd = backup.getProperty("authorization", "admin.password", null);
				
				if (null != sPwd) {
					
					try {
						
						// will go to resetting the password to default, if not decrypted
						
						String sDecrypted = oldEncryptor.decodeWithSimpleKey(sLogin, sPwd);
						
						if (null == sDecrypted) {
							throw new EncryptionException("Could not decrypt old password");
						}
						
						sPwd = encryptor.encryptForStorage(sLogin, sDecrypted);
						
						writer.setProperty("authorization", "admin.password", sPwd);
					}
					catch (Throwable e) {
						// Any failure, including a null decryption result, replaces the password
						// with the live file's value, which is null if the live file has none.
						Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Admin password was reset to default value", e);
						String sDefault = settings.getProperty("authorization", "admin.password", null);
						writer.setProperty("authorization", "admin.password", sDefault);
					}
				}
			}
			
			// now let's re-encrypt scopia password
			
			sLogin = backup.getProperty("servers", "scopialogin", null);
			
			if (null != sLogin) {
				
				String sDecrypted = null;
				
				try {
					
					String sPwd = backup.getProperty("servers", "scopiapassword", null);
					
					if (null != sPwd) {
						
						// will go to resetting the password to default, if not decrypted
						
						sDecrypted = oldEncryptor.decodeWithSimpleKey(sLogin, sPwd);
						
						if (null == sDecrypted) {
							throw new EncryptionException("Could not decrypt old password");
						}
					}
					
					// A SCOPIA login without a stored password still gets an encrypted empty
					// password.
					sPwd = encryptor.encryptForStorage(sLogin, null!=sDecrypted?sDecrypted:"");
					
					writer.setProperty("servers", "scopiapassword", sPwd);
				}
				catch (Throwable e) {
					Logger.getLogger(getClass().getName()).log(Level.SEVERE, "SCOPIA password was reset to default value", e);
					writer.setProperty("servers", "scopiapassword", null);
					
					// The decrypted text is kept in "scopiapasswordsetup" only when decryption
					// succeeded before the failure and the live file has no value of its own
					// there.
					if ((null == settings.getProperty("servers", "scopiapasswordsetup", null)) && (null != sDecrypted)) {
						writer.setProperty("servers", "scopiapasswordsetup", sDecrypted);
					}
				}
			}
		}
		
		if (StringUtils.compareVersions(sFromVersion, "7.0.0.041") < 0) {
			
			// A backup without an ICM server is marked as a BASIC deployment, and any gatekeeper
			// setting is cleared.
			if (null == backup.getProperty("servers", "icm", null)) {
				
				// was standalone, no icm
				
				writer.setProperty("settings", "deploymenttype", "BASIC");
				
				if (null != backup.getProperty("servers", "gatekeeper", null)) {
					writer.setProperty("servers", "gatekeeper", "");
				}
			}
			
			if (null != backup.getProperty("recordingmgr", "playbackport", null)) {
				
				// clear explicitly set playback port
				
				writer.setProperty("recordingmgr", "playbackport", "");
			}
			
			int rate = backup.getPropertyAsInteger("meetingmgr", "maxsendrate", 0);
			if (rate == 768) {
				writer.setProperty("meetingmgr", "maxsendrate", "512");
				writer.setProperty("meetingmgr", "maxreceiverate", "512");
			}
			
			rate = backup.getPropertyAsInteger("meetingmgr", "minsendratehd", 0);
			if (rate == 512) {
				// previous min rate of 512 allows 480p
				writer.setProperty("meetingmgr", "allow480p", "true");
			} else
			if (rate == 1024) {
				// change 1024 to 768
				writer.setProperty("meetingmgr", "minsendratehd", "768");
			}
			
			if (backup.getPropertyAsBoolean("confroom", "moderatetorecord", false)) {
				writer.setProperty("confroom", "participantrecordingallowed", "false");
			}
			writer.removeProperty("confroom", "moderatetorecord");
			
			String sURL = backup.getProperty("settings", "masterrecordingserverurl", null);
			// Only a real URL is moved into [entry]; "master", "none" and absent values are
			// dropped, and the old key is removed in every case.
			if ((null != sURL) && !sURL.equals("master") && !sURL.equals("none")) {
				writer.setProperty("entry", "recordingurl", sURL);
			}
			writer.removeProperty("settings", "masterrecordingserverurl");
			
			sURL = backup.getProperty("settings", "masterscopiadesktopurl", null);
			if ((null != sURL) && !sURL.equals("master") && !sURL.equals("none")) {
				writer.setProperty("entry", "webcasturl", sURL);
			}
			writer.removeProperty("settings", "masterscopiadesktopurl");
			
			writer.removeProperty("icmcontrol", "scheduleserviceurl");
			writer.removeProperty("icmcontrol", "virtualroomurl");
			writer.removeProperty("servers", "icmhttpport");
			
			// force user to select deployment type
			writer.setProperty("settings", "configured", "false");
		}
		
		if (StringUtils.compareVersions(sFromVersion, "7.0.0.070") < 0) {
			
			String sOldProperty = backup.getProperty("invitation", "desktop", null);
			
			if (null != sOldProperty) {
				
				String sOldInvitation = StringUtils.unescape(sOldProperty);
				
				// An invitation that matches the stock template is replaced by the live file's
				// text; an edited one gets "&autojoin" inserted after "<E164>", but only when that
				// tag is found after the first character.
				if (compareDesktopInvitation(sOldInvitation, backup)) {
					
					String sNewProperty = settings.getProperty("invitation", "desktop", null);
					if (null != sNewProperty) {
						writer.setProperty("invitation", "desktop", sNewProperty);
					}
				}
				else {
					// let's simply add autojoin
					int ind = sOldInvitation.indexOf("<E164>");
					if (ind > 0) {
						String sUpdatedInvitation = sOldInvitation.replace("<E164>", "<E164>&autojoin");
						writer.setProperty("invitation", "desktop", StringUtils.escapeUnicode(sUpdatedInvitation));
					}
				}
			}
		}
		
		if (StringUtils.compareVersions(sFromVersion, "7.0.0.111") < 0) {
			
			// Each block from here on is a fixed remap of single backup values and, like the
			// others, reads the backup's original numbers.
			int rate = backup.getPropertyAsInteger("meetingmgr", "maxsendrate", 0);
			if (rate == 224) {
				writer.setProperty("meetingmgr", "maxsendrate", "192");
				writer.setProperty("meetingmgr", "maxreceiverate", "192");
			}
		}
		
		if (StringUtils.compareVersions(sFromVersion, "7.0.0.163") < 0) {
			
			int rate = backup.getPropertyAsInteger("streamingmgr", "rate", 0);
			if (rate == 256) {
				writer.setProperty("streamingmgr", "rate", "384");
			}

			rate = backup.getPropertyAsInteger("recordingmgr", "maxbitrate", 0);
			if (rate == 256) {
				writer.setProperty("recordingmgr", "maxbitrate", "384");
			}
		}
		
		if (StringUtils.compareVersions(sFromVersion, "7.1.0.112") < 0) {
			
			// increasing the default max ports
			writer.setProperty("servers", "csmaxports", "500");
		}
		
		if (StringUtils.compareVersions(sFromVersion, "7.1.0.134") < 0) {
			
			// replace bandwidth 512 with 448
			int bw = backup.getPropertyAsInteger("meetingmgr", "maxsendrate", 0);
			// Moves a 512 bandwidth to 448 and pairs it with the "H264.L21" codec for each of the
			// meeting, recording and streaming settings.
			if (bw == 512) {
				writer.setProperty("meetingmgr", "maxsendrate", "448");
				writer.setProperty("meetingmgr", "maxreceiverate", "448");
				writer.setProperty("meetingmgr", "videocodec", "H264.L21");
			}
			
			bw = backup.getPropertyAsInteger("recordingmgr", "maxbitrate", 0);
			if (bw == 512) {
				writer.setProperty("recordingmgr", "maxbitrate", "448");
				writer.setProperty("recordingmgr", "videocodec", "H264.L21");
			}
			
			bw = backup.getPropertyAsInteger("streamingmgr", "rate", 0);
			if (bw == 512) {
				writer.setProperty("streamingmgr", "rate", "448");
				writer.setProperty("streamingmgr", "videocodec", "H264.L21");
			}
		}
		
		if (StringUtils.compareVersions(sFromVersion, "7.1.200.278") < 0) {
			
			// bandwidth 384 - update video codec
			int bw = backup.getPropertyAsInteger("meetingmgr", "maxsendrate", 0);
			if (bw == 384) {
				writer.setProperty("meetingmgr", "videocodec", "H264.L21");
			}
			
			bw = backup.getPropertyAsInteger("recordingmgr", "maxbitrate", 0);
			if (bw == 384) {
				writer.setProperty("recordingmgr", "videocodec", "H264.L21");
			}
			
			bw = backup.getPropertyAsInteger("streamingmgr", "rate", 0);
			if (bw == 384) {
				writer.setProperty("streamingmgr", "videocodec", "H264.L21");
			}
		}
		
		if (StringUtils.compareVersions(sFromVersion, "7.1.200.297") < 0) {
			
			// cap recording duration to the global limit
			
			int limit = settings.getPropertyAsInteger("recording", "maxrecordingdurationlimit", 0);
			if (limit <= 0) {
				limit = 240;
			}
			
			int duration = backup.getPropertyAsInteger("recordingmgr", "maxrecordingduration", 0);
			if (duration > limit) {
				writer.setProperty("recordingmgr", "maxrecordingduration", String.valueOf(limit));
			}
		}
		
		if (StringUtils.compareVersions(sFromVersion, "7.5.0.085") < 0) {
			
			// if the phone invitation differs from the default assume enabled
			
			String sDefault = "To%20connect%20from%20a%20phone%2c%20please%20contact%20your%20administrator%20in%20order%20to%20get%20the%20correct%20dial-in%20information";
			String sOldProperty = backup.getProperty("invitation", "phone", null);
			// The comparison is on the escaped form exactly as stored, so any edit to the stock
			// phone text turns phone access on.
			if ((null != sOldProperty) && !sOldProperty.equals(sDefault)) {
				writer.setProperty("invitation", "phoneaccessenabled", "true");
			}
		}
		
		if (StringUtils.compareVersions(sFromVersion, "7.5.0.094") < 0) {
			
			// user will need to configure again
			
			writer.setProperty("settings", "configured", "false");
		}
		
		if (StringUtils.compareVersions(sFromVersion, "7.6.100.052") < 0) {
			
			String sDefault = "To%20connect%20from%20your%20desktop%2c%20go";
			String sDesktopInvite = backup.getProperty("invitation", "desktop", null);
			
			// Only invitations that begin with the stock prefix are rewritten; the rest of the
			// text is kept, and the second phrase is replaced only when found after the first
			// character.
			if ((null != sDesktopInvite) && sDesktopInvite.startsWith(sDefault)) {
				
				sDesktopInvite = "To%20connect%20from%20your%20desktop%2c%20tablet%20or%20mobile%20device%2c%20go" + sDesktopInvite.substring(sDefault.length());
				
				sDefault = "install%20the%20desktop%20client";
				int ind = sDesktopInvite.indexOf(sDefault);
				if (ind > 0) {
					sDesktopInvite = sDesktopInvite.substring(0, ind) + "install%20the%20client" + sDesktopInvite.substring(ind + sDefault.length());
				}
				
				writer.setProperty("invitation", "desktop", sDesktopInvite);
			}
		}
		
		if (StringUtils.compareVersions(sFromVersion, "7.6.100.089") < 0) {
			// new default audio codec
			writer.setProperty("meetingmgr", "audiocodec", "G722.1.24K,AACC.64K,AACC.96K,G711U.64K");
			writer.setProperty("cscontrol", "sendclientname", "true");
		}
		
		if (StringUtils.compareVersions(sFromVersion, "7.6.100.106") < 0) {
			// new AppStore URL
			writer.setProperty("entry", "mobileappurl", "itms://itunes.apple.com/app/id465577031");
		}
		
		if (StringUtils.compareVersions(sFromVersion, "7.6.100.108") < 0) {
			// new AppStore URL
			writer.setProperty("entry", "mobileappurl", "itms-apps://itunes.apple.com/app/id465577031");
		}
		
		if (StringUtils.compareVersions(sFromVersion, "7.7.0.027") < 0) {
			writer.setProperty("conferencemgr", "magicportcallrate", "384");
		}
		
		if (StringUtils.compareVersions(sFromVersion, "7.7.100.212") < 0) {
			// save current 'enabled' in 'active'
			String sSliderEnabled = backup.getProperty("slidermgr", "enabled");
			writer.setProperty("slidermgr", "active", sSliderEnabled);
			writer.setProperty("slidermgr", "enabled", "true");
			writer.setProperty("admin", "showsliderelements", "false");
		}
	}
	
	/**
	 * Rebuilds the stock desktop invitation in unescaped form, fills in "<EXTERNALNAME>" with the
	 * given settings' "externalname" minus one trailing slash (so "host/" becomes "host"), and
	 * reports whether the old invitation matches it exactly. When no external name is set, the
	 * placeholder stays in the text. The call site passes the backup settings, so the external
	 * name comes from the old file.
	 */
	private boolean compareDesktopInvitation(String sOldInvitation, ISettingsMgr settings) throws SettingsException {
		
		String sOldProperty = "To%20connect%20from%20your%20desktop%2c%20go%20to%20<EXTERNALNAME>%3fID%3d%3cE164%3e%0d%0aWe%20recommend%20you%20install%20the%20desktop%20client%20beforehand.%20To%20install%20the%20client%2c%20go%20to%20<EXTERNALNAME>%3fclient";
		String sInvitation = StringUtils.unescape("To%20connect%20from%20your%20desktop%2c%20go%20to%20<EXTERNALNAME>%3fID%3d%3cE164%3e%0d%0aWe%20recommend%20you%20install%20the%20desktop%20client%20beforehand.%20To%20install%20the%20client%2c%20go%20to%20<EXTERNALNAME>%3fclient");
		
		int ind = sInvitation.indexOf("<EXTERNALNAME>");
		if (ind >= 0) {
			
			String sExternalName = settings.getProperty("settings", "externalname", null);
			if (null != sExternalName) {
				
				if (sExternalName.endsWith("/")) {
					sExternalName = sExternalName.substring(0, sExternalName.length()-1);
				}
				
				sInvitation = sInvitation.replace("<EXTERNALNAME>", sExternalName);
			}
		}
		
		return sInvitation.equals(sOldInvitation);
	}
}
