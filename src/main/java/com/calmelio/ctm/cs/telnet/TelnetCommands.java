package com.calmelio.ctm.cs.telnet;

import com.calmelio.ctm.util.StringUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

/**
 * This class holds MCU telnet commands format.
 * 
 * Use this class as a static class by calling a required method for every command.
 */
public class TelnetCommands {
	
	public enum MediaType {
		AUDIO,
		VIDEO,
		CONTENT
	}
	
	public static final int LINK_UC_TO      			= 1;
	public static final int LINK_UC_BETWEEN     		= 2;
	public static final int LINK_MC_TO      			= 3;
	public static final int LINK_MC_BETWEEN      		= 4;

	public static final int LINK_AUDIO  				= 1;
	public static final int LINK_VIDEO  				= 2;
	public static final int LINK_T120					= 4;
		
	public static final String GKARQTYPE_GATEWAY = "'gateway'";
	public static final String GKARQTYPE_MCU = "'mcu'";
	public static final String GKARQTYPE_TERMINAL = "'terminal'";
	
	public static final String GKARQMODE_NODIALIN = "call";
	public static final String GKARQMODE_NODIALOUT = "answer";
	public static final String GKARQMODE_NOCALLING = "all";

	/**
	 * allow-wp query command
	 * @return "allow-wp"
	 */
	public static final String allowWPQCmd(){
		return "allow-wp";
	}
	
	/**
	 * Allow reproduction command
	 * @param sIP IP whom to allow - null value to discontinue
	 * @param bDelete Flag indicating if to remove specified IP, if IP is empty then reset
	 * @return "allow-wp [-d] IP" or "allow-wp reset"
	 */
	public static final String allowWPCmd(String sIP, boolean bDelete){
		StringBuilder sb = new StringBuilder("allow-wp");
		if (bDelete){
			if (null != sIP && sIP.length() > 0){
				sb.append(" -d ");
				sb.append(sIP);
			}
			else
				sb.append(" reset");	
		} 
		else{
			if (null != sIP){
				sb.append(" ");
				sb.append(sIP);
			}
		}
		return(sb.toString());
	}
		
	/**
	 * admit command
	 * @param confID conference to admit to
	 * @param entry pattern of entry to admit
	 * @return "admit [-c CONF ID] ENTRY"
	 */
	public static final String admitAddCmd(int confID, String entry){
		StringBuilder sb = new StringBuilder("admit");
		if (confID >= 0){
			sb.append(" -c ");
			sb.append(confID);
		}
		if (null != entry){
			sb.append(" ");
			sb.append(entry);
		}
		return(sb.toString());
	}
	
	/**
	 * admit -d command
	 * @param confID conference
	 * @param entry pattern to remove (null means reset)
	 * @return "admit [-c CONF-ID] -d ENTRY" or "admit [-c CONF-ID] reset"
	 */
	public static final String admitDeleteCmd(int confID, String entry){
		StringBuilder sb = new StringBuilder("admit");
		if (confID >= 0){
			sb.append(" -c ");
			sb.append(confID);
		}		
		if (null != entry){
			sb.append(" -d ");
			sb.append(entry);
		}
		else{
			sb.append(" reset");
		}
		return(sb.toString());
	}
	
	/**
	 * admit query command
	 * @param confID conference ID
	 * @return "admit [-c CONF ID]"
	 */
	public static final String admitQCmd(int confID){
		StringBuilder sb = new StringBuilder("admit");
		if (confID >= 0){
			sb.append(" -c ");
			sb.append(confID);
		}
		return(sb.toString());
	}		
		
	/**
	 * admit-sender command
	 * @param confID conference to admit to
	 * @param entry pattern of entry to admit
	 * @return "admit-sender [-c CONF ID] ENTRY"
	 */
	public static final String admitSenderAddCmd(int confID, String entry){
		StringBuilder sb = new StringBuilder("admit-sender");
		if (confID >= 0){
			sb.append(" -c ");
			sb.append(confID);
		}
		if (null != entry){
			sb.append(" ");
			sb.append(entry);
		}
		return(sb.toString());
	}
	
	/**
	 * admit-sender -d command
	 * @param confID conference
	 * @param entry pattern to remove (null means reset)
	 * @return "admit-sender [-c CONF-ID] -d ENTRY" or "admit-sender [-c CONF-ID] reset"
	 */
	public static final String admitSenderDeleteCmd(int confID, String entry){
		StringBuilder sb = new StringBuilder("admit-sender");
		if (confID >= 0){
			sb.append(" -c ");
			sb.append(confID);
		}		
		if (null != entry){
			sb.append(" -d ");
			sb.append(entry);
		}
		else{
			sb.append(" reset");
		}
		return(sb.toString());
	}
	
	/**
	 * admit-sender query command
	 * @param confID conference ID
	 * @return "admit-sender [-c CONF ID]"
	 */
	public static final String admitSenderQCmd(int confID){
		StringBuilder sb = new StringBuilder("admit-sender");
		if (confID >= 0){
			sb.append(" -c ");
			sb.append(confID);
		}
		return(sb.toString());
	}		
		
	
	/**
	 * audio command
	 * @param confID Conference ID
	 * @param bEnable Flag indicating to enable or disable conference audio
	 * @return "audio [-c CONF-ID] on/off"
	 */
	public static final String audioCmd(int confID, boolean bEnable){
		StringBuilder sb = new StringBuilder("audio");
		if (confID >= 0){
			sb.append(" -c ");
			sb.append(confID);
		}
		sb.append(" ");
		sb.append(bEnable ? "on" : "off");
		return(sb.toString());
	}
	
	/**
	 * audiomixer command
	 * @param bCusm Flag indicating if it is for CUSM as well
	 * @param iConfID Conference ID, use -1 to ignore
	 * @param bEnable Flag indicating to on or off audio mixer
	 * @return "audiomixer[-cusm] [-c CONF-ID] on/off"
	 */
	public static final String audiomixerCmd(boolean bCusm, int iConfID, boolean bEnable){
		StringBuilder sb = new StringBuilder("audiomixer");
		if (bCusm){
			sb.append("-cusm");
		}
		if (iConfID >= 0){
			sb.append(" -c ");
			sb.append(iConfID);
		}
		sb.append(bEnable ? " on" : " off");
		return(sb.toString());
	}
	
	/**
	 * Audio mixer link command
	 * @param iConfID ID of conference to enable link over
	 * @param bEnable Flag indicating to enable or disable the link
	 * @param sCodec Link codec
	 * @return Command string "audiomixer-link [-c CONF-ID] on/off [AUDIO CODEC]"
	 */
	public static final String audiomixerLinkCmd(int iConfID, boolean bEnable, String sCodec){
		StringBuilder sb = new StringBuilder("audiomixer-link");
		if (iConfID >= 0){
			sb.append(" -c ");
			sb.append(iConfID);
		}
		if (bEnable){
			sb.append(" on");
			if (null != sCodec && sCodec.length() > 0){
				sb.append(" ");
				sb.append(sCodec);
			}
		}
		else{
			sb.append(" off");
		}
		return(sb.toString());
	}
	
	/**
	 * audiomixer query command
	 * @param bCusm Flag indicating if it for CUSM as well
	 * @param iConfID Conference identifier, use -1 to ignore
	 * @return "audiomixer[-cusm] [-c CONF-ID]"
	 */
	public static final String audiomixerQCmd(boolean bCusm, int iConfID){
		StringBuilder sb = new StringBuilder("audiomixer");
		if (bCusm){
			sb.append("-cusm");
		}
		if (iConfID >= 0){
			sb.append(" -c ");
			sb.append(iConfID);
		}
		return(sb.toString());
	}

	/**
	 * audio query command
	 * @param confID Conference ID
	 * @return "audio [-c CONF-ID]"
	 */
	public static final String audioQCmd(int confID){
		StringBuilder sb = new StringBuilder("audio");
		if (confID >= 0){
			sb.append(" -c ");
			sb.append(confID);
		}
		return(sb.toString());
	}
	
	/**
	 * conf add command
	 * @param confID Conference ID
	 * @param confName Conference name
	 * @param bOff Flag indicating if state ends up as off
	 * @return "conf -a CONF-ID "CONF NAME", "conf -a CONF-ID "CONF ID"" + " off" if bOff is true
	 */
	public static final String confAddCmd(int confID, String confName, boolean bOff){
		StringBuilder sb = new StringBuilder("conf -a ");
		sb.append(confID);		
		sb.append(" \"");
		sb.append((null == confName || confName.length() <= 0) ? String.valueOf(confID) : confName);
		sb.append("\"");
		if (bOff){
			sb.append(" off");
		}
		return(sb.toString());
	}
	
	/**
	 * conf on command
	 * @param confID Conference ID
	 */
	public static final String confOnCmd(int confID){
		StringBuilder sb = new StringBuilder("conf -c ");
		sb.append(confID);		
		sb.append(" on");
		return(sb.toString());
	}
	
	/**
	 * conf delete command
	 * @param confID Conference ID
	 */
	public static final String confDeleteCmd(int confID){
		StringBuilder sb = new StringBuilder("conf -d ");
		sb.append(confID);		
		return(sb.toString());
	}
	
	/**
	 * conf query command
	 * @return "conf"
	 */
	public static final String confListQCmd(){
		return("conf");
	}
	
	/**
	 * conf name command
	 * @param confID Conference ID
	 * @param confName Conference name
	 * @return "conf -n CONF-ID "CONF NAME""
	 */
	public static final String confNameCmd(int confID, String confName){
		StringBuilder sb = new StringBuilder("conf -n ");
		sb.append(confID);		
		sb.append(" \"");
		sb.append(confName);
		sb.append("\"");
		return(sb.toString());
	}
	
	/**
	 * conf password command
	 * @param confID Conference ID
	 * @param password Conference password or null for empty
	 * @return "conf-password -c CONF-ID "PWD"" or "conf-password -c CONF-ID """
	 */
	public static final String confPasswordCmd(int confID, String password){
		StringBuilder sb = new StringBuilder("conf-password -c ");
		sb.append(confID);		
		sb.append(" \"");
		sb.append((null == password) ? "" : password);
		sb.append("\" \"Password invalid.\"");
		return(sb.toString());
	}
	
	/**
	 * conf password query command
	 * @param confID Conference ID
	 * @return "conf-password -c CONF-ID"
	 */
	public static final String confPasswordQCmd(int confID){
		StringBuilder sb = new StringBuilder("conf-password -c ");
		sb.append(confID);		
		return(sb.toString());
	}

	/**
	 * conf query command
	 * @param confID Conference ID
	 * @return "conf -c CONF-ID"
	 */
	public static final String confQCmd(int confID){
		StringBuilder sb = new StringBuilder("conf -c ");
		sb.append(confID);
		return(sb.toString());
	}	
	
	/**
	 * cusm-client-call-in change call in status for CUSM client
	 * @param confID Confererence ID
	 * @param bEnable Flag indicating if to accept incoming calls from CUSM clients
	 * @return "cusm-client-call-in [-c CONF-ID on/off]"
	 */
	public static final String cusmClientCmd(int confID, boolean bEnable){
		StringBuilder sb = new StringBuilder("cusm-client-call-in");
		if (confID >= 0){
			sb.append(" -c ");
			sb.append(confID);
			sb.append(bEnable ? " on" : " off");
		}
		return(sb.toString());
	}
	
	/**
	 * deny command
	 * @param confID Conference to deny access to
	 * @param entry Pattern of entry to deny
	 * @return "deny [-c CONF ID] ENTRY"
	 */
	public static final String denyAddCmd(int confID, String entry){
		StringBuilder sb = new StringBuilder("deny");
		if (confID >= 0){
			sb.append(" -c ");
			sb.append(confID);
		}
		if (null != entry){
			sb.append(" ");
			sb.append(entry);
		}
		return(sb.toString());
	}
	
	/**
	 * deny -d command
	 * @param confID Conference to deny access to
	 * @param entry ENTRY to remove or null for reset
	 * @return "deny [-c CONF-ID] -d ENTRY" or "deny [-c CONF-ID] reset" 
	 */
	public static final String denyDeleteCmd(int confID, String entry){
		StringBuilder sb = new StringBuilder("deny");
		if (confID >= 0){
			sb.append(" -c ");
			sb.append(confID);
		}		
		if (null != entry){
			sb.append(" -d ");
			sb.append(entry);
		}
		else{
			sb.append(" reset");
		}
		return(sb.toString());
	}	
	
	/**
	 * deny query command
	 * @param confID Conference to deny access to, use -1 to ignore
	 * @return "deny [-c CONF ID]"
	 */
	public static final String denyQCmd(int confID){
		StringBuilder sb = new StringBuilder("deny");
		if (confID >= 0){
			sb.append(" -c ");
			sb.append(confID);
		}
		return(sb.toString());
	}
	
	/**
	 * dtmf command
	 * @param confID Conference ID
	 * @param bEnable Flag indicating to enable DTMF
	 * @return "dtmf -c CONF-ID on" or "dtmf -c CONF-ID off"
	 */
	public static final String dtmfCmd(int confID, boolean bEnable){
		StringBuilder sb = new StringBuilder("dtmf -c ");
		sb.append(confID);
		sb.append(bEnable ? " on" : " off");
		return(sb.toString());
	}
	
	/**
	 * Make h323 fps command
	 * @param confID Conference ID
	 * @param fps Fps value
	 * @return "h323-fps -c CONF-ID 99"
	 */
	public static final String h323FrameRateCmd(int confID, int fps){
		StringBuilder sb = new StringBuilder("h323-fps -c ");
		sb.append(confID);		
		sb.append(" ");
		sb.append(String.valueOf(fps));
		return(sb.toString());
	}
	
	/**
	 * Make h323 fps query command
	 * @param confID Conference identifier
	 * @return "h323-fps -c CONF-ID"
	 */
	public static final String h323FrameRateQCmd(int confID){
		StringBuilder sb = new StringBuilder("h323-fps -c ");
		sb.append(confID);		
		return(sb.toString());
	}

	/**
	 * Make cusm fps command
	 * @param confID Conference ID
	 * @param fps Fps value
	 * @return "cusm-fps -c CONF-ID 99"
	 */
	public static final String cusmFrameRateCmd(int confID, int fps){
		StringBuilder sb = new StringBuilder("cusm-fps -c ");
		sb.append(confID);		
		sb.append(" ");
		sb.append(String.valueOf(fps));
		return(sb.toString());
	}
	
