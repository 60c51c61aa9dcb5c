package com.calmelio.ctm.scopia.xmlapi.notifications;

import java.util.LinkedList;

/**
 * API notification for classification change of participant.
 */
public class ParticipantVMClassificationChangedNotification extends ConferenceNotification {
	/**
	 * -1 remains when Classification is absent or not a valid integer.
	 */
	private Integer classification = -1;

	protected void processResponseNode(String name, String value,
			LinkedList<String> parents) {
		if (name.equals("Classification"))
			try {
				// Integer.decode accepts hex and octal: "0x1F" gives 31, "010" gives 8.
				this.classification = Integer.decode(value);
			} catch (NumberFormatException e) {
			}
		else
			super.processResponseNode(name, value, parents);
	}

	/**
	 * Get classification.
	 * @return Classification as an Integer
	 */
	public Integer getClassification() {
		return classification;
	}
}
