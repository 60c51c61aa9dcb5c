package com.calmelio.ctm.conference;

/**
 * Holds one layout's geometry choices. "Current geometry" is resolved from an explicit value, then
 * an index, then a single-entry list.
 */
public class Layout implements Cloneable
{
	public enum NoSelfSeeMode{
		ON,
		OFF,
		NONE,
		NA;
	}
	public enum FrameTitleState{
		ON,
		OFF,
		NONE,
		NA;
	}
	
	public enum DynamicMode{
		On,
		Off,
		Custom,
		AllSameSize,
		OneLargeManySmall;
	}
	

	public enum VideoRole{
		None,
		Live,
		Presentation,
		StandartPresentation,
		StandartLive,
		Auxiliary,
		SwAuxiliary,
		LiveLocal,
		ThreeG,
		Custom,
		SwSwitching,
		Personal;
	}

	/**
	 * This enumeration defines the different available video geometries modes
	 */
	public enum AvailableVideoGeometriesMode
	{
		/**
		 * Indicates not using predefined group of layouts.
		 */
		None,
		
		/**
		 * All geometries are available
		 */
		Default,
		
		/**
		 * VC-3 geometries are available
		 */
		VC3,
		
		/**
		 * VC-4 geometries are available
		 */
		VC4,
		
		/**
		 * Telepresence geometries are available
		 */
		TP;
	}
	
	/**
	 * Represents the main video window on an endpoint
	 */
	public static String MAIN_VIDEO_LAYOUT = "3149598993";
	
	/**
	 * Null is accepted by the setter and behaves like Default in both getAvailableVideoGeometries
	 * and isTP.
	 */
	private AvailableVideoGeometriesMode m_AvailableGeometriesMode = AvailableVideoGeometriesMode.Default;
	
	private DynamicMode m_DynamicMode;
	
	private int[] m_Geometries;

	private int m_iCurrentVideoGeometry;
	
	/**
	 * -1 means no index is chosen. Any negative value is treated the same way.
	 */
	private int m_iCurrentGeometryIndex = -1;
	
	private NoSelfSeeMode m_NoSelfSeeMode;
	
	private String m_sLayoutID;
	
	private FrameTitleState m_TitleState;
	
	private VideoRole m_VideoRole;
	
	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Layout clone()
	{
		// This builds a new Layout instead of calling super.clone(), so the result is always
		// exactly a Layout.
		Layout clone = new Layout();
		clone.m_AvailableGeometriesMode = this.m_AvailableGeometriesMode;
		clone.m_DynamicMode = this.m_DynamicMode;
		// The geometry array is copied so the clone and the original do not share it.
		clone.m_Geometries = null != this.m_Geometries ? (int[]) this.m_Geometries.clone() : null;
		clone.m_iCurrentGeometryIndex = this.m_iCurrentGeometryIndex;
		clone.m_iCurrentVideoGeometry = this.m_iCurrentVideoGeometry;
		clone.m_sLayoutID = this.m_sLayoutID;
		clone.m_NoSelfSeeMode = this.m_NoSelfSeeMode;
		clone.m_TitleState = this.m_TitleState;
		clone.m_VideoRole = this.m_VideoRole;
		return clone;
	}

	/**
	 * Gets the array of current available video geometries
	 * @return 	int[]	the array of current available video geometries
	 */
	public int[] getAvailableVideoGeometries()
	{
		AvailableVideoGeometriesMode mode = m_AvailableGeometriesMode;
		if (null != mode)
		{
			// VC3 and VC4 return fixed lists and ignore the stored geometries. Every other mode
			// falls through to the stored array.
			switch (mode)
			{
				case VC3:
					return new int[] { 61, 90 };
				case VC4:
					return new int[] { 82, 120, 160 };
				default:
					break;
			}
		}
		
		return getAllAvailableVideoGeometries();
	}

	/**
	 * Returns the current available video geometry mode.
	 * @return	AvailableVideoGeometriesMode	the current available video geometry mode
	 */
	public AvailableVideoGeometriesMode getAvailableVideoGeometriesMode()
	{
		return m_AvailableGeometriesMode;
	}

	/**
	 * Gets the current video geometry
	 * @return 	int	the current video geometry
	 */
	public int getCurrentVideoGeometry()
	{
		// Precedence: an explicit positive value wins, then a valid index, then a one-entry list,
		// otherwise 0. For example, {4, 9} with no index gives 0, and {4} gives 4.
		if (m_iCurrentVideoGeometry > 0) // user explicitly set the current video geometry
		{
			return m_iCurrentVideoGeometry;
		}
		
		if (null != m_Geometries)
		{
			if ((m_iCurrentGeometryIndex >= 0) && (m_iCurrentGeometryIndex < m_Geometries.length)) // user explicitly set the current video geometry index
			{
				return m_Geometries[m_iCurrentGeometryIndex];
			}
			
			if (m_Geometries.length == 1) // if there is only one geometry value select that value, otherwise return 0 if not explicitly set.
			{
				return m_Geometries[0];
			}
		}
		
		return 0;
	}

	/**
	 * Returns the index of the layout's current geometry value out of all possible geometry values the layout is capable doing
	 * @return	int	the index of the layout's current geometry
	 */
	public int getCurrentVideoGeometryIndex()
	{
		return m_iCurrentGeometryIndex;
	}
	
	/**
	 * Returns the dynamic mode of the layout
	 * @return	DynamicMode	the dynamic mode of the layout
	 */
	public DynamicMode getDynamicMode()
	{
		return null != m_DynamicMode ? m_DynamicMode : DynamicMode.Off;
	}
	