	/**
	 * Make cusm fps query command
	 * @param confID Conference identifier
	 * @return "cusm-fps -c CONF-ID"
	 */
	public static final String cusmFrameRateQCmd(int confID){
		StringBuilder sb = new StringBuilder("cusm-fps -c ");
		sb.append(confID);		
		return(sb.toString());
	}
	
	/**
	 * Firewall plugin query command
	 * @return "fw-plugin"
	 */
	public static final String fwPluginQCmd(){
		return("fw-plugin");
	}
	
	/**
	 * gatekeeper command
	 * @param gkIPAddr Gatekeeper IP address or DNS
	 * @param iPort Gatekeeper port
	 * @param bAdd Flag to indicate to add gatekeeper to first alternate gatekeeper
	 * @param sNIC NIC address or null
	 * @return gatekeeper on [-t] [-a] [-i gatekeeper addr] [-p PORT] [-f NIC]
	 */
	public static final String gatekeeperOnCmd(String gkIPAddr, int iPort, boolean bAdd, String sNIC){
		StringBuilder sb = new StringBuilder();
		sb.append("gatekeeper on");
		if (!gkIPAddr.equalsIgnoreCase("localhost") && !gkIPAddr.equals("127.0.0.1"))
		{
			sb.append(" -t");
			if (bAdd){
				sb.append(" -a");
			}
			sb.append(" -i ");
			sb.append(gkIPAddr);
			if (iPort > 0){
				sb.append(" -p ");
				sb.append(String.valueOf(iPort));
			}

			//add NIC address
			if (null != sNIC)
			{
				sb.append(" -f ");
				sb.append(sNIC);
			}
		}
		return(sb.toString());
	}
	
	/**
	 * gatekeeper off command
	 * @return "gatekeeper off"
	 */
	public static final String gatekeeperOffCmd(){
		return "gatekeeper off";
	}
	
	/**
	 * Gatekeeper query command
	 * @return "gatekeeper"
	 */
	public static final String gatekeeperQCmd(){ 
		return("gatekeeper");
	}
	
	/**
	 * Gatekeeper LIST command
	 * @return "gatekeeper -l"
	 */
	public static final String gatekeeperListCmd(){ 
		return("gatekeeper -l");
	}
	
	/**
	 * Gatekeeper delete command
	 * @return "gatekeeper -d -i address"
	 */
	public static final String gatekeeperDeleteCmd(String sAddress){ 
		return("gatekeeper -d -i " + sAddress);
	}

	/**
	 * Gatekeeper reset command
	 * @return "gatekeeper reset"
	 */
	public static final String gatekeeperResetCmd(){ 
		return("gatekeeper reset");
	}

	/**
	 * Gatekeeper pass thru 323 Alias add command
	 * @param confID Conference identifier or -1 to ignore
	 * @param alias Alias to add
	 * @param bWithGK Flag to indicate if alias is withGK
	 * @return "gkep-alias "ALIAS" -t 0" or "gkep-alias -c CONF-ID [-l] "ALIAS" -t 0"
	 */
	public static final String gkepAliasAddCmd(int confID, String alias, boolean bWithGK){
		StringBuilder sb = new StringBuilder("gkep-alias");
		if (confID >= 0){
			sb.append(" -c ");
			sb.append(confID);
			if (!bWithGK){
				sb.append(" -l");
			}
		}	
		sb.append(" \"");
		sb.append(alias);
		sb.append("\"");
		sb.append(" -t 0");
		return(sb.toString());		
	}
	
	/**
	 * Gatekeeper pass thru 323 Alias delete command
	 * @param confID Conference identifier or -1 to ignore
	 * @param alias Alias to remove
	 * @return "gkep-alias [-c CONF-ID] ["ALIAS"] reset"
	 */
	public static final String gkepAliasDeleteCmd(int confID, String alias){
		StringBuilder sb = new StringBuilder("gkep-alias");
		if (confID >= 0){
			sb.append(" -c ");
			sb.append(confID);
		}
		if (null != alias){
			sb.append(" \"");
			sb.append(alias);
			sb.append("\"");
		}
		sb.append(" reset");			
		return(sb.toString());
	}
	
	/**
	 * Gatekeeper pass thru 323 Alias reset command
	 * @param bServerWideOnly Flag indicating to reset server wide aliases only
	 * @return "gkep-alias [-s] reset"
	 */
	public static final String gkepAliasResetCmd(boolean bServerWideOnly){
		StringBuilder sb = new StringBuilder("gkep-alias");
		if (bServerWideOnly){
			sb.append(" -s");
		}	
		sb.append(" reset");
		return(sb.toString());		
	}	

	/**
	 * Gatekeeper pass thru 323 Alias query command
	 * @param confID Conference ID, use -1 to ignore
	 * @return "gkep-alias -c CONF-ID" or "gkep-alias -s"
	 */
	public static final String gkepAliasQCmd(int confID){
		StringBuilder sb = new StringBuilder("gkep-alias");
		if (confID >= 0){
			sb.append(" -c ");
			sb.append(confID);
		}
		else{
			sb.append(" -s");
		}
		return(sb.toString());		
	}
	
	/**
	 * gkep-conflist command
	 * @param listIndicator List indicator
	 * @return "gkep-conflist ["LIST INDICATOR"]"
	 */
	public static final String gkepConfListCmd(String listIndicator){
		StringBuilder sb = new StringBuilder("gkep-conflist");
		if (null != listIndicator && listIndicator.length() > 0){
			sb.append(" \"");
			sb.append(listIndicator);
			sb.append("\"");
		}
		return(sb.toString());		
	}
	
	/**
	 * gkep-conflist query command
	 * @return "gkep-conflist"
	 */
	public static final String gkepConfListQCmd(){
		return gkepConfListCmd(null);
	}

	/**
	 * gkep-e164defaults command
	 * @param bEnable Flag indicating to enable or disable gkep-e164defaults
	 * @return "gkep-e164defaults on|off"
	 */
	public static final String gkepE164defaultsCmd(boolean bEnable){
		StringBuilder sb = new StringBuilder("gkep-e164defaults ");
		sb.append(bEnable ? "on" : "off");
		return(sb.toString());	
	}

	/**
	 * gk-e164prefix command
	 * @param sPrefix String prefix to set (or null to reset to default)
	 * @return "gk-e164prefix PREFIX" or "gk-e164prefix reset"
	 */
	public static final String gkE164prefixCmd(String sPrefix){
		StringBuilder sb = new StringBuilder("gk-e164prefix ");
		if (null == sPrefix)
			sb.append("reset");
		else
			sb.append(sPrefix);
		return(sb.toString());	
	}

	/**
	 * gk-e164prefix query command
	 * @return "gk-e164prefix"
	 */
	public static final String gkE164prefixQCmd(){
		return("gk-e164prefix");
	}

	/**
	 * gk-arqignore command
	 * @param bReset Flag indicating to reset
	 * @param bDelete Flag indicating if to delete mode ignore
	 * @param iConfID Conference identifier
	 * @param sMode Mode name
	 * @param sArqType ARQ type
	 * @return "gk-arqignore reset" or "gk-arqignore [-c CONF-ID] -d [ARQ-TYPE]" or
	 * "gk-arqignore [-c CONF-ID] -m MODE [ARQ-TYPE]"
	 */
	public static final String gkARQignoreCmd(boolean bReset, boolean bDelete, int iConfID, String sMode, String sArqType){
		StringBuilder sb = new StringBuilder("gk-arqignore");
		if (true == bReset)
		{
			sb.append(" reset");
		}
		else
		{
			if (iConfID >= 0)
			{
				sb.append(" -c ");
				sb.append(iConfID);
			}
			if (true == bDelete)
			{
				sb.append(" -d");
			}
			else
			{
				sb.append(" -m ");
				sb.append(sMode);
			}	
		if (null != sArqType)
			{
				sb.append(" ");
				sb.append(sArqType);			
			}
		}
		return(sb.toString());
	}
	
	/**
	 * gk-h323domain command
	 * @param name H323 domain name
	 * @return h323 domain command [DOMAIN NAME]
	 */
	public static final String gkH323DomainCmd(String name){
		StringBuilder sb = new StringBuilder("gk-h323domain");
		if (null != name && name.length() > 0){
			sb.append(" \"");
			sb.append(name);
			sb.append("\"");
		}
		return(sb.toString());
	}
	
	/**
	 * gk-h323domain query command
	 * @return h323 domain query
	 */
	public static final String gkH323DomainQCmd(){
		return gkH323DomainCmd(null);
	}
	
	/**
	 * gkep-h323IDdefaults command
	 * @param bEnable Flag indicating to enable or disable gkep-h323IDdefaults 
	 * @return "gkep-h323IDdefaults on|off
	 */
	public static final String gkepH323IDdefaultsCmd(boolean bEnable){
		StringBuilder sb = new StringBuilder("gkep-h323IDdefaults ");
		sb.append(bEnable ? "on" : "off");
		return(sb.toString());	
	}

	/**
	 * gkep-status query command
	 * @param bIncludeAliases Flag indicating to include local aliases
	 * @return gkep-status [-v]
	 */
	public static final String gkepStatusQCmd(boolean bIncludeAliases){
		return(bIncludeAliases ? "gkep-status -v" : "gkep-status");
	}

	/**
	 * gk-altgk query command
	 * @return "gk-altgk"
	 */
	public static final String gkAltQCmd(){
		return("gk-altgk");
	}
	
	/**
	 * gk-altgk command
	 * @param sIP GK IP address
	 * @return "gk-altgk IP" or "gk-altgk reset"
	 */
	public static final String gkAltCmd(String sIP){
		return((null != sIP && sIP.length() > 0 ) ? "gk-altgk " + sIP : "gk-altgk reset");
	}

	/**
	 * gk-altgk reset command
	 * @return "gk-altgk reset"
	 */
	public static final String gkAltResetCmd(){
		return(gkAltCmd(null));
	}

	/**
	 * gk-unrep IP
	 * @param sIP IP address
	 * @param sPort port
	 * @return "gk-unrep -i IP [-p PORT]" or "gk-unrep -a"
	 */
	public static final String gkUnrepCmd(String sIP, String sPort){
		StringBuilder sb = new StringBuilder("gk-unrep ");
		if (null != sIP && sIP.length() > 0){	
			sb.append("-i ");
			sb.append(sIP);
			if (null != sPort && sPort.length() > 0){
				sb.append(" -p ");
				sb.append(sPort);
			}
		} else{
			sb.append("-a"); 
		}
		return(sb.toString());
	}
		
	/**
	 * gk-unrep Endpoint id
	 * @param sEndpointID Endpoint id
	 * @return "gk-unrep -e ENDPOINT ID" or "gk-unrep -a"
	 */
	public static final String gkUnrepCmd(String sEndpointID){
		StringBuilder sb = new StringBuilder("gk-unrep ");
		if (null != sEndpointID && sEndpointID.length() > 0){	
			sb.append("-e ");
			sb.append(sEndpointID);
		}
		else{
			sb.append("-a"); 
		}
		return(sb.toString());
	}
	
	/**
	 * gk-rlist query command
	 * @param bDetailed Flag indicating if detailed information is requested
	 * @return "gk-rlist [-v]"
	 */
	public static final String gkRListQCmd(boolean bDetailed){
		return(bDetailed ? "gk-rlist -v" : "gk-rlist");
	}

	/**
	 * Makes h323 callep command
	 * @param iConfID Conference ID
	 * @param sCallingAddress Calling address
	 * @param confPassword Conference password
	 * @param sCallRate Call Rate
	 * @param sCascadingChannel Cascading channel
	 * @param sNIC NIC address
	 * @param sCallerID Caller ID
	 * @param iTimeout Call timeout
	 * @return command string
	 */
	public static final String h323CallepCmd(
			int iConfID, 
			String sCallingAddress, 
			char[] confPassword,
			String sCallRate,
			String sCascadingChannel,
			String sNIC,
			String sCallerID,
			int iTimeout){
		StringBuilder sb = new StringBuilder("h323-callep -c ");
		sb.append(iConfID);
		if(StringUtils.isValidIP(sCallingAddress))
		{
			sb.append(" -g");
		}
		if (confPassword != null && confPassword.length > 0){
			sb.append(" -p \"");
			sb.append(confPassword);
			sb.append("\"");
		}
		if (sCallRate != null && sCallRate.length() > 0){
			sb.append(" -r ");
			sb.append(sCallRate);			
		}
		if (sCascadingChannel != null && sCascadingChannel.length() > 0){
			sb.append(" -j ");
			sb.append(sCascadingChannel);			
		}
		if (sNIC != null && sNIC.length() > 0){
			sb.append(" -f ");
			sb.append(sNIC);
		}
		if (sCallerID != null && sCallerID.length() > 0){
			sb.append(" -u \"");
			sb.append(sCallerID);
			sb.append("\"");
		}
		if(iTimeout > 0){
			sb.append(" -t ");
			sb.append(String.valueOf(iTimeout));
		}
		sb.append(" \"");
		sb.append(sCallingAddress);
		sb.append("\"");
		return(sb.toString());
	}
	
	/**
	 * Makes h323 callep -k command (DROP)
	 * @param iConfID Conference identifier
	 * @param sCallingAddress Calling address
	 * @return command string
	 */
	public static final String h323CallepDeleteCmd(int iConfID, String sCallingAddress){
		StringBuilder sb = new StringBuilder("h323-callep -c ");
		sb.append(iConfID);
		sb.append(" -k \"");
		sb.append(sCallingAddress);
		sb.append("\"");
		return(sb.toString());
	}
	
	/**
	 * Makes h323 query command
	 * @param confID Conference ID
	 * @param sAddress Query address
	 * @return "h323-callep -c CONF-ID -q "ADDRESS""
	 */
	public static final String h323CallepQCmd(int confID, String sAddress){
		StringBuilder sb = new StringBuilder("h323-callep -c ");
		sb.append(confID);		
		sb.append(" -q \"");
		sb.append(sAddress);		
		sb.append("\"");
		return(sb.toString());
	}
	
