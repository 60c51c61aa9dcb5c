/*
 * Builds a request that moves a participant within a layout. The setters only record values and
 * refuse conflicting alternatives. toByteArray validates them and assembles the body in a separate
 * XmlBuilder. The layout is named by either a conference layout ID or a personal one. The source
 * is given by exactly one of a participant ID, a subframe index or coordinates, and the
 * destination by a subframe index or coordinates.
 */
package com.calmelio.ctm.scopia.xmlapi.actions;

import com.calmelio.ctm.scopia.Request;
import com.calmelio.ctm.util.XmlBuilder;

public class MovePartInLayoutsRequest extends Request
{
	private String confGID;
	private int[] destCoordinates;
	/**
	 * -1 means unset; any non-negative value counts as set, both in the mutual-exclusion checks
	 * and in toByteArray, and the same holds for srcSubFrameIndex.
	 */
	private int destSubFrameIndex = -1;
	private String lid;
	private String originPID;
	private String plid;
	private String srcPID;
	private int[] srcCoordinates;
	private int srcSubFrameIndex = -1;

	public MovePartInLayoutsRequest()
	{
		super();
		setMessageName("Move_Part_In_Layouts_Request");
	}

	public void setConfGID(String confGID)
	{
		this.confGID = confGID;
	}

	/**
	 * Setting coordinates twice just replaces them, but once they are set, setDestSubFrameIndex
	 * throws.
	 */
	public void setDestCoordinates(int x, int y)
	{
		if (0 > destSubFrameIndex)
			this.destCoordinates = new int[] {x,y};
		else
			throw new IllegalStateException("Cannot set destination coordinates - destination subframe index is already specified");
	}

	/**
	 * A negative index leaves the destination unset: after setDestSubFrameIndex(-5),
	 * setDestCoordinates still passes its 0 > -5 check.
	 */
	public void setDestSubFrameIndex(int subFrameIndex)
	{
		if (null == destCoordinates)
			this.destSubFrameIndex = subFrameIndex;
		else
			throw new IllegalStateException("Cannot set destination subframe index - destination coordinates are already specified");
	}

	public void setLayoutID(String lid)
	{
		if (null == plid)
			this.lid = lid;
		else
			throw new IllegalStateException("Cannot set conference layout ID - participant layout ID is already specified");
	}

	public void setOriginatorPID(String pid)
	{
		originPID = pid;
	}

	/**
	 * The value is stored as plid and written as the PID inside the Layout node.
	 */
	public void setPersonalLayoutID(String pid)
	{
		if (null == lid)
			plid = pid;
		else
			throw new IllegalStateException("Cannot set participant layout ID - conference layout ID is already specified");
	}

	/**
	 * Each of the three source setters refuses if either of the other two source forms is already
	 * set.
	 */
	public void setSrcCoordinates(int x, int y)
	{
		if (0 > srcSubFrameIndex)
		{
			if (null == srcPID)
				srcCoordinates = new int[] {x,y};
			else
				throw new IllegalStateException("Cannot set source coordinates - source participant ID is already specified");
		}
		else
			throw new IllegalStateException("Cannot set source coordinates - source subframe index is already specified");
	}

	/**
	 * A negative index passed to setSrcSubFrameIndex counts as unset here, so a PID can still be
	 * set afterwards.
	 */
	public void setSrcPID(String pid)
	{
		if (0 > srcSubFrameIndex)
		{
			if (null == srcCoordinates)
				srcPID = pid;
			else
				throw new IllegalStateException("Cannot set source participant ID - source coordinates are already specified");
		}
		else
			throw new IllegalStateException("Cannot set source participant ID - source subframe index is already specified");
	}

	public void setSrcSubFrameIndex(int subFrameIndex)
	{
		if (null == srcPID)
		{
			if (null == srcCoordinates)
				srcSubFrameIndex = subFrameIndex;
			else
				throw new IllegalStateException("Cannot set source subframe index - source coordinates are already specified");
		}
		else
			throw new IllegalStateException("Cannot set source subframe index - source participant ID is already specified");
	}

	/**
	 * Example: confGID "c1", plid "p1", srcSubFrameIndex 2 and destCoordinates (100, 200) give
	 * ConfGID, Layout/PID p1, Source/SbFrIndx 2, and Destination/NormalizedCoordinates with XCoord
	 * 100 and YCoord 200.
	 */
	public byte[] toByteArray()
	{
		if (null == m_Message)
		{
			// The body is built in a local builder and passed on only at the end, so any
			// validation failure throws before anything reaches m_RequestBuilder.
			XmlBuilder xml = new XmlBuilder();
			// Uses the request's line separator so the inserted text matches the surrounding
			// message.
			xml.setLineSeparator(m_sLineSeparator);

			if (null == confGID)
				throw new IllegalStateException("Conference ID must be set before sending the message");

			xml.writeNode("ConfGID", confGID);

			if (null != originPID)
				xml.writeNode("OriginPID", originPID);

			xml.openNode("Layout");
			// Only one of lid and plid can be set through the setters; if neither is set, this
			// throws.
			if (null != lid)
				xml.writeNode("LID", lid);
			else if (null != plid)
				xml.writeNode("PID", plid);
			else
				throw new IllegalStateException("Layout ID must be set before sending the message");
			xml.closeNode("Layout");

			xml.openNode("Source");
			// Whichever single source form was set gets written; if none was set, this throws.
			if (null != srcPID)
				xml.writeNode("PID", srcPID);
			else if (0 <= srcSubFrameIndex)
				xml.writeNode("SbFrIndx", srcSubFrameIndex);
			else if (null != srcCoordinates)
			{
				xml.openNode("NormalizedCoordinates");
				xml.writeNode("XCoord", srcCoordinates[0]);	// X-coordinate
				xml.writeNode("YCoord", srcCoordinates[1]);	// Y-coordinate
				xml.closeNode("NormalizedCoordinates");
			}
			else
				throw new IllegalStateException("One of the source parameters must be set before sending the message");
			xml.closeNode("Source");

			xml.openNode("Destination");
			// The subframe index is checked before the coordinates; the setters allow only one of
			// the two.
			if (0 <= destSubFrameIndex)
				xml.writeNode("SbFrIndx", destSubFrameIndex);
			else if (null != destCoordinates)
			{
				xml.openNode("NormalizedCoordinates");
				xml.writeNode("XCoord", destCoordinates[0]);	// X-coordinate
				xml.writeNode("YCoord", destCoordinates[1]);	// Y-coordinate
				xml.closeNode("NormalizedCoordinates");
			}
			else
				throw new IllegalStateException("One of the destination parameters must be set before sending the message");
			xml.closeNode("Destination");

			m_RequestBuilder.writeXML(xml.toString());
		}

		return super.toByteArray();
	}
}
