package com.calmelio.ctm.scopia.xmlapi.info;

import com.calmelio.ctm.scopia.Request;

public class GetConferenceVideoInfoRequest extends Request
{

	private String	confGID;
	private String	lid;
	private String	pid;
	private boolean	fullInfo;
	private int		snapshotValue;

	public GetConferenceVideoInfoRequest()
	{
		super();
		setMessageName("Get_Conference_Video_Info_Request");
	}

	/**
	 * Sets the conference global id
	 */
	public void setConfGID(String confGID)
	{
		this.confGID = confGID;
	}

	/**
	 * The conference LID for which the information is requested.<br>
	 * Optional
	 */
	public void setLayoutID(String lid)
	{
		this.lid = lid;
	}

	/**
	 * The PID of the participant for whom the layout information is requested.<br>
	 * Optional
	 */
	public void setParticipantID(String pid)
	{
		this.pid = pid;
	}

	/**
	 * The timing of this conference’s snapshot of information used for the most recent response.<br>
	 * Optional; only sent when greater than zero.
	 */
	public void setSnapshotValue(int snapshotValue)
	{
		this.snapshotValue = snapshotValue;
	}

	/**
	 * A get-full-layout-info switch.
	 */
	public void setFullInfo(boolean fullInfo)
	{
		this.fullInfo = fullInfo;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public byte[] toByteArray()
	{
		// The setters only store values; the nodes are written here, in this fixed order, and only
		// while m_Message is null.
		if(null == m_Message)
		{
			// ConfGID is the only required field.
			if(null == confGID)
			{
				throw new IllegalStateException("Conference ID must be set before sending the message");
			}
			m_RequestBuilder.writeNode("ConfGID", confGID);

			// Zero, the default, means the element is left out.
			if(snapshotValue > 0)
			{
				m_RequestBuilder.writeNode("SnapShotValue", snapshotValue);
			}

			if(null != lid)
			{
				m_RequestBuilder.writeNode("LID", lid);
			}

			if(null != pid)
			{
				// PID is sent wrapped in a ParticipantLayout element, not at the top level.
				m_RequestBuilder.openNode("ParticipantLayout");

				m_RequestBuilder.writeNode("PID", pid);

				m_RequestBuilder.closeNode("ParticipantLayout");
			}

			// FullInfo is always sent, as false when it was never set.
			m_RequestBuilder.writeNode("FullInfo", fullInfo);
		}
		return super.toByteArray();
	}
}