	/**
	 * Makes CUSM callep command
	 * @param iConfID Conference ID
	 * @param sCTMAddress CTM address
	 * @param sURL CTSS Url
	 * @param confPassword Conference password
	 * @param sCallingAddress Calling address
	 * @param sNicAddress NIC address
	 * @param bDelete drop flag
	 * @return command string
	 */
	public static final String cusmCallepCmd(
			int iConfID, 
			String sCTMAddress, 
			String sURL, 
			String confPassword,
			String sCallingAddress,
			String sNicAddress,
			boolean bDelete){
		StringBuilder sb = new StringBuilder("cusm-callep -c ");
		sb.append(iConfID);

		if (bDelete)
		{
			sb.append(" -k");
		} 
		else
		{
			if (null != sURL && sURL.length() > 0){
				sb.append(" -u ");
				sb.append(sURL);
			}
			else if (null != sCTMAddress && sCTMAddress.length() > 0){
				sb.append(" -ctm4 ");
				sb.append(sCTMAddress);
			}
			if (confPassword != null && confPassword.length() > 0){
				sb.append(" -p \"");
				sb.append(confPassword);
				sb.append("\"");
			}
		}
		if (sNicAddress != null && sNicAddress.length() > 0){
			sb.append(" -f ");
			sb.append(sNicAddress);
		}
		sb.append(" ");
		sb.append(sCallingAddress);
		return(sb.toString());
	}
	
	/**
	 * Makes chime query command
	 * @param iConfID Conference identifier
	 * @return chime -c CONF-ID
	 */
	public static final String chimeQCmd(int iConfID){
		StringBuilder sb = new StringBuilder("chime -c ");
		sb.append(iConfID);		
		return(sb.toString());
	}

	
	/**
	 * Makes CUSM callep query command
	 * @param iConfID Conference identifier
	 * @param sAddress Address
	 * @return CUSM callep query
	 */
	public static final String cusmCallepQCmd(int iConfID, String sAddress){
		StringBuilder sb = new StringBuilder("cusm-callep");
		if (iConfID >= 0){
			sb.append( " -c ");
			sb.append(iConfID);
		}
		if (null != sAddress && sAddress.length() > 0){
			sb.append(" -q ");
			sb.append(sAddress);
		}
		return(sb.toString());
	}
	
	/**
	 * h323 enable command
	 * @param confID Conference ID
	 * @param enable Flag indicating to enable or disable conference H.323
	 * @return "h323 -c CONF-ID on" / "h323 -c CONF-ID off"
	 */
	public static final String h323Cmd(int confID, boolean enable){
		StringBuilder sb = new StringBuilder("h323 -c ");
		sb.append(confID);
		sb.append(enable ? " on" : " off");
		return(sb.toString());
	}

	/**
	 * h323 query command
	 * @param confID Conference ID
	 * @return "h323 -c CONF-ID"
	 */
	public static final String h323QCmd(int confID){
		StringBuilder sb = new StringBuilder("h323 -c ");
		sb.append(confID);
		return(sb.toString());
	}
	
	/**
	 * self-reflect command
	 * @param confID Conference ID, use -1 to ignore
	 * @param enable Flag indicating to enable or disable conference self-reflect
	 * @return "self-reflect [-c CONF-ID] on" / "self-reflect [-c CONF-ID] off"
	 */
	public static final String selfReflectCmd(int confID, boolean enable){
		StringBuilder sb = new StringBuilder("self-reflect");
		if (confID >= 0){
			sb.append(" -c ");
			sb.append(confID);
		}
		sb.append(enable ? " on" : " off");
		return(sb.toString());
	}

	/**
	 * self-reflect query command
	 * @param confID Conference ID
	 * @return self-reflect [-c CONF-ID]
	 */
	public static final String selfReflectQCmd(int confID){
		StringBuilder sb = new StringBuilder("self-reflect");
		if (confID >= 0){
			sb.append(" -c ");
			sb.append(confID);
		}
		return(sb.toString());
	}
	
	/**
	 * Loopback enable/disable command
	 * @param confID Conference identifier, use -1 if not needed
	 * @param enable true or false
	 * @return loopback command
	 */
	public static final String loopbackCmd(int confID, boolean enable){
		StringBuilder sb = new StringBuilder("loopback");
		if (confID >= 0){
			sb.append(" -c ");
			sb.append(confID);
		}
		sb.append(enable ? " on" : " off");
		return(sb.toString());
	}
	
	public static final String loopbackCmd(String participant, boolean enable){
		StringBuilder sb = new StringBuilder("loopback ");
		if(!enable)
		{
			sb.append("-d ");
		}
		sb.append(participant);
		return(sb.toString());
	}
	
	/**
	 * Conference loopback query command
	 * @param confID Conference ID
	 * @return loopback [-c CONF-ID]
	 */
	public static final String loopbackQCmd(int confID){
		StringBuilder sb = new StringBuilder("loopback");
		if (confID >= 0){
			sb.append(" -c ");
			sb.append(confID);
		}
		return(sb.toString());
	}
	
	/**
	 * Invite enable/disable command
	 * @param confID Conference identifier, use -1 if not needed
	 * @param enable true or false
	 * @return invite command
	 */
	public static final String inviteCmd(int confID, boolean enable){
		StringBuilder sb = new StringBuilder("invite");
		if (confID >= 0){
			sb.append(" -c ");
			sb.append(confID);
		}
		sb.append(enable ? " on" : " off");
		return(sb.toString());
	}
	
	/**
	 * Invite query command
	 * @param confID Conference ID
	 * @return invite [-c CONF-ID]
	 */
	public static final String inviteQCmd(int confID){
		StringBuilder sb = new StringBuilder("invite");
		if (confID >= 0){
			sb.append(" -c ");
			sb.append(confID);
		}
		return(sb.toString());
	}	

	public static final String killCmd(String ipAddr){
		return killCmd(ipAddr, null);
	}
	
	/**
	 * Kill command
	 * @param ipAddr Participant address
	 * @param message Optional message, null to omit
	 * @return kill ADDRESS ["MESSAGE"]
	 */
	public static final String killCmd(String ipAddr, String message){
		StringBuilder sb = new StringBuilder("kill ");
		sb.append(ipAddr);
		if(null != message)
		{
			sb.append(" \"");
			sb.append(message);
			sb.append("\"");
		}
		return(sb.toString());
	}
	
	/**
	 * mute command
	 * @param iConfID Conference identifier
	 * @param sParticipant "-a", "-v" or "-i IDENTIFIER"
	 * @param bMute Flag indicating if to mute
	 * @return mute [-c CONF-ID] sParticipant [on/off]
	 */
	public static final String muteCmd(int iConfID, String sParticipant, boolean bMute){
		StringBuilder sb = new StringBuilder("mute");
		if (iConfID >= 0){
			sb.append(" -c ");
			sb.append(iConfID);
		}
		sb.append(" ");
		sb.append(sParticipant);
		if (bMute){
			sb.append(" on");
		}
		else{
			sb.append(" off");
		}
		return(sb.toString());
	}

	/**
	 * mute query command
	 * @param iConfID Conference identifier
	 * @param sParticipant "-a", "-v" or "-i IDENTIFIER"
	 * @return mute -c CONF-ID [sParticipant] -i -l
	 */
	public static final String muteQCmd(int iConfID, String sParticipant){
		StringBuilder sb = new StringBuilder("mute");
		sb.append(" -c ");
		sb.append(iConfID);
		if (null != sParticipant && sParticipant.length() > 0){
			sb.append(" ");
			sb.append(sParticipant);
		}
		sb.append(" -i -l");
		return(sb.toString());
	}
	
	/**
	 * licenced-users command
	 * @return "licensed-users"
	 */
	public static final String licensedUsersCmd(){
		return("licensed-users");
	}

	/**
	 * link command
	 * @param iConfID Conference ID
	 * @param iType Link Type (LINK_UC_TO, LINK_UC_BETWEEN, LINK_MC_TO, LINK_MC_BETWEEN)
	 * @param sFirstMember IP address
	 * @param sSecondMember IP or "-a" or "-v"
	 * @param iBW Bandwidth
	 * @param iKeepAlive Keep alive timeout
	 * @param iPort Multicast port
	 * @param iTTL Multicast TTL
	 * @param iMedia Link media mask
	 * @return "link -c CONF-ID IP [-b BW] {uc-to|uc-between|mc-to|mc-between} sSecondMember [-k KEEP-ALIVE] [-m MEDIA]"
	 */
	public static final String linkCmd(int iConfID, int iType, String sFirstMember, String sSecondMember,
						int iBW, int iKeepAlive, int iPort, int iTTL, int iMedia){
		return(composeLinkCmd(iConfID, iType, sFirstMember, sSecondMember, false, iBW, iKeepAlive, iPort, iTTL, iMedia));
	}
	
	/**
	 * Link delete command
	 * @param iConfID Conference ID
	 * @param iType Link Type (LINK_UC_TO, LINK_UC_BETWEEN, LINK_MC_TO, LINK_MC_BETWEEN)
	 * @param sFirstMember IP address
	 * @param sSecondMember IP or "-a" or "-v"
	 * @return "link -c CONF-ID -d IP1 {uc-to|uc-between|mc-to|mc-between} IP2"
	 */
	public static final String linkDeleteCmd(int iConfID, int iType, String sFirstMember, String sSecondMember){
		return(composeLinkCmd(iConfID, iType, sFirstMember, sSecondMember, true, 0, 0, 0, 0, 0));
	}
	
	/**
	 * link command
	 * @param iConfID Conference ID
	 * @param iType Link Type (LINK_UC_TO, LINK_UC_BETWEEN, LINK_MC_TO, LINK_MC_BETWEEN)
	 * @param sFirstMember IP address
	 * @param sSecondMember IP or "-a" or "-v"
	 * @param bDelete Flag indicating if to create or delete the link
	 * @param iBW Bandwidth
	 * @param iKeepAlive Keep alive timeout
	 * @param iPort Multicast port
	 * @param iTTL Multicast TTL
	 * @param iMedia Link media mask
	 * @return "link -c CONF-ID [-d] IP [-b BW] {uc-to|uc-between|mc-to|mc-between} sSecondMember [-k KEEP-ALIVE] [-m MEDIA]"
	 */
	private static final String composeLinkCmd(int iConfID, int iType, String sFirstMember, String sSecondMember,
			boolean bDelete, int iBW, int iKeepAlive, int iPort, int iTTL, int iMedia){
		StringBuilder sb = new StringBuilder("link -c ");
		sb.append(iConfID);
		if (bDelete){
			sb.append(" -d ");
		}else{
		sb.append(" ");
		}
		sb.append(sFirstMember);
		boolean bMulticast = false;
		boolean bSecondBW = false;
		boolean bAllowT120 = false;
		switch (iType){
		
		case LINK_UC_TO:
			if (iBW > 0){
				sb.append(" -b ");
				sb.append(iBW);		
			}
			sb.append(" uc-to ");
			break;
		case LINK_UC_BETWEEN:
			bAllowT120 = true;
			if (iBW > 0){
				sb.append(" -b ");
				sb.append(iBW);
				bSecondBW = true;
			}
			sb.append(" uc-between ");
			break;
		case LINK_MC_TO:
			bMulticast = true;
			sb.append(" mc-to ");
			break;
		case LINK_MC_BETWEEN:
			bMulticast = true;
			sb.append(" mc-between ");
			break;
		}
		sb.append(sSecondMember);
		if (!bDelete){
			if (bSecondBW){
				sb.append(" -b ");
				sb.append(iBW);
			}
			if (bMulticast){
				if (iPort > 0){
					sb.append(" ");
					sb.append(iPort);
				}
				if (iTTL > 0){
					sb.append(" ");
					sb.append(iTTL);
				}
			} else{
				if (iKeepAlive > 0){
					sb.append(" -k ");
					sb.append(iKeepAlive);
				}
			}		
			if (iMedia > 0){
				sb.append(" -m ");
				if (0==(iMedia ^ (iMedia | LINK_AUDIO)) || 
						0==(iMedia ^ (iMedia | LINK_VIDEO))){
					sb.append("av");
				}
				if (bAllowT120)
				{
					if (0==(iMedia ^ (iMedia | LINK_T120)))
						sb.append("t");
				}
			}
		}
	return(sb.toString());
	}
	/**
	 * max-participants command
	 * @param confID Conference identifier or -1 to ignore
	 * @param nMax Max participants
	 * @return "max-participants [-c CONF-ID] nMax "Sorry, maximum number of users exceeded.""
	 */
	public static final String maxParticipantsCmd(int confID, int nMax){
		return maxParticipantsCmd(confID, nMax, " \"Sorry, maximum number of users exceeded.\"");
	}
	
	/**
	 * max-participants command
	 * @param confID Conference identifier or -1 to ignore
	 * @param nMax Max participants
	 * @param sMsg Message appended at the end of the command
	 * @return "max-participants [-c CONF-ID] nMax" followed by sMsg
	 */
	public static final String maxParticipantsCmd(int confID, int nMax, String sMsg){
		StringBuilder sb = new StringBuilder("max-participants");
		if (confID >= 0){		
			sb.append(" -c ");
			sb.append(confID);
		}	
		sb.append(" ");
		sb.append(String.valueOf(nMax));
		sb.append(sMsg);
		return(sb.toString());
	}	// end of max-participants
	
	/**
	 * max-participants query command
	 * @param confID Conference identifier or -1 to ignore
	 * @return "max-participants [-c CONF-ID]"
	 */
	public static final String maxParticipantsQCmd(int confID){
		StringBuilder sb = new StringBuilder("max-participants");
		if (confID >= 0){		
			sb.append(" -c ");
			sb.append(confID);
		}
		return(sb.toString());
	}	// end of max-participants
	
	/**
	 * max-recv command
	 * @param confID Conference identifier or -1 to ignore
	 * @param rate Max recv rate
	 * @return "max-recv [-c CONF-ID] rate 1"
	 */
	public static final String maxRecvCmd(int confID, int rate){
		StringBuilder sb = new StringBuilder("max-recv");
		if (confID >= 0){		
			sb.append(" -c ");
			sb.append(confID);
		}	
		sb.append(" ");
		sb.append(String.valueOf(rate));
		sb.append(" 1");
		return(sb.toString());
	}	
	
	/**
	 * max-recv query command
	 * @param confID Conference identifier or -1 to ignore
	 * @return "max-recv [-c CONF-ID]"
	 */
	public static final String maxRecvQCmd(int confID){
		StringBuilder sb = new StringBuilder("max-recv");
		if (confID >= 0){		
			sb.append(" -c ");
			sb.append(confID);
		}
		return(sb.toString());
	}	
	
	/**
	 * max-send command
	 * @param confID Conference identifier or -1 to ignore
	 * @param rate Max send rate
	 * @return "max-send [-c CONF-ID] rate 1"
	 */
	public static final String maxSendCmd(int confID, int rate){
		StringBuilder sb = new StringBuilder("max-send");
		if (confID >= 0){		
			sb.append(" -c ");
			sb.append(confID);
		}	
		sb.append(" ");
		sb.append(String.valueOf(rate));
		sb.append(" 1");
		return(sb.toString());
	}	
	