	/**
	 * Returns the mode of the layout's frame title state
	 * @return	FrameTitleState	the mode of the layout's frame title state
	 */
	public FrameTitleState getFrameTitleState()
	{
		return null != m_TitleState ? m_TitleState : FrameTitleState.NONE;
	}
	
	/**
	 * Gets the layout ID
	 * @return 	String	the layout ID
	 */
	public String getID()
	{
		return m_sLayoutID;
	}
	
	public int getMaxAvailableVideoGeometry()
	{
		int[] geometries = getAvailableVideoGeometries();
		// This takes the last entry, which is the maximum only if the array is ascending. VC4
		// gives 160, and an empty array gives 0.
		return geometries.length > 0 ? geometries[geometries.length - 1] : 0;
	}
	
	/**
	 * Returns the no self see mode of the layout
	 * @return	NoSelfSeeMode	the no self see mode of the layout
	 */
	public NoSelfSeeMode getNoSelfSeeMode()
	{
		return null != m_NoSelfSeeMode ? m_NoSelfSeeMode : NoSelfSeeMode.NA;
	}
	
	public boolean isTP()
	{
		AvailableVideoGeometriesMode mode = m_AvailableGeometriesMode;
		if (null != mode)
		{
			switch (mode)
			{
				// VC3, VC4 and TP all count as TP.
				case VC3:
				case VC4:
				case TP:
					return true;
				default:
					break;
			}
		}
		
		return false;
	}
	
	/**
	 * Gets the role of the video in this layout
	 * @return 	VideoRole	the role of the video in this layout
	 */
	public VideoRole getVideoRole()
	{
		return null != m_VideoRole ? m_VideoRole : VideoRole.None;
	}
	
	/**
	 * Sets up a new available video geometries
	 * 
	 * @param geometries
	 */
	public void setAvailableVideoGeometries(int[] geometries)
	{
		// The array is stored by reference, so later changes by the caller are visible here.
		m_Geometries = geometries;
		// An index chosen before any geometries existed is resolved now. For example, index 1
		// followed by {4, 9} sets the current geometry to 9, unless one was set explicitly.
		if ((null != m_Geometries) && (m_iCurrentGeometryIndex >= 0) && (m_iCurrentVideoGeometry == 0) /* user didn't explicitly set the video geometry */ && (m_iCurrentGeometryIndex < m_Geometries.length))
		{
			m_iCurrentVideoGeometry = m_Geometries[m_iCurrentGeometryIndex];
		}
	}
	
	/**
	 * Sets up a new available video geometry mode
	 * @param mode	AvailableVideoGeometriesMode	the new available video geometries mode
	 */
	public void setAvailableVideoGeometriesMode(AvailableVideoGeometriesMode mode)
	{
		m_AvailableGeometriesMode = mode;
	}
	
	/**
	 * Sets up a new current video geometry
	 * @param geometryType	int	a new current video geometry 
	 */
	public void setCurrentVideoGeometry(int geometryType)
	{
		// A value of 0 or less is stored but leaves the index untouched.
		m_iCurrentVideoGeometry = geometryType;
		if (geometryType > 0)
		{
			// The index is reset first, so a value missing from the list leaves the index at -1
			// while keeping the value.
			m_iCurrentGeometryIndex = -1;
			if (null != m_Geometries)
			{
				for (int i = 0; i < m_Geometries.length; i++)
				{
					if (m_Geometries[i] == geometryType)
					{
						m_iCurrentGeometryIndex = i;
						// Only the first match is kept: in {4, 9, 9}, choosing 9 gives index 1.
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Sets the index of the current layout geometry out of all available geometries the layout is capable doing
	 * @param currentGeometryIndex	the index of the current layout geometry
	 */
	public void setCurrentVideoGeometryIndex(int currentGeometryIndex)
	{
		m_iCurrentGeometryIndex = currentGeometryIndex;
		// A negative index clears the selection but leaves the stored geometry value as it was.
		if (currentGeometryIndex >= 0)
		{ // update the current geometry if index value set.
			if ((null != m_Geometries) && (currentGeometryIndex < m_Geometries.length))
			{
				m_iCurrentVideoGeometry = m_Geometries[currentGeometryIndex];
			}
			else
			{
				// An index beyond the list, or given with no list, resets the current geometry to
				// 0.
				m_iCurrentVideoGeometry = 0;
			}
		}
	}
	
	/**
	 * Sets up a new dynamic mode
	 * @param mode
	 */
	public void setDynamicMode(DynamicMode mode)
	{
		m_DynamicMode = mode;
	}
	
	/**
	 * Sets up a new frame title state
	 * @param state	FrameTitleState	new frame title state
	 */
	public void setFrameTitleState(FrameTitleState state)
	{
		m_TitleState = state;
	}
	
	/**
	 * Sets up a new layout ID
	 * @param sID	String	new ID of the layout
	 */
	public void setID(String sID)
	{
		m_sLayoutID = sID;
	}
	
	/**
	 * Sets up a new NoSelfSee mode
	 * @param mode
	 */
	public void setNoSelfSeeMode(NoSelfSeeMode mode)
	{
		m_NoSelfSeeMode = mode;
	}
	
	/**
	 * Sets up a new video role
	 * @param videoRole	VideoRole	new role of the video in this layout
	 */
	public void setVideoRole(VideoRole videoRole)
	{
		m_VideoRole = videoRole;
	}
	
	protected int[] getAllAvailableVideoGeometries()
	{
		int[] geometries = m_Geometries;
		// This returns a copy, or an empty array rather than null, so callers may change the
		// result freely.
		return null != geometries ? (int[]) geometries.clone() : new int[0];
	}
}
