/*
 * Builds a request that places a participant in a layout subframe. The setters only store values;
 * toByteArray checks them and writes ConfGID, PID, the layout reference, LayoutType and SbFrIndx
 * in that order.
 */
package com.calmelio.ctm.scopia.xmlapi.actions;

import com.calmelio.ctm.scopia.Request;

public class ParticipantSetInLayoutRequest extends Request
{
	private String confGID;
	private String lid;
	private String pid;
	private String plid;
	/**
	 * -1 marks an unset index; toByteArray rejects any negative value, so 0 is the lowest accepted
	 * index.
	 */
	private int subFrameIndex = -1;

	public ParticipantSetInLayoutRequest()
	{
		super();
		setMessageName("Participant_Set_In_Layout_Request");
	}

	public void setConfGID(String confGID)
	{
		this.confGID = confGID;
	}

	public void setLayoutID(String lid)
	{
		this.lid = lid;
	}

	public void setPersonalLayoutID(String plid)
	{
		this.plid = plid;
	}

	public void setParticipantID(String pid)
	{
		this.pid = pid;
	}

	public void setSubFrameIndex(int subFrameIndex)
	{
		this.subFrameIndex = subFrameIndex;
	}

	/**
	 * The nodes are written only while m_Message is null. A conference layout is written as LID,
	 * and a personal layout as a ParticipantLayout node holding a PID; for example, plid "p7" with
	 * no lid gives ParticipantLayout/PID p7. Setting both is rejected here, not in the setters.
	 * Each check runs between writes, so a failure can come after some nodes are already in the
	 * builder.
	 */
	public byte[] toByteArray()
	{
		if (null == m_Message)
		{
			if (null == confGID)
				throw new IllegalStateException("Conference ID must be set before converting message to byte array");

			m_RequestBuilder.writeNode("ConfGID", confGID);

			if (null == pid)
				throw new IllegalStateException("Participant ID must be set before converting message to byte array");

			m_RequestBuilder.writeNode("PID", pid);

			if (null != lid)
			{
				if (null != plid)
					throw new IllegalStateException("Ambiguous layout ID (both conference and participant layouts are specified)");

				m_RequestBuilder.writeNode("LID", lid);
			}
			else if (null != plid)
			{
				m_RequestBuilder.openNode("ParticipantLayout");
				m_RequestBuilder.writeNode("PID", plid);
				m_RequestBuilder.closeNode("ParticipantLayout");
			}
			else
				throw new IllegalStateException("Layout ID must be set before converting message to byte array");

			// the layout type is always Video
			m_RequestBuilder.writeNode("LayoutType", "Video");

			if (0 > subFrameIndex)
				throw new IllegalStateException("Sub-frame index must be set before converting message to byte array");

			m_RequestBuilder.writeNode("SbFrIndx", subFrameIndex);
		}

		return super.toByteArray();
	}
}