	/**
	 * max-send query command
	 * @param confID Conference identifier or -1 to ignore
	 * @return "max-send [-c CONF-ID]"
	 */
	public static final String maxSendQCmd(int confID){
		StringBuilder sb = new StringBuilder("max-send");
		if (confID >= 0){		
			sb.append(" -c ");
			sb.append(confID);
		}
		return(sb.toString());
	}	

	/**
	 * Member addition command
	 * @param iConfID Conference identifier
	 * @param sIP IP address
	 * @return "member -c CONF-ID IP"
	 */
	public static final String memberCmd(int iConfID, String sIP){
		return(composeMemberCmd(iConfID, sIP, false));
	}
	
	/**
	 * Member dropping command
	 * @param iConfID Conference identifier
	 * @param sIP IP address
	 * @return "member -c CONF-ID -d IP"
	 */
	public static final String memberDeleteCmd(int iConfID, String sIP){
		return(composeMemberCmd(iConfID, sIP, true));
	}
	
	/**
	 * Member command
	 * @param iConfID Conference identifier
	 * @param sIP IP address
	 * @param bDelete Flag indicating to drop the member
	 * @return "member -c CONF-ID [-d] IP"
	 */
	private static final String composeMemberCmd(int iConfID, String sIP, boolean bDelete){
		StringBuilder sb = new StringBuilder("member -c ");
		sb.append(iConfID);
		if (bDelete){
			sb.append(" -d ");
		}
		else{
			sb.append(" ");
		}
		sb.append(sIP);
		return(sb.toString());
	}
	
	/**
	 * min-recv command
	 * @param confID Conference identifier or -1 to ignore
	 * @param rate Minimum recv rate
	 * @return "min-recv [-c CONF-ID] rate 1"
	 */
	public static final String minRecvCmd(int confID, int rate){
		StringBuilder sb = new StringBuilder("min-recv");
		if (confID >= 0){		
			sb.append(" -c ");
			sb.append(confID);
		}	
		sb.append(" ");
		sb.append(String.valueOf(rate));
		sb.append(" 1");
		return(sb.toString());
	}	
	
	/**
	 * min-recv query command
	 * @param confID Conference identifier or -1 to ignore
	 * @return "min-recv [-c CONF-ID]"
	 */
	public static final String minRecvQCmd(int confID){
		StringBuilder sb = new StringBuilder("min-recv");
		if (confID >= 0){		
			sb.append(" -c ");
			sb.append(confID);
		}
		return(sb.toString());
	}
	
	/**
	 * min-send command
	 * @param confID Conference identifier or -1 to ignore
	 * @param rate Minimum send rate
	 * @return "min-send [-c CONF-ID] rate 1"
	 */
	public static final String minSendCmd(int confID, int rate){
		StringBuilder sb = new StringBuilder("min-send");
		if (confID >= 0){		
			sb.append(" -c ");
			sb.append(confID);
		}	
		sb.append(" ");
		sb.append(String.valueOf(rate));
		sb.append(" 1");
		return(sb.toString());
	}	
	
	/**
	 * min-send query command
	 * @param confID Conference identifier or -1 to ignore
	 * @return "min-send [-c CONF-ID]"
	 */
	public static final String minSendQCmd(int confID){
		StringBuilder sb = new StringBuilder("min-send");
		if (confID >= 0){		
			sb.append(" -c ");
			sb.append(confID);
		}
		return(sb.toString());
	}	

	/**
	 * motd command
	 * @param confID Conference ID, -1 to ignore
	 * @param motd MOTD string or null for empty MOTD
	 * @return "motd [-c CONF-ID] "MOTD"" or "motd [-c CONF-ID] """
	 */
	public static final String motdCmd(int confID, String motd){
		StringBuilder sb = new StringBuilder("motd");
		if (confID >= 0){
			sb.append(" -c ");
			sb.append(confID);
		}
		sb.append(" \"");
		sb.append((null == motd) ? "" : motd);
		sb.append("\"");
		return(sb.toString());
	}

	/**
	 * motd query command
	 * @param confID Conference ID, -1 to ignore
	 * @return "motd [-c CONF-ID]"
	 */
	public static final String motdQCmd(int confID){
		StringBuilder sb = new StringBuilder("motd");
		if (confID >= 0){
			sb.append(" -c ");
			sb.append(confID);
		}
		return(sb.toString());
	}
	
	/**
	 * Observer broadcast command
	 * @param confID Conference ID, -1 to ignore
	 * @param enable True or false
	 * @return observer-broadcast [-c CONF-ID] [on/off]
	 */
	public static final String observerBroadcastCmd(int confID, boolean enable){
		StringBuilder sb = new StringBuilder("observer-broadcast");
		if (confID >= 0){
			sb.append(" -c ");
			sb.append(confID);
		}
		sb.append(" ");
		sb.append(enable ? "on" : "off");
		return(sb.toString());
	}
	
	/**
	 * Observer broadcast query command
	 * @param confID Conference ID, -1 to ignore
	 * @return observer-broadcast [-c CONF-ID]
	 */
	public static final String observerBroadcastQCmd(int confID){
		StringBuilder sb = new StringBuilder("observer-broadcast");
		if (confID >= 0){
			sb.append(" -c ");
			sb.append(confID);
		}
		return(sb.toString());
	}
	
	/**
	 * Observer command
	 * @param confID Conference ID, -1 to ignore
	 * @param enable True or false
	 * @return observer [-c CONF-ID] [on/off]
	 */
	public static final String observerCmd(int confID, boolean enable){
		StringBuilder sb = new StringBuilder("observer");
		if (confID >= 0){
			sb.append(" -c ");
			sb.append(confID);
		}
		sb.append(" ");
		sb.append(enable ? "on" : "off");
		return(sb.toString());
	}
	
	/**
	 * Observer query command
	 * @param confID Conference ID, -1 to ignore
	 * @return observer [-c CONF-ID]
	 */
	public static final String observerQCmd(int confID){
		StringBuilder sb = new StringBuilder("observer");
		if (confID >= 0){
			sb.append(" -c ");
			sb.append(confID);
		}
		return(sb.toString());
	}

	/**
	 * One time admit add
	 * @param confID Conference ID, -1 to ignore
	 * @param entry Entry to add
	 * @return one-time-admit [-c CONF-ID] ENTRY
	 */
	public static final String oneTimeAdmitAddCmd(int confID, String entry){
		StringBuilder sb = new StringBuilder("one-time-admit");
		if (confID >= 0){
			sb.append(" -c ");
			sb.append(confID);
		}
		sb.append(" ");
		sb.append(entry);
		return(sb.toString());
	}
	
	/**
	 * One time admit delete
	 * @param confID Conference ID, -1 to ignore
	 * @param entry Entry to remove
	 * @return one-time-admit [-c CONF-ID] -d ENTRY
	 */
	public static final String oneTimeAdmitDeleteCmd(int confID, String entry){
		StringBuilder sb = new StringBuilder("one-time-admit");
		if (confID >= 0){
			sb.append(" -c ");
			sb.append(confID);
		}
		sb.append(" -d ");
		sb.append(entry);
		return(sb.toString());
	}
	
	/**
	 * One time admit query 
	 * @param confID Conference ID, -1 to ignore
	 * @return one-time-admit [-c CONF-ID]
	 */
	public static final String oneTimeAdmitQCmd(int confID){
		StringBuilder sb = new StringBuilder("one-time-admit");
		if (confID >= 0){
			sb.append(" -c ");
			sb.append(confID);
		}
		return(sb.toString());
	}

	/**
	 * pref-aud-codecs command
	 * @param iConfID Conference ID
	 * @param sCodec Codec
	 * @param sCUID CUID 
	 * @param bReAdvertise Flag indicating to re-advertise link codec cap sets
	 * @return "pref-aud-codecs [-c CONF ID] [-t CUID] [sCodec] [-r]"
	 */
	public static final String prefAudCodecsCmd(int iConfID, String sCodec, String sCUID, boolean bReAdvertise){
		StringBuilder sb = new StringBuilder("pref-aud-codecs");
		if (iConfID >= 0){
			sb.append(" -c ");
			sb.append(iConfID);
			if (null != sCUID){
				sb.append(" -t ");
				sb.append(sCUID);
			}
		}
		if (null != sCodec){
			sb.append(" ");
			sb.append(sCodec);
		}
		if (bReAdvertise){
			sb.append(" -r");
		}
		return(sb.toString());
	}	// end of pref-aud-codecs
	
	/**
	 * pref-aud-codecs command
	 * @param confID Conference ID
	 * @param codecs Array of codecs names
	 * @param bForceCCLT Flag indicating if to force set codecs as new CCLT codecs.
	 * @return "pref-aud-codecs [-c CONF ID] [-f] [sCodec..]"
	 */
	public static final String prefAudCodecsCmd(int confID, Collection<String> codecs, boolean bForceCCLT){
		StringBuilder sb = new StringBuilder("pref-aud-codecs");
		if (confID >= 0){
			sb.append(" -c ");
			sb.append(confID);
		}
		if (bForceCCLT)
		{
			sb.append(" -f");
		}
		Iterator<String> it = codecs.iterator();
		while (it.hasNext())
		{
			sb.append(" ");
			sb.append(it.next());
		}
		return(sb.toString());
	}	// end of pref-aud-codecs
	
	/**
	 * pref-aud-codecs command
	 * @param confID Conference ID
	 * @param codec Codec or null for all
	 * @return "pref-aud-codecs [-c CONF ID] reset" or "pref-aud-codecs [-c CONF ID] -d 'codec'"
	 */
	public static final String prefAudCodecsDeleteCmd(int confID, String codec){
		StringBuilder sb = new StringBuilder("pref-aud-codecs");
		if (confID >= 0){
			sb.append(" -c ");
			sb.append(confID);
		}
		if (null == codec)
		{
			sb.append(" reset");
		}
		else
		{
			sb.append(" -d ");
			sb.append(codec);
		}
		return(sb.toString());
	}	// end of pref-aud-codecs
	
	
	/**
	 * pref-aud-codecs query command
	 * @param iConfID Conference ID
	 * @param sCUID CUID
	 * @return "pref-aud-codecs [-c CONF ID] [-t CUID]"
	 */
	public static final String prefAudCodecsQCmd(int iConfID, String sCUID){
		StringBuilder sb = new StringBuilder("pref-aud-codecs");
		if (iConfID >= 0){
			sb.append(" -c ");
			sb.append(iConfID);
			if (null != sCUID){
				sb.append(" -t ");
				sb.append(sCUID);
			}
		}
		return(sb.toString());
	}	// end of pref-aud-codecs
	
	/**
	 * pref-vid-codecs command
	 * @param iConfID Conference ID
	 * @param sCodec Codec
	 * @param sCUID CUID 
	 * @param bReAdvertise Flag indicating to re-advertise link codec cap sets
	 * @return "pref-vid-codecs [-c CONF ID] [-t CUID] [sCodec] [-r]"
	 */
	public static final String prefVidCodecsCmd(int iConfID, String sCodec, String sCUID, boolean bReAdvertise){
		StringBuilder sb = new StringBuilder("pref-vid-codecs");
		if (iConfID >= 0){
			sb.append(" -c ");
			sb.append(iConfID);
			if (null != sCUID){
				sb.append(" -t ");
				sb.append(sCUID);
			}
		}
		if (null != sCodec){
			sb.append(" ");
			sb.append(sCodec);
		}
		if (bReAdvertise){
			sb.append(" -r");
		}
		return(sb.toString());
	}	// end of pref-vid-codecs
	
	/**
	 * pref-vid-codecs command
	 * @param confID Conference ID
	 * @param codecs Array of codecs names
	 * @return "pref-vid-codecs [-c CONF ID] [sCodec..]"
	 */
	public static final String prefVidCodecsCmd(int confID, Collection<String> codecs){
		StringBuilder sb = new StringBuilder("pref-vid-codecs");
		if (confID >= 0){
			sb.append(" -c ");
			sb.append(confID);
		}
		Iterator<String> it = codecs.iterator();
		while (it.hasNext())
		{
			sb.append(" ");
			sb.append(it.next());
		}
		return(sb.toString());
	}	// end of pref-vid-codecs
	
	/**
	 * pref-vid-codecs command
	 * @param confID Conference ID
	 * @param codec Codec or null for all
	 * @return "pref-vid-codecs [-c CONF ID] reset" or "pref-vid-codecs [-c CONF ID] -d 'codec'"
	 */
	public static final String prefVidCodecsDeleteCmd(int confID, String codec){
		StringBuilder sb = new StringBuilder("pref-vid-codecs");
		if (confID >= 0){
			sb.append(" -c ");
			sb.append(confID);
		}
		if (null == codec)
		{
			sb.append(" reset");
		}
		else
		{
			sb.append(" -d ");
			sb.append(codec);
		}
		return(sb.toString());
	}	// end of pref-vid-codecs
	
	
	/**
	 * pref-vid-codecs query command
	 * @param iConfID Conference ID
	 * @param sCUID CUID
	 * @return "pref-vid-codecs [-c CONF ID] [-t CUID]"
	 */
	public static final String prefVidCodecsQCmd(int iConfID, String sCUID){
		StringBuilder sb = new StringBuilder("pref-vid-codecs");
		if (iConfID >= 0){
			sb.append(" -c ");
			sb.append(iConfID);
			if (null != sCUID){
				sb.append(" -t ");
				sb.append(sCUID);
			}
		}
		return(sb.toString());
	}	// end of pref-vid-codecs
	
	/**
	 * private command
	 * @param confID Conference identifier or -1 to ignore
	 * @param enable Flag indicating to enable or disable conference private
	 * @return "private [-c CONF-ID] on" or "private [-c CONF-ID] off"  
	 */
	public static final String privateCmd(int confID, boolean enable){
		StringBuilder sb = new StringBuilder("private");
		if (confID >= 0){
			sb.append(" -c ");
			sb.append(confID);
		}
		sb.append(" ");
		sb.append(enable ? "on" : "off");
		return(sb.toString());
	}

	/**
	 * private query command
	 * @param confID Conference ID
	 * @return "private [-c CONF-ID]"
	 */
	public static final String privateQCmd(int confID){
		StringBuilder sb = new StringBuilder("private");
		if (confID >= 0){
			sb.append(" -c ");
			sb.append(confID);
		}
		return(sb.toString());
	}
	
