/*
 * Parses an SDS change notification into an Operation and one SDSInfo. The root-level Operation is
 * resolved through XMLAPIHelper.parseEnumValue, and values under an SDS element fill an SDSInfo
 * that is created on first use.
 */
package com.calmelio.ctm.icm.xmlapi;

import static com.calmelio.ctm.icm.xmlapi.XMLAPIConstants.*;

import com.calmelio.ctm.icm.SDSInfo;
import com.calmelio.ctm.util.DebugHelper;
import com.calmelio.ctm.xmlapi.XMLAPIHelper;
import com.calmelio.ctm.xmlapi.XMLNotification;

import java.util.LinkedList;

public class SDSUpdatedNotification extends XMLNotification {

	private Operation operation;
	private SDSInfo sds;
	
	public SDSUpdatedNotification() {	
	}
	
	public Operation getOperation() { return operation; }
	public SDSInfo getSDSInfo() { return sds; }

	/**
	 * Cookie at the root is skipped without a warning. Other root names, and values under any
	 * parent except SDS, are only logged. All SDS values go into the same SDSInfo.
	 */
	public void processElement(String sName, String sValue, LinkedList<String> parents) {		
		if (parents.isEmpty()) {
			if (sName.equals(OPERATION))
				operation = (Operation)XMLAPIHelper.parseEnumValue(Operation.class, sValue);
			else if (!sName.equals(COOKIE)) 
				DebugHelper.logger.warning("Unexpected element: " + sName);		
			
		} else {
			String sParent = parents.getLast();
			if (sParent.equals(SDS)) {
				if (null == sds) {
					sds = new SDSInfo();
				}
				sds.setProperty(sName, sValue);
			} else 
				DebugHelper.logger.warning("Unexpected element: " + sParent);
		}
	}
}