	/**
	 * Makes rtp-mcast command
	 * @param confID Conference identifier
	 * @param bOnOff Enable/disable command
	 * @param sVideoIP Video IP
	 * @param iVideoPort Video Port
	 * @param sAudioIP Audio IP
	 * @param iAudioPort Audio Port
	 * @return command string
	 */
	public static final String rtpMcastCmd(int confID, boolean bOnOff, String sVideoIP, int iVideoPort, String sAudioIP, int iAudioPort){
		StringBuilder sb = new StringBuilder("rtp-mcast -c ");
		sb.append(confID);
		sb.append(" ");
		sb.append(bOnOff ? "on" : "off");
		sb.append(" ");
		sb.append(sVideoIP);
		sb.append(" ");
		sb.append(iVideoPort);
		if (null != sAudioIP)
		{
			sb.append(" ");
			sb.append(sAudioIP);
			sb.append(" ");
			sb.append(iAudioPort);
		}
		return(sb.toString());
	}

	public static final String rtpMcastResetCmd(int confID){
		StringBuilder sb = new StringBuilder("rtp-mcast -c ");
		sb.append(confID);
		sb.append(" reset");
		return(sb.toString());
	}
	
	/**
	 * save command
	 * @return "save"
	 */
	public static final String saveCmd(){
		return "save";
	}

	/**
	 * save query command
	 * @param iConfID Conference identifier
	 * @return "save [-c CONF-ID] -s"
	 */
	public static final String saveQCmd(int iConfID){
		StringBuilder sb = new StringBuilder("save");
		if (iConfID >= 0){
			sb.append(" -c ");
			sb.append(iConfID);
		}		
		sb.append(" -s");
		return(sb.toString());
		
	}
	
	/**
	 * Enable or disable conference
	 * @param confID Conference identifier
	 * @param bEnable Flag indicating to enable or disable scheduled conference
	 * @return "sched -c CONF-ID enable" or "sched -c CONF-ID disable" 
	 */
	public static final String schedCmd(int confID, boolean bEnable) {
		StringBuilder sb = new StringBuilder("sched -c ");
		sb.append(confID);
		sb.append(bEnable ? " enable" : " disable" );
		return(sb.toString());
	}
	
	/**
	 * Scheduled conference duration command
	 * @param confID Conference identifier
	 * @param nMinutes Number of minutes
	 * @return "sched-duration -c CONF-ID HH:MM"
	 */
	public static final String schedDurationCmd(int confID, int nMinutes){
		StringBuilder sb = new StringBuilder("sched-duration -c ");
		sb.append(confID);
		sb.append(" ");
		int hours = nMinutes/60;
		if (hours < 10){
			sb.append("0");
		}
		sb.append(String.valueOf(hours));
		sb.append(":");
		int minutes = nMinutes%60;
		if (minutes < 10){
			sb.append("0");			
		}
		sb.append(minutes);
		return(sb.toString());
	}
	
	/**
	 * Scheduled conference repeat command
	 * @param confID Conference identifier
	 * @param interval Repeat interval. Interval should be one of one hour, two hours, three hours. 
	 * four hours, daily, weekly, monthly, yearly
	 * @return "sched-repeat -c CONF-ID interval"
	 */
	public static final String schedRepeatCmd(int confID, String interval){
		StringBuilder sb = new StringBuilder("sched-repeat -c ");
		sb.append(confID);
		sb.append(" ");
		sb.append(interval);
		return(sb.toString());
	}
	
	/**
	 * Scheduled conference start date command
	 * @param confID Conference identifier
	 * @return "sched-start-date -c CONF-ID MM-DD-YYYY"
	 */
	public static final String schedStartDateCmd(int confID, Date date){
		StringBuilder sb = new StringBuilder("sched-start-date -c ");
		sb.append(confID);
		sb.append(" ");
		
		DateFormat df = new SimpleDateFormat("MM-dd-yyyy");
		df.setTimeZone(TimeZone.getTimeZone("GMT"));
		sb.append(df.format(date));
		return(sb.toString());
	}
	
	/**
	 * Scheduled conference start time command
	 * @param confID Conference identifier
	 * @return "sched-start-time -c CONF-ID HH:MM"
	 */
	public static final String schedStartTimeCmd(int confID, Date date){
		StringBuilder sb = new StringBuilder("sched-start-time -c ");
		sb.append(confID);
		sb.append(" ");
		
		// Date does not have the timezone. Set TimeZone to use the time in GMT time.
		DateFormat df = new SimpleDateFormat("HH:mm");
		df.setTimeZone(TimeZone.getTimeZone("GMT")); 
		sb.append(df.format(date));
		return(sb.toString());
	}
	
	public static final String sipCmd(int iConfID, boolean bEnable){
		return("sip -c " + iConfID + ((bEnable)? " on" : " off"));
	}
	
	public static final String sipQCmd(int iConfID){
		StringBuilder sb = new StringBuilder("sip");
		if (iConfID >= 0){
			sb.append(" -c ");
			sb.append(String.valueOf(iConfID));
		}
		return(sb.toString());
	}
	
	public static final String sipRegisterCmd(boolean bOn){
		return("sip-register " + ((bOn) ? "on" : "off"));
	}

	/**
	 * SIP register command
	 * @param bOn Flag to indicate to turn on or turn off SIP register
	 * @param sSipDomain SIP domain
	 * @param sAuthenticationDomain Authentication domain
	 * @param sUsername SIP user name
	 * @param sPassword SIP password
	 * @return Command string
	 */
	public static final String sipRegisterCmd(boolean bOn, String sSipDomain, 
			String sAuthenticationDomain, String sUsername, char[] sPassword, 
			boolean bEnableConfNameAlias, boolean bEnableE164Alias){		
		StringBuilder sb = new StringBuilder("sip-register ");
		if (bOn){
			sb.append("on -t \"");
			if (null != sSipDomain && sSipDomain.length() > 0)
				sb.append(sSipDomain);
			sb.append("\" -d \"");
			if (null != sAuthenticationDomain && sAuthenticationDomain.length() > 0)
				sb.append(sAuthenticationDomain);
			sb.append("\" -u \"");
			if (null != sUsername && sUsername.length() > 0)
				sb.append(sUsername);
			sb.append("\" -p \"");
			if (null != sPassword && sPassword.length > 0)
				sb.append(sPassword);
			sb.append(bEnableConfNameAlias ? "\" -n on" : "\" -n off");
			sb.append(bEnableE164Alias ? " -l on" : " -l off");
		} else {
			sb.append("off -t \"\" -d \"\" -u \"\" -p \"\" -n off -l off");
		}
		return(sb.toString());
	}
	
	/**
	 * SIP alias command
	 * @param bOn ON or off
	 * @param iConfID Conference ID, -1 to ignore
	 * @param sAliasName Alias name
	 * @return "sip-alias [-c CONF-ID] ALIAS on" or "sip-alias [-c CONF-ID] ALIAS off"
	 * or "sip-alias [-c CONF-ID] -d"
	 */
	public static final String sipAliasCmd(boolean bOn, int iConfID, String sAliasName){
		StringBuilder sb = new StringBuilder("sip-alias");
		if (iConfID >= 0){
			sb.append( " -c ");
			sb.append(iConfID);
		}
		if (bOn){
			sb.append(" ");
			sb.append(sAliasName);
			sb.append(" on");
		}
		else if(null != sAliasName && sAliasName.length() > 0){
			sb.append(" ");
			sb.append(sAliasName);
			sb.append(" off");
		}
		else{
			sb.append(" -d");
		}
		return(sb.toString());
	}

	/**
	 * SIP alias reset
	 * @param iConfID Conference ID, -1 to ignore
	 * @return sip-alias [-c CONF-ID] -d"
	 */
	public static final String sipAliasResetCmd(int iConfID){
		return(sipAliasCmd(false, iConfID, null));
	}
	
	/**
	 * SIP alias query
	 * @param iConfID Conference ID, -1 to ignore
	 * @return sip-alias [-c CONF-ID]
	 */
	public static final String sipAliasQCmd(int iConfID){
		StringBuilder sb = new StringBuilder("sip-alias");
		if (iConfID >= 0){
			sb.append( " -c ");
			sb.append(iConfID);
		}
		return(sb.toString());
	}

	/**
	 * SIP register query
	 * @return sip-register
	 */
	public static final String sipRegisterQCmd(){
		return("sip-register");
	}
	
	/**
	 * SIP proxy server command
	 * @param sIP IP or DNS
	 * @param iPort Port
	 * @param bSkipTransport Flag indicating to skip transport
	 * @return sip-proxy-server SERVER [-p SERVER PORT] [-s true] or sip-proxy-server off
	 */
	public static final String sipProxyCmd(String sIP, int iPort, boolean bSkipTransport){
		StringBuilder sb = new StringBuilder("sip-proxy-server ");
		if (null != sIP && sIP.length() > 0){
			sb.append(sIP);
			if (iPort > 0){
				sb.append(" -p ");
				sb.append(String.valueOf(iPort));
			}
			if (bSkipTransport){
				sb.append(" -s true");
			}
		}
		else{
			sb.append("off");
		}
		return(sb.toString());		
	}
	
	/**
	 * SIP proxy reset
	 * @return "sip-proxy-server off"
	 */
	public static final String sipProxyResetCmd(){
		return "sip-proxy-server off";
	}

	/**
	 * SIP proxy query
	 * @return "sip-proxy-server"
	 */
	public static final String sipProxyQCmd(){
		return "sip-proxy-server";
	}

	/**
	 * SIP transport command
	 * @param sTransport UDP or TCP
	 * @return sip-transport [udp | tcp]
	 */
	public static final String sipTransportCmd(String sTransport){
		return("sip-transport " + sTransport);
	}

	/**
	 * SIP transport query
	 * @return "sip-transport"
	 */
	public static final String sipTransportQCmd(){
		return "sip-transport";
	}
	

	/**
	 * Makes sip callep command
	 * @param iConfID Conference ID, -1, to ignore
	 * @param confPassword Conference password, null means no password
	 * @param sCallingAddress Calling address
	 * @param sFromAlias From field alias replacement or null
	 * @param sConversationID Conversation ID
	 * @param sConversationInfo Conversation info
	 * @param sNicAddress NIC address
	 * @param iTimeout Call timeout
	 * @param sipBypass Should SIP Bypass be used
	 * @param bDelete Indication of delete-call should be sent (drops call)
	 * @return command string
	 */
	public static final String sipCallepCmd(int iConfID, char[] confPassword,
			String sCallingAddress, String sFromAlias, String sConversationID,
			String sConversationInfo, String sNicAddress, int iTimeout, boolean sipBypass, boolean bDelete)
	{
		StringBuilder sb = new StringBuilder("sip-callep");
		if (iConfID >= 0){
			sb.append( " -c ");
			sb.append(iConfID);
		}
		if (bDelete)
		{
			sb.append(" -k \"");
			sb.append(sCallingAddress);
			sb.append("\"");
		}
		else
		{
			if (confPassword != null && confPassword.length > 0){
				sb.append(" -p \"");
				sb.append(confPassword);
				sb.append("\"");
			}
			
			if(true == sipBypass)
			{
				sb.append(" -b");
			}
			
			if (sFromAlias != null && sFromAlias.length() > 0){
				sb.append(" -x \"");
				sb.append(sFromAlias);
				sb.append("\"");
			}
			if (sConversationID != null && sConversationID.length() > 0){
				sb.append(" -g \"");
				sb.append(sConversationID);
				sb.append("\"");
			}
			if (sConversationInfo != null && sConversationInfo.length() > 0){
				sb.append(" -j \"");
				// quotes inside the value would end the quoted argument, so encode them as %22
				if(sConversationInfo.indexOf('\"') < 0)
				{
					sb.append(sConversationInfo);
				} else {
					sb.append(sConversationInfo.replace("\"", "%22"));
				}
				sb.append("\"");
			}
			if (sNicAddress != null && sNicAddress.length() > 0){
				sb.append(" -f ");
				sb.append(sNicAddress);
			}
			if (iTimeout > 0){
				sb.append(" -t ");
				sb.append(String.valueOf(iTimeout));
			}
			sb.append(" \"");
			sb.append(sCallingAddress);
			sb.append("\"");
		}
		return(sb.toString());
	}
	
	public static final String sipCallepQCmd(int confID, String sAddress){
		StringBuilder sb = new StringBuilder("sip-callep");
		if (confID >= 0){
			sb.append( " -c ");
			sb.append(confID);
		}
		if (null != sAddress && sAddress.length() > 0){
			sb.append(" -q \"");
			sb.append(sAddress);
			sb.append("\"");
		}
		return(sb.toString());
	}
	
	/**
	 * stats-backup command
	 * @param noDays Number of days to specify.
	 * @return "stats-backup noDays"
	 */
	public static final String statsBackupIntervalCmd(int noDays){
		StringBuilder sb = new StringBuilder("stats-backup ");
		sb.append(String.valueOf(noDays));
		return(sb.toString());
	}
	
	/**
	 * stats-backup query command
	 * @return "stats-backup"
	 */
	public static final String statsBackupIntervalQCmd(){
		return("stats-backup");
	}

	/**
	 * stats line limit command
	 * @param noLines Number of lines to specify.
	 * @return "stats-limit noLines"
	 */
	public static final String statsLineLimitCmd(int noLines){
		StringBuilder sb = new StringBuilder("stats-limit ");
		sb.append(String.valueOf(noLines));
		return(sb.toString());
	}
	
	/**
	 * stats line limit query command
	 * @return "stats-limit"
	 */
	public static final String statsLineLimitQCmd(){
		return("stats-limit");
	}
	
	/**
	 * stats log file command
	 * @param filename File Name to specify.
	 * @return "stats-logfile filename"
	 */
	public static final String statsLogfileCmd(String filename){
		StringBuilder sb = new StringBuilder("stats-logfile ");
		sb.append(String.valueOf(filename));
		return(sb.toString());
	}

	/**
	 * stats log file query command
	 * @return "stats-logfile"
	 */
	public static final String statsLogfileQCmd(){
		return("stats-logfile");
	}
	
	/**
	 * stats timer command
	 * @param noSecs Number of seconds between making new statistics events
	 * @return "stats-timer noSecs"
	 */
	public static final String statsTimerCmd(int noSecs){
		StringBuilder sb = new StringBuilder("stats-timer ");
		sb.append(String.valueOf(noSecs));
		return(sb.toString());
	}

	/**
	 * stats timer query command
	 * @return "stats-timer"
	 */
	public static final String statsTimerQCmd(){
		return("stats-timer");
	}
		
	/**
	 * Makes stream media off command.
	 * @param confID Conference ID
	 * @param ipAddress IP
	 * @param vPort video Port
	 * @param aPort audio Port
	 * @return command string
	 */
	public static final String streamMediaOffCmd(int confID, String ipAddress, int vPort, int aPort){
		StringBuilder sb = new StringBuilder("stream-media -c ");
		sb.append(confID);
		sb.append(" off ");
		sb.append(ipAddress);
		if (vPort > 0){
			sb.append(" ");
			sb.append(String.valueOf(vPort));
		}
		if (aPort > 0){
			sb.append(" ");
			sb.append(String.valueOf(aPort));
		}
		return(sb.toString());
	}

	/**
	 * Makes stream media on command.
	 * @param confID Conference ID
	 * @param ipAddress IP
	 * @param vPort video Port
	 * @param aPort audio Port
	 * @param sVideoCodec Video codec
	 * @param sAudioCodec Audio codec	
	 * @return command string
	 */
	public static final String streamMediaOnCmd(int confID, String ipAddress, int vPort, int aPort,  
				String sVideoCodec, String sAudioCodec){
		StringBuilder sb = new StringBuilder("stream-media -c ");
		sb.append(confID);
		sb.append(" on ");
		sb.append(ipAddress);
		sb.append(" ");
		sb.append(String.valueOf(vPort));
		sb.append(" ");
		sb.append(String.valueOf(aPort));
		if (null != sAudioCodec && sAudioCodec.length() > 0){
			sb.append(" ");
			sb.append(sAudioCodec);
		}
		return(sb.toString());
	}

	/**
	 * Makes stream media query command.
	 * @param confID Conference ID
	 * @return command
	 */
	public static final String streamMediaQCmd(int confID){	
		StringBuilder sb = new StringBuilder("stream-media -c ");
		sb.append(confID);
		return(sb.toString());
	}

	/**
	 * top-provider command
	 * @param iConfID Conference identifier
	 * @param sIP IP
	 * @return "top-provider -c CONF-ID IP"
	 */
	public static final String topProviderCmd(int iConfID, String sIP){
		StringBuilder sb = new StringBuilder("top-provider -c ");
		sb.append(iConfID);
		sb.append(" ");
		sb.append(sIP);
		return(sb.toString());
	}
	
	/**
	 * top-provider target delete command
	 * @param iConfID Conference identifier
	 * @return "top-provider -c CONF-ID -d"
	 */
	public static final String topProviderDeleteCmd(int iConfID){
		StringBuilder sb = new StringBuilder("top-provider -c ");
		sb.append(iConfID);
		sb.append(" -d");
		return(sb.toString());
	}

	/**
	 * users command
	 * @param confID Conference identifier or -1 to ignore (query all)
	 * @return "users [-c CONF-ID]"
	 */
	public static final String usersQCmd(int confID){
		StringBuilder sb = new StringBuilder("users");
		if (confID >= 0 ){
			sb.append(" -c ");
			sb.append(confID);
		}
		return sb.toString();
	}

	/**
	 * version query command
	 * @return "version"
	 */
	public static final String versionQCmd(){
		return("version");
	}
	
	public static final String licenseQCmd(){
		return("license");
	}
	
	/**
	 * video command
	 * @param confID Conference identifier or -1 to ignore
	 * @param enable Flag indicating to enable or disable conference video
	 * @return "video [-c CONF-ID] on" / "video [-c CONF-ID] off"
	 */
	public static final String videoCmd(int confID, boolean enable){
		StringBuilder sb = new StringBuilder("video");
		if (confID >= 0){
			sb.append(" -c ");
			sb.append(confID);
		}
		sb.append(" ");
		sb.append(enable ? "on" : "off");
		return(sb.toString());
	}
	
	/**
	 * video query command
	 * @param confID Conference ID
	 * @return "video [-c CONF-ID]"
	 */
	public static final String videoQCmd(int confID){
		StringBuilder sb = new StringBuilder("video");
		if (confID >= 0){
			sb.append(" -c ");
			sb.append(confID);
		}
		return(sb.toString());
	}
	
	/**
	 * Web Broadcast (WB) command
	 * @param confID Conference identifier
	 * @param enable Flag indicating to turn on or off WB
	 * @return "wb -c CONF-ID on" or "wb -c CONF-ID off"
	 */
	public static final String wbCmd(int confID, boolean enable){
		StringBuilder sb = new StringBuilder("wb -c ");
		sb.append(confID);
		sb.append(" ");
		sb.append(enable ? "on" : "off");
		return(sb.toString());
	}
	
	/**
	 * Web Broadcast (WB) query command
	 * @param confID Conference identifier
	 * @return "wb -c CONF-ID"
	 */
	public static final String wbQCmd(int confID){
		StringBuilder sb = new StringBuilder("wb -c ");
		sb.append(confID);
		return(sb.toString());
	}
	
	public static final String webAdmitAddCmd(int iConfID, String sTicket, int iValidTime,
			String sSite, String sE164, String sUserAlias, int iConnectTime){
		StringBuilder sb = new StringBuilder("web-admit -c ");
		sb.append(iConfID);
		sb.append(" ");
		sb.append(sTicket);
		if (iValidTime > 0){
			sb.append(" -t ");
			sb.append(iValidTime);
		}
		if (null != sSite && sSite.length() > 0){
			sb.append(" -n ");
			sb.append(sSite);
		}
		if (null != sE164 && sE164.length() > 0){
			sb.append(" -e ");
			sb.append(sE164);
		}
		if (null != sUserAlias && sUserAlias.length() > 0){
			sb.append(" -i ");
			sb.append(sUserAlias);
		}
		if (iConnectTime > 0){
			sb.append(" ");
			sb.append(iConnectTime);
		}
		return(sb.toString());
	}
	/**
	 * Web admit -d Entry
	 * @param confID Conference identifier
	 * @param entry Entry to remove 
	 * @return "web-admit -c CONF-ID -d entry"
	 */
	public static final String webAdmitDeleteCmd(int confID, String entry){
		StringBuilder sb = new StringBuilder("web-admit -c ");
		sb.append(confID);		
		sb.append(" -d ");
		sb.append(entry);
		return(sb.toString());
	}


	/**
	 * Web admit Query command
	 * @param confID Conference identifier
	 * @return "web-admit -c CONF-ID"
	 */
	public static final String webAdmitQCmd(int confID){
		StringBuilder sb = new StringBuilder("web-admit -c ");
		sb.append(confID);
		return(sb.toString());
	}

	/**
	 * Who query command
	 * @param confID Conference identifier or -1 to ignore
	 * @return "who [-c CONF-ID] -e -n -i"
	 */
	public static final String whoQCmd(int confID){
		StringBuilder sb = new StringBuilder("who");
		if (confID >= 0){
			sb.append(" -c ");
			sb.append(confID);
		}
		sb.append(" -e -n -i");
		return(sb.toString());
	}

	/**
	 * DTMF status query command
	 * @param confID Conference ID
	 * @return "dtmf -c CONF-ID"
	 */
	public static final String dtmfQCmd(int confID){
		StringBuilder sb = new StringBuilder("dtmf -c ");
		sb.append(confID);
		return(sb.toString());
	}
	
	/**
 	 * DTMF send command
	 * @param confID Conference ID
	 * @param sIPAddress Participant IP address, or empty for conf
	 * @param sDTMFString DTMF string
	 * @return "dtmf-send -c CONF-ID [-t sIPAddress] DTMF"
	 */
	public static final String dtmfSendCmd(int confID, String sIPAddress, String sDTMFString){
		StringBuilder sb = new StringBuilder("dtmf-send -c ");
		sb.append(confID);
		if (null != sIPAddress && sIPAddress.length() > 0){
			sb.append(" -t ");
			sb.append(sIPAddress);
		}
		sb.append(" ");
		sb.append(sDTMFString);
		return(sb.toString());
	}
	 
	/**
	 * Creates a copy command
	 * @param iSrcConfID Source conference ID
	 * @param iDestConfID Destination conference ID
	 * @return copy command
	 */
	public static final String copyCmd(int iSrcConfID, int iDestConfID){
		StringBuilder sb = new StringBuilder("copy ");
		sb.append(iSrcConfID);
		sb.append(" ");
		sb.append(iDestConfID);
		return(sb.toString());
	}
	
	/**
	 * Makes t120 callep command
	 * @param iConfID Conference identifier
	 * @param confPassword Conference password
	 * @param sCallingAddress Calling address
	 * @param sNicAddress Nic address
	 * @param iTimeout Call timeout
	 * @param bDelete Indicates to drop call
	 * @return command string
	 */
	public static final String t120CallepCmd(int iConfID, char[] confPassword, 
			String sCallingAddress, String sNicAddress, int iTimeout, boolean bDelete){
		StringBuilder sb = new StringBuilder("t120-callep");
		if (iConfID >= 0){		
			sb.append( " -c ");
			sb.append(iConfID);
		}
		if (bDelete){
			sb.append(" -k");
		}
		else{
			if (confPassword != null && confPassword.length > 0){
				sb.append(" -p \"");
				sb.append(confPassword);
				sb.append("\"");
			}
		}
		if (sNicAddress != null && sNicAddress.length() > 0){
			sb.append(" -f ");
			sb.append(sNicAddress);
		}
		if (iTimeout > 0){
			sb.append(" -t ");
			sb.append(String.valueOf(iTimeout));
		}
		sb.append(" \"");
		sb.append(sCallingAddress);
		sb.append("\"");
		return(sb.toString());
	}	
	
	/**
	 * Makes t120-callep query command
	 * @param confID Conference ID
	 * @param sAddress Address to query
	 * @return "t120-callep [-c CONF-ID] [-q ADDRESS]"
	 */
	public static final String t120CallepQCmd(int confID, String sAddress){
		StringBuilder sb = new StringBuilder("t120-callep");
		if (confID >= 0){
			sb.append( " -c ");
			sb.append(confID);
		}
		if (null != sAddress && sAddress.length() > 0){
			sb.append(" -q ");
			sb.append(sAddress);
		}
		return(sb.toString());
	}
	
	/**
	 * Makes template command
	 * @param confID Conference identifier
	 * @param enable Flag indicating to enable or disable
	 * @param sDescription Command description
	 * @return command string
	 */
	public static final String templateCmd(int confID, boolean enable, String sDescription){
		StringBuilder sb = new StringBuilder("template -c ");
		sb.append(confID);
		sb.append(enable ? " on" : " off");
		if (null != sDescription){
			sb.append(sDescription);
		}
		return(sb.toString());
	}
	
	/**
	 * Makes template query command
	 * @param confID Conference identifier
	 * @return command string
	 */
	public static final String templateQCmd(int confID){
		StringBuilder sb = new StringBuilder("template -c ");
		sb.append(confID);
		return(sb.toString());
	}

	/**
	 * Event handler request command
	 * @param lEventID Event ID
	 * @return "event-handler-request -a EventID
	 */
	public static final String eventHandlerRequestCmd(long lEventID){
		StringBuilder sb = new StringBuilder("event-handler-request -a ");
		sb.append(lEventID);
		return(sb.toString());
	}
	
	/**
	 * Event handler response command
	 * @param lEventID Event ID
	 * @param sSeqID Event sequence ID
	 * @param bConfirm Boolean value indicating confirmation, or null to omit
	 * @param sDestinationCS Destination CS or null
	 * @return "event-handler-response EventId Seq=sSeqID[;Response=Confirm|Reject][;DestCS=CSID]
	 */
	public static final String eventHandlerResponseCmd(long lEventID, String sSeqID, Boolean bConfirm, String sDestinationCS ){
		StringBuilder sb = new StringBuilder("event-handler-response ");
		sb.append(lEventID);
		sb.append(" Seq=");
		sb.append(sSeqID);
		if (null != bConfirm){
			if (bConfirm){
				sb.append(";Response=Confirm");
			}
			else{
				sb.append(";Response=Reject");				
			}
		}
		if (null != sDestinationCS && sDestinationCS.length() > 0){
			sb.append(";DestCS=");
			sb.append(sDestinationCS);
		}
		return(sb.toString());
	}
	
	
	public static final String h323PortsCmd(int[] ports){
		return "h323-ports " + ports[0] + " " + ports[1];
	}
	
	public static final String h323PortsQCmd(){
		return "h323-ports";
	}
	
	public static final String serverInfoQCmd(){
		return "server-info";
	}
	
	/**
	 * chime enable command
	 * @param confID Conference ID
	 * @param firstPartisipantTone Filename of first partisipant tone
	 * @param participantEnterTone Filename of participant enter tone
	 * @param participantLeftTone Filename of participant left tone
	 * @return command string
	 */
	public static final String chimeCmd(int confID, String firstPartisipantTone, String participantEnterTone, String participantLeftTone){
		StringBuilder sb = new StringBuilder("chime -c ");
		sb.append(String.valueOf(confID));
		if (null != firstPartisipantTone)
		{
			sb.append(" -f ");
			sb.append(firstPartisipantTone);
		}
		if (null != participantEnterTone)
		{
			sb.append(" -e ");
			sb.append(participantEnterTone);
		}
		if (null != participantLeftTone)
		{
			sb.append(" -l ");
			sb.append(participantLeftTone);
		}
		sb.append(" on");
		
		return(sb.toString());
	}
	
	public static final String chimeDisableCmd(int confID){
		StringBuilder sb = new StringBuilder("chime -c ");
		sb.append(String.valueOf(confID));
		sb.append(" off");
		return(sb.toString());
	}
	
	/**
	 * crash-report command
	 * @param sURL crash report url
	 * @param bAutoSend enabled crash auto send
	 * @return command string
	 */
	public static final String crashReportCmd(String sURL, boolean bAutoSend){
		StringBuilder sb = new StringBuilder("crash-report ");
		sb.append(sURL);
		sb.append(bAutoSend ? " on" : " off");
		return(sb.toString());
	}
	
	/**
	 * crash report query command
	 * @return "crash-report"
	 */
	public static final String crashReportQCmd(){
		return "crash-report";
	}

	/**
	 * Encryption command
	 * @param confID Conference ID  
	 * @param encryptMedia Flag indicating to enable/disable media encryption
	 * @param encryptTls Flag indicating to enable/disable TLS
	 * @return command string
	 */
	public static final String encryptCmd(int confID, boolean encryptMedia, boolean encryptTls){
		StringBuilder sb = new StringBuilder("encrypt -c ");
		sb.append(confID);
		sb.append(encryptMedia ? " -m enable" : " -m disable");
		sb.append(encryptTls ? " -t enable" : " -t disable");
		return(sb.toString());
	}
	
	/**
	 * encrypt query command
	 * @param confID Conference ID
	 * @return "encrypt -c CONF-ID"
	 */
	public static final String encryptQCmd(int confID){
		StringBuilder sb = new StringBuilder("encrypt -c ");
		sb.append(confID);
		return(sb.toString());
	}
	
	/**
	 * certinfo query command
	 * @param sProtocol "smtp" or "ldap"
	 * @return "certinfo protocol"
	 */
	public static final String certinfoQCmd(String sProtocol){
		return "certinfo " + sProtocol;
	}
	
	/**
	 * conf-custom command
	 * @param iConfID Conference ID
	 * @param sKey Key string
	 * @param sValue Value string or null for DELETE
	 * @return conf-custom -c CONF-ID "KEY" "VALUE" or conf-custom -c CONF-ID -d "KEY"
	 */
	public static final String confCustomCmd(int iConfID, String sKey, String sValue){
		StringBuilder sb = new StringBuilder("conf-custom -c ");
		sb.append(String.valueOf(iConfID));
		if (null != sValue)
		{
			sb.append(" \"");
			sb.append(sKey);
			sb.append("\" \"");
			sb.append(sValue);
			sb.append("\"");
		} 
		else
		{
			sb.append(" -d \"");
			sb.append(sKey);
			sb.append("\"");
		}
		return(sb.toString());
	}
	
	/**
	 * conf-custom query command
	 * @param iConfID Conference ID
	 * @param sKey Key string or null to retrieve all custom data
	 * @return conf-custom -c CONF-ID ["KEY"]
	 */
	public static final String confCustomQCmd(int iConfID, String sKey){
		StringBuilder sb = new StringBuilder("conf-custom -c ");
		sb.append(String.valueOf(iConfID));
		if (null != sKey)
		{
			sb.append(" \"");
			sb.append(sKey);
			sb.append("\"");
		} 
		return(sb.toString());
	}

	/**
	 * forward-rtp simple version command
	 * @param iConfID Conference ID
	 * @param sAddress Remote IP for RTP
	 * @param iPort Remote port for RTP
	 * @param mediaType Type of media to send
	 * @param sCodec Codec to use or null to let MCU select
	 * @return forward-rtp -c CONF-ID on sAddress mediaPrefix [codec] rtpPort
	 */
	public static final String forwardRtpCmd(int iConfID, String sAddress, int iPort, MediaType mediaType, String sCodec){
		StringBuilder sb = new StringBuilder("forward-rtp -c ");
		sb.append(String.valueOf(iConfID));
		sb.append(" on ");
		sb.append(sAddress);
		switch (mediaType) {
		case AUDIO:
			sb.append(" -a ");
			break;
		case VIDEO:
			sb.append(" -v ");
			break;
		case CONTENT:
			sb.append(" -o ");
			break;
		}
		if (null != sCodec)
		{
			sb.append(sCodec);
			sb.append(" ");
		}
		sb.append(String.valueOf(iPort));
		return(sb.toString());
	}
	
	
	/**
	 * forward-rtp command
	 * @param iConfID Conference ID
	 * @param sAddress Remote IP for RTP
	 * @param sNIC MCU's outgoing NIC
	 * @param iTTL Multicast ttl, 0 or less for unicast
	 * @param iAudioPort Remote audio port, 0 or less to disable audio
	 * @param sAudioCodec Audio codec, null to use default
	 * @param iVideoPort Remote video port, 0 or less to disable video
	 * @param sVideoCodec Video codec, null to use default
	 * @param iContentPort Remote content port, 0 or less to disable content 
	 * @param sContentCodec Content codec, null to use default
	 * @return forward-rtp -c CONF-ID on sAddress [-f sNIC] [-m multicast-ttl] [-a sAudioCodec audioPort] [-v sVideoCodec videoPort] [-o sInfoCodec infoPort]
	 */
	public static final String forwardRtpCmd(
			int iConfID,
			String sAddress,
			String sNIC,
			int iTTL, 
			int iAudioPort,
			String sAudioCodec, 
			int iVideoPort,
			String sVideoCodec,
			int iContentPort,
			String sContentCodec){
		StringBuilder sb = new StringBuilder("forward-rtp -c ");
		sb.append(String.valueOf(iConfID));
		sb.append(" on ");
		sb.append(sAddress);
		// Add NIC if needed
		if (null != sNIC)
		{
			sb.append(" -f ");
			sb.append(sNIC);
		}
		// Add multicast ttl if needed
		if (iTTL > 0)
		{
			sb.append(" -m ");
			sb.append(String.valueOf(iTTL));
		}
		// Add audio if needed
		if (iAudioPort > 0)
		{
			sb.append(" -a ");
			if (null != sAudioCodec)
			{
				sb.append(sAudioCodec);
				sb.append(" ");
			}
			sb.append(String.valueOf(iAudioPort));
		}
		// Add video if needed
		if (iVideoPort > 0)
		{
			sb.append(" -v ");
			if (null != sVideoCodec)
			{
				sb.append(sVideoCodec);
				sb.append(" ");
			}
			sb.append(String.valueOf(iVideoPort));
		}
		// Add content if needed
		if (iContentPort > 0)
		{
			sb.append(" -o ");
			if (null != sContentCodec)
			{
				sb.append(sContentCodec);
				sb.append(" ");
			}
			sb.append(String.valueOf(iContentPort));
		}
		return(sb.toString());
	}
	
	/**
	 * forward-rtp off command
	 * @param iConfID Conference ID
	 * @param sAddress IP address to stop sending embedded media
	 * @param sNIC MCU's outgoing NIC
	 * @return forward-rtp -c CONF-ID off sAddress [-f sNIC]
	 */
	public static final String forwardRtpOffCmd(int iConfID, String sAddress, String sNIC){
		StringBuilder sb = new StringBuilder("forward-rtp -c ");
		sb.append(String.valueOf(iConfID));
		sb.append(" off ");
		sb.append(sAddress);
		if (null != sNIC)
		{
			sb.append(" -f ");
			sb.append(sNIC);
		}
		return(sb.toString());
	}
	
	/**
	 * forward-rtp query command
	 * @param iConfID Conference ID
	 * @return "forward-rtp" or "forward-rtp -c CONF-ID"
	 */
	public static final String forwardRtpQCmd(int iConfID){
		StringBuilder sb = new StringBuilder("forward-rtp");
		if (iConfID >= 0){
			sb.append(" -c ");
			sb.append(String.valueOf(iConfID));
		}
		return(sb.toString());
	}
	
	/**
	 * people-and-content enable/disable command
	 * @param iConfID Conference identifier
	 * @param bEnable true or false
	 * @return people-and-content -c CONF-ID on/off
	 */
	public static final String peopleAndContentCmd(int iConfID, boolean bEnable){
		StringBuilder sb = new StringBuilder("people-and-content");
		sb.append(" -c ");
		sb.append(String.valueOf(iConfID));
		sb.append(bEnable ? " on" : " off");
		return(sb.toString());
	}
	
	/**
	 * people-and-content query command
	 * @param iConfID Conference ID
	 * @return people-and-content [-c CONF-ID]
	 */
	public static final String peopleAndContentQCmd(int iConfID){
		StringBuilder sb = new StringBuilder("people-and-content");
		if (iConfID >= 0){
			sb.append(" -c ");
			sb.append(String.valueOf(iConfID));
		}
		return(sb.toString());
	}
	
	/**
	 * pref-cont-codecs command
	 * @param iConfID Conference ID
	 * @param sCodec Codec
	 * @param sCUID CUID 
	 * @param bReAdvertise Flag indicating to re-advertise link codec cap sets
	 * @return "pref-cont-codecs [-c CONF ID] [-t CUID] [sCodec] [-r]"
	 */
	public static final String prefContentCodecsCmd(int iConfID, String sCodec, String sCUID, boolean bReAdvertise){
		StringBuilder sb = new StringBuilder("pref-cont-codecs");
		if (iConfID >= 0){
			sb.append(" -c ");
			sb.append(iConfID);
			if (null != sCUID){
				sb.append(" -t ");
				sb.append(sCUID);
			}
		}
		if (null != sCodec){
			sb.append(" ");
			sb.append(sCodec);
		}
		if (bReAdvertise){
			sb.append(" -r");
		}
		return(sb.toString());
	}
	
	/**
	 * pref-cont-codecs command
	 * @param confID Conference ID
	 * @param codecs Array of codecs names
	 * @return "pref-cont-codecs [-c CONF ID] [sCodec..]"
	 */
	public static final String prefContentCodecsCmd(int confID, Collection<String> codecs){
		StringBuilder sb = new StringBuilder("pref-cont-codecs");
		if (confID >= 0){
			sb.append(" -c ");
			sb.append(confID);
		}
		Iterator<String> it = codecs.iterator();
		while (it.hasNext())
		{
			sb.append(" ");
			sb.append(it.next());
		}
		return(sb.toString());
	}	// end of pref-cont-codecs
	
	/**
	 * pref-cont-codecs reset command
	 * @param confID Conference ID
	 * @return "pref-cont-codecs [-c CONF ID] reset"
	 */
	public static final String prefContentCodecsResetCmd(int confID){
		StringBuilder sb = new StringBuilder("pref-cont-codecs");
		if (confID >= 0){
			sb.append(" -c ");
			sb.append(confID);
		}
		sb.append(" reset");
		return(sb.toString());
	}
	
	/**
	 * pref-cont-codecs query command
	 * @param iConfID Conference ID
	 * @param sCUID CUID
	 * @return "pref-cont-codecs [-c CONF ID] [-t CUID]"
	 */
	public static final String prefContentCodecsQCmd(int iConfID, String sCUID){
		StringBuilder sb = new StringBuilder("pref-cont-codecs");
		if (iConfID >= 0){
			sb.append(" -c ");
			sb.append(iConfID);
			if (null != sCUID){
				sb.append(" -t ");
				sb.append(sCUID);
			}
		}
		return(sb.toString());
	}	// end of pref-cont-codecs
	
	
	/**
	 * call-gateway on command
	 * @param iConfID Conference identifier
	 * @param sDestAddress Destination address
	 * @param sConfPassword Conference password or null for no password
	 * @param sProtocol Protocol or null for default
	 * @param sAudioCodec Audio codec or null for default
	 * @param sVideoCodec Video codec or null for default
	 * @param sContentCodec Content codec or null for default
	 * @param sCallRate Call rate or null for default
	 * @param sLocalNICforMedia Local media NIC or null for default
	 * @param sLocalNICforMgmt Local management NIC 
	 * @param bCascade Cascade mode flag
	 * @param bXML XML mode when cascading
	 * @param sType Conference type (audio, video, audio video) or null for dynamic mode when cascading
	 * @param bSendClientName Send client name when cascading
	 * @param sMagicPortRate Rate  when cascading or null for default
	 * @param sOrganizationAlias Organization alias when cascading or null for default
	 * @return call-gateway on
	 */
	public static final String callGatewayCmd(
									int iConfID, 
									String sDestAddress,
									String sConfPassword,
									String sProtocol, 
									String sAudioCodec,
									String sVideoCodec, 
									String sContentCodec, 
									String sCallRate,
									String sLocalNICforMedia,
									String sLocalNICforMgmt, 
									boolean bCascade,
									boolean bXML, 
									String sType, 
									boolean bSendClientName, 
									String sMagicPortRate, 
									String sOrganizationAlias){
		StringBuilder sb = new  StringBuilder("call-gateway -c ");
		sb.append(iConfID);
		sb.append(" on -t ");
		sb.append(sDestAddress);
		
		if( null != sConfPassword ){
			sb.append(" -s ");
			sb.append(sConfPassword);
		}

		if( null != sProtocol ){
			sb.append(" -p ");
			sb.append(sProtocol);
		}
		if(bCascade){
			if( null != sAudioCodec ){
				sb.append(" -a ");
				sb.append(sAudioCodec);
			}
			if( null != sVideoCodec ){
				sb.append(" -v ");
				sb.append(sVideoCodec);
			}
			if( null != sContentCodec ){
				sb.append(" -o ");
				sb.append(sContentCodec);		
			}
			if( null != sCallRate ){
				sb.append(" -r ");
				sb.append(sCallRate);				
			}
			if( null != sType ){
				sb.append(" -m ");
				sb.append(sType);
			} else {
				sb.append(" -l"); // dynamic mode
			}
			if( null != sMagicPortRate ){
				sb.append(" -z ");
				sb.append(sMagicPortRate);
			}
			if( !bSendClientName ){
				sb.append(" -n");
			}
			if (null != sLocalNICforMedia){
				sb.append(" -i ");
				sb.append(sLocalNICforMedia);
			}
			if(bXML){
				if (null != sLocalNICforMgmt){
					sb.append(" -f ");
					sb.append(sLocalNICforMgmt);
				}
			} else {
				sb.append(" -x off");
			}
			if( null != sOrganizationAlias ){
				sb.append(" -e ");
				sb.append(sOrganizationAlias);
			}
		} else{
			sb.append(" -g off"); 
		}
		return(sb.toString());
	}

	public static final String callGatewayOffCmd(int iConfID){
		StringBuilder sb = new StringBuilder("call-gateway -c ");
		sb.append(iConfID);
		sb.append(" off");
		return(sb.toString());
	}
	
	public static final String callGatewayQCmd(int iConfID){
		StringBuilder sb = new StringBuilder("call-gateway -c ");
		sb.append(iConfID);
		return(sb.toString());
	}
	
	/**
	 * herald command
	 * @param sMsg Message
	 * @return "herald "MESSAGE""
	 */
	public static final String heraldCmd(String sMsg){
		StringBuilder sb = new StringBuilder("herald \"");
		sb.append(sMsg);
		sb.append("\"");
		return(sb.toString());
		
	}	
	
	/**
	 * herald command
	 * @param iConfID Confererence ID
	 * @param sMsg Message
	 * @return herald -c CONF-ID "Message"
	 */
	public static final String heraldCmd(int iConfID, String sMsg){
		StringBuilder sb = new StringBuilder("herald -c ");
		sb.append(iConfID);
		sb.append(" \"");
		sb.append(sMsg);
		sb.append("\"");
		return(sb.toString());
		
	}
	
	/**
	 * herald command
	 * @param sCUID Confererence CUID
	 * @param sMsg Message
	 * @return herald CUID "Message"
	 */
	public static final String heraldCmd(String sCUID, String sMsg){
		StringBuilder sb = new StringBuilder("herald ");
		sb.append(sCUID);
		sb.append(" \"");
		sb.append(sMsg);
		sb.append("\"");
		return(sb.toString());
	}	
	
	/**
	 * conf-lock command
	 * @param iConfID Conference identifier
	 * @param bLock Flag indicating to lock/unlock conference
	 * @return conf-lock -c CONF-ID [on/off]
	 */
	public static final String confLockCmd(int iConfID, boolean bLock){
		StringBuilder sb = new StringBuilder("conf-lock -c ");
		sb.append(iConfID);
		sb.append(bLock ? " on" : " off");
		return(sb.toString());
	}	
	
	/**
	 * password-delim command
	 * @param iConfID Conference identifier
	 * @param sDelimiter Delimiter
	 * @return password-delim -c CONF-ID [Delimiter]
	 */
	public static final String passwordDelimCmd(int iConfID, String sDelimiter)
	{
		StringBuilder sb = new StringBuilder("password-delim -c ");
		sb.append(String.valueOf(iConfID));
		sb.append(" ");
		sb.append(sDelimiter);
		return(sb.toString());
	}
	
	/**
	 * Request keyframe command
	 * @param iConfID Conference identifier
	 * @param bContent Flag indicating content
	 * @param sCUID CUID
	 * @return request-keyframe -c iConfID [-o] [CUID]
	 **/
	public static final String requestKeyframeCmd(int iConfID, boolean bContent, String sCUID)
	{
		StringBuilder sb = new StringBuilder("request-keyframe -c ");
		sb.append(String.valueOf(iConfID));

		if (bContent)
		{
			sb.append(" -o");
		}

		if (null != sCUID)
		{
			sb.append(" ");
			sb.append(sCUID);
		}
		return(sb.toString());
	}
	
	/**
	 * start-recording command
	 * @param id Conference identifier
	 * @param fileName file name
	 * @param maxDuration max duration
	 * @param beepInterval beep interval
	 * @param generateMovieFile mp4 option
	 * @param allMediaInOneFile combine av option
	 * @param sizeLimit File size limit
	 * @return command string
	 **/
	public static final String startRecordingCmd(String id, String fileName, int maxDuration, int beepInterval,
			boolean generateMovieFile, boolean allMediaInOneFile, long sizeLimit)
	{
		StringBuilder sb = new StringBuilder("start-recording -c ");
		sb.append(id);
		sb.append(' ');
		if (beepInterval > 0)
		{
			sb.append("-b ");
			sb.append(beepInterval);
			sb.append(' ');
		}
		if (maxDuration > 0)
		{
			sb.append("-d ");
			sb.append(maxDuration);
			sb.append(' ');
		}
		if (generateMovieFile)
		{
			sb.append("-g ");
		}
		if (allMediaInOneFile)
		{
			sb.append("-all ");
		}
		if (sizeLimit > 0)
		{
			sb.append("-s ");
			sb.append(sizeLimit);
			sb.append(' ');
		}
		sb.append(fileName);
		return sb.toString();
	}
	
	/**
	 * stop-recording command
	 * @param id Conference identifier or participant identifier
	 * @param reason reason
	 * @return command string
	 **/
	public static final String stopRecordingCmd(String id, String reason)
	{
		StringBuffer sb = new StringBuffer("stop-recording -c ");
		sb.append(id);
		if (reason != null)
		{
			sb.append(' ');
			sb.append('"');
			sb.append(reason);
			sb.append('"');
		}
		return sb.toString();
	}
	
	/**
	 * set-media-directory command
	 * @param directoryPath directory path
	 * @param maxSpace max described space
	 * @return command string
	 **/
	public static final String setMediaDirectoryCmd(String directoryPath, int maxSpace)
	{
		StringBuilder sb = new StringBuilder("set-media-directory");
		if (maxSpace > 0)
		{
			sb.append(" -s ");
			sb.append(maxSpace);
		}
		sb.append(' ');
		if (directoryPath != null && directoryPath.length() > 0){
			if (directoryPath.charAt(0) != '"'){
				directoryPath = '"' + directoryPath;
			}
			if (directoryPath.charAt(directoryPath.length() - 1) != '"'){
				directoryPath = directoryPath + '"';
			}
		}
		sb.append(directoryPath);
		return sb.toString();
	}
	
	/**
	 * set-media-max-duration command
	 * @param maxDuration Max duration
	 * @return command string
	 **/
	public static final String setMediaMaxDurationCmd(int maxDuration)
	{
		return "set-media-max-duration " + maxDuration;
	}
	
	/**
	 * set-media-directory query command
	 * @return command string
	 **/
	public static final String setMediaDirectoryQCmd()
	{
		return "set-media-directory";
	}
	
	/**
	 * list-media-directory command
	 * @return command string
	 **/
	public static final String listMediaDirectoryCmd()
	{
		return "list-media-directory";
	}
	
	/**
	 * delete-media-file command
	 * @param fileSpec file specification (with wildcards)
	 * @return command string
	 **/
	public static final String deleteMediaFileCmd(String fileSpec)
	{
		return "delete-media-file " + fileSpec;
	}
	
	/**
	 * get-media-info command
	 * @return command string
	 **/
	public static final String getMediaInfoCmd()
	{
		return "get-media-info";
	}
	
	/**
	 * get-media-movie-info command
	 * @param movieName Full path to the movie file
	 * @return command string
	 **/
	public static final String getMediaMovieInfoCmd(String movieName)
	{
		return "get-media-movie-info " + movieName;
	}
	
	/**
     * sdp-format-parameters command
     * @param sCUID requested CUID
     * @return command string
     **/
	public static final String sdpFormatParametersCmd(String sCUID)
	{
		return "sdp-format-parameters " + sCUID + " -v";
	}
	
	public static final String demoClientPlayCmd(int conferenceID, String fileName)
	{
		return demoClientPlayCmd(conferenceID, fileName, null, null);
	}
	
	public static final String demoClientPlayCmd(int conferenceID, String fileName, String[] options)
	{
		return demoClientPlayCmd(conferenceID, fileName, null, options);
	}
	
	public static final String demoClientPlayCmd(int conferenceID, String fileName, String optionalFileName, String[] options)
	{
		StringBuilder sb = new StringBuilder("demo-client -c ");
		sb.append(conferenceID);
		sb.append(" play ");
		sb.append(fileName);
		if (optionalFileName != null)
		{
			sb.append(' ');
			sb.append(optionalFileName);
		}
		if (options != null)
		{
			for (String option : options)
			{
				sb.append(' ');
				sb.append(option);
			}
		}
		return sb.toString();
	}
	
	/**
     * video-fallback-rate command
     * @param iConfID Conference ID
     * @param iRate Fallback rate
     * @return command string
     **/
	public static final String videoFallbackRateCmd(int iConfID, int iRate)
	{
		return "video-fallback-rate -c " + iConfID + " " + iRate;
	}
	
	/**
     * xmpp-forward-host on/off command
     * @param bOn On or off state
     * @return command string
     **/
    public static final String xmppForwardHostCmd(boolean bOn)
    {
        return (bOn) ? "xmpp-forward-host on" : "xmpp-forward-host off";
    }

    /**
     * xmpp-forward-host NIC command
     * @param sNIC NIC in which the XMPP forwarder will listen, like 203.0.113.1 or [::1]
     * @return command string
     **/
    public static final String xmppForwardHostCmd(String sNIC)
    {
        return "xmpp-forward-host -i " + sNIC;
    }

    /**
     * xmpp-forward-host target command
     * @param sAddress IP address which specifies a specific XMPP forwarding target, like 203.0.113.1 or [::1]
     * @param iPort port which specifies a specific XMPP forwarding target, like 5060
     * @return command string
     **/
    public static final String xmppForwardHostCmd(String sAddress, int iPort)
    {
        StringBuilder sb = new StringBuilder("xmpp-forward-host ");
        sb.append(sAddress);
        sb.append(':');
        sb.append(iPort);
        return sb.toString();
    }

    /**
     * xmpp-forward-host query command
     * @return command string
     **/
    public static final String xmppForwardHostQCmd()
    {
        return "xmpp-forward-host";
    }
    
    /**
	 * slider-record command
	 * @param conferenceID Conference identifier
	 * @param fileName file name
	 * @return command string
	 **/
   	public static final String startSliderSessionCmd(int conferenceID, String fileName)
   	{
   		return sliderRecord(conferenceID, fileName, true, null);
   	}
   	
   	public static final String startSliderSessionCmd(int conferenceID, String fileName, Map<String, Object> options)
	{
   		return sliderRecord(conferenceID, fileName, true, options);
   	}

	public static final String stopSliderSessionCmd(int conferenceID, String fileName)
	{
		return sliderRecord(conferenceID, fileName, false, null);
	}
	
	public static final String sliderSessionQCmd()
	{
		return "slider-record";
	}
	
	public static final String sendChatMsgCmd(int iConfID, String sSrcCUID, String sDstCUID, String sMsg, char msgSep)
	{
		StringBuilder sb = new StringBuilder(256);
		sb.append("send-chat-msg -c ");
		sb.append(iConfID);
		sb.append(" -s ");
		sb.append(sSrcCUID);
		if (null != sDstCUID)
		{
			sb.append(" -t ");
			sb.append(sDstCUID);
		}
		sb.append(" ");
		// the message is enclosed by the separator, file separator by default
		char sep = (msgSep > 0) ? msgSep : '\u001c';
		sb.append(sep);
		sb.append(sMsg);
		sb.append(sep);
		return sb.toString();
	}
	
   	private static final String sliderRecord(int conferenceID, String fileName, boolean start, Map<String, Object> sliderOptions)
   	{
   		StringBuilder sb = new StringBuilder("slider-record");
		if (conferenceID >= 0)
		{
			sb.append(" -c ");
			sb.append(conferenceID);
			sb.append(' ');
			sb.append(start);
			if (fileName != null && fileName.length() > 0)
			{
				sb.append(" -p ");
				if (fileName.charAt(0) != '"')
				{
					sb.append('"');
				}
				sb.append(fileName);
				if (fileName.charAt(fileName.length() - 1) != '"')
				{
					sb.append('"');
				}
			}
			if (sliderOptions != null && sliderOptions.size() > 0)
			{
				setSliderRecordOption("slideLastTime", " -l ", sliderOptions, sb);
				setSliderRecordOption("stableSlideTime", " -s ", sliderOptions, sb);
				setSliderRecordOption("checkStep", " -cs ", sliderOptions, sb);
				setSliderRecordOption("minSigDiff", " -ms ", sliderOptions, sb);
				setSliderRecordOption("avgSigDiff", " -as ", sliderOptions, sb);
				setSliderRecordOption("samePercent", " -sp ", sliderOptions, sb);
				setSliderRecordOption("diffPercent", " -dp ", sliderOptions, sb);
				setSliderRecordOption("smallDiffValue", " -sd ", sliderOptions, sb);
				setSliderRecordOption("rmsContrastThreshold", " -r ", sliderOptions, sb);
				setSliderRecordOption("transitionPercent", " -tp ", sliderOptions, sb);
				setSliderRecordOption("minPicDiff", " -pd ", sliderOptions, sb);
				setSliderRecordOption("smallChangeOption", " -sc ", sliderOptions, sb);
				setSliderRecordOption("constantChangeTime", " -cc ", sliderOptions, sb);
				setSliderRecordOption("noChangeTime", " -nc ", sliderOptions, sb);
				setSliderRecordOption("yuvOption", " -yuv ", sliderOptions, sb);
				setSliderRecordOption("jpegQuality", " -q ", sliderOptions, sb);
				setSliderRecordOption("maxSameFrameDiff", " -mfsd ", sliderOptions, sb);
				setSliderRecordOption("forceSlideTime", " -f ", sliderOptions, sb);
			}
		}
		return sb.toString();
   	}
   	
   	/**
   	 * Appends an option switch with its value; integer -1 means not set
   	 */
   	private static final void setSliderRecordOption(String name, String optionSwitch, Map<String, Object> optionMap, StringBuilder sb)
   	{
   		Object o = optionMap.get(name);
   		if (o instanceof Integer)
   		{
   			int i = ((Integer)o).intValue();
   			if (i != -1)
   			{
   				sb.append(optionSwitch);
   	   			sb.append(i);
   			}
   		}
   		else if (o instanceof Boolean)
   		{
   			sb.append(optionSwitch);
   			sb.append(((Boolean)o).toString());
   		}
   	}

	public static final String startJournalingCmd(String prefix, boolean createNumberedFiles, boolean captureMediaData, boolean restart, int stopTime)
	{
		StringBuilder sb = new StringBuilder("journal");
		sb.append(' ');
		sb.append((prefix == null) ? Long.toString(System.currentTimeMillis()) : prefix);
		if (createNumberedFiles)
		{
			sb.append(" -n");
		}
		if (captureMediaData)
		{
			sb.append(" -m");
		}
		if (restart)
		{
			sb.append(" -r");
		}
		if (stopTime > 0)
		{
			sb.append(" -t ");
			sb.append(stopTime);
		}
		return sb.toString();
	}

	public static final String stopJournalingCmd()
	{
		return "journal -q";
	}

	public static final String journalingQCmd()
	{
		return "journal";
	}
	
	public static final String logPathQCmd()
	{
		return "log-path";
	}

	/**
	 * content-rates command
	 * @param confID Conference identifier
	 * @param maxRate Maximum Rate for MCU
	 * @return content-rates [-c confID] -m maxRate
	 */
	public static final String contentRatesCmd(int confID, String maxRate) {
		StringBuilder sb = new StringBuilder("content-rates");
		if (confID >= 0) {
			sb.append(" -c ");
			sb.append(confID);
		}
		sb.append(" -m ");
		sb.append(maxRate);
		return sb.toString();
	}

	/**
	 * content-rates query command
	 * @return content-rates
	 */
	public static final String contentRatesQCmd() {
		return "content-rates";
	}
	
	/**
	 * Set Local Mute state
	 * @param iConfID Conference identifier
	 * @param sCUID CUID
	 * @param bLocalMute global/local mute
	 * @return set-mute-state -c CONF-ID -i CUID -l true/false
	 */
	public static final String setMuteStateCmd(int iConfID, String sCUID, boolean bLocalMute) {
		return "set-mute-state -c " + iConfID + " -i " + sCUID + " -l " + bLocalMute;
	}


}
