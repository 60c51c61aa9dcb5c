/*
 * Parses a layout-change notification into a preset type, a geometry name, an auto-select flag and
 * a list of SubFrame rectangles; the layout ID and conference IDs are handled by the superclasses.
 * The sub-frame nodes arrive flat, so processResponseNode keeps a current SubFrame. Each TopLeftX
 * opens a new one and appends it to the list, and the following TopLeftY, BottomRightX,
 * BottomRightY and ZOrder nodes fill it. Order therefore matters: TopLeftX must come first for
 * every rectangle.
 */
package com.calmelio.ctm.scopia.xmlapi.notifications;

import com.calmelio.ctm.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

public class ConferenceLayoutChangedNotification extends ConferenceLayoutNotification {
	/**
	 * One rectangle of the layout; every coordinate starts at 0 and changes only through the
	 * string setters the enclosing class calls.
	 */
	public static class SubFrame {
		Integer zorder;
		Integer topLeftX;
		Integer topLeftY;
		Integer bottomRightX;
		Integer bottomRightY;
		
		public SubFrame() {
			zorder = 0;
			topLeftX = 0;
			topLeftY = 0;
			bottomRightX = 0;
			bottomRightY = 0;
		}
		
		public Integer getBottomRightX() {
			return bottomRightX;
		}
		
		protected void setBottomRightX(String bottomRightX) {
			this.bottomRightX= getInteger(bottomRightX);
		}
		public Integer getBottomRightY() {
			return bottomRightY;
		}
		protected void setBottomRightY(String bottomRightY) {
			this.bottomRightY = getInteger(bottomRightY);
		}
		
		public Integer getTopLeftX() {
			return topLeftX;
		}
		
		protected void setTopLeftX(String topLeftX) {
			this.topLeftX = getInteger(topLeftX);
		}
		
		public Integer getTopLeftY() {
			return topLeftY;
		}
		
		protected void setTopLeftY(String topLeftY) {
			this.topLeftY = getInteger(topLeftY);
		}
		
		public Integer getZOrder() {
			return zorder;
		}
		
		protected void setZorder(String zorder) {
			this.zorder = getInteger(zorder);
		}
		
		/**
		 * Integer.decode also accepts hex and octal forms, so '0x10' gives 16 and '010' gives 8;
		 * text that does not parse, such as 'abc', gives -1.
		 */
		private Integer getInteger(String value) {
			try {
				return Integer.decode(value);
			} catch (NumberFormatException e ) {
				return -1;
			}			
		}
	}

	public final static String VIDEOGEOMETRYPRESETTYPE = "VideoGeometryPresetType";
	public final static String AUTOSELECTABLE = "AutoSelectable";
	public final static String TOPLEFTX = "TopLeftX";
	public final static String TOPLEFTY = "TopLeftY";
	public final static String BOTTOMRIGHTX = "BottomRightX";
	public final static String BOTTOMRIGHTY = "BottomRightY";
	public final static String ZORDER = "ZOrder";
	public final static String GEOMETRYNAME = "GeometryName";

	private SubFrame currentSubFrame;
	private ArrayList<SubFrame> subFrames;
	private Integer videoGeometryPresetType;
	private String geometryName;
	private boolean autoSelectable;

	public ConferenceLayoutChangedNotification() {
		this.currentSubFrame = null;
		this.subFrames = null;
		// Stays 0 unless a VideoGeometryPresetType node decodes successfully.
		this.videoGeometryPresetType = 0;
		this.geometryName = null;
		this.autoSelectable = false;
		this.subFrames = new ArrayList<SubFrame>();
	}
	
	@Override
	protected void processResponseNode(String name, String value,	LinkedList<String> parents) {
		if (name.equals(VIDEOGEOMETRYPRESETTYPE)) {
			// A value that fails to decode is ignored, and the earlier value stays.
			try {
				this.videoGeometryPresetType = Integer.decode(value);
			} catch (NumberFormatException e ) { }
		} else if(name.equals(AUTOSELECTABLE)) {
			this.autoSelectable = StringUtils.getBooleanFromString(value, false);
		} else if(name.equals(GEOMETRYNAME)) {
			this.geometryName = value;
		} else if(name.equals(TOPLEFTX)) {
			// For nodes TopLeftX 0, TopLeftY 0, BottomRightX 640, BottomRightY 360 and ZOrder 1,
			// one SubFrame is added here and then filled by the branches below.
			this.currentSubFrame = new SubFrame();
			this.subFrames.add(currentSubFrame);			
			this.currentSubFrame.setTopLeftX(value);
		} else if(name.equals(TOPLEFTY) && this.currentSubFrame != null) {
			this.currentSubFrame.setTopLeftY(value);
		} else if(name.equals(BOTTOMRIGHTX) && this.currentSubFrame != null) {
			this.currentSubFrame.setBottomRightX(value);
		} else if(name.equals(BOTTOMRIGHTY) && this.currentSubFrame != null) {
			this.currentSubFrame.setBottomRightY(value);
		} else if(name.equals(ZORDER) && this.currentSubFrame != null) {
			this.currentSubFrame.setZorder(value);
		} else {
			super.processResponseNode(name, value, parents);
		}
	}

	public Boolean isAutoSelectable()
	{
		return this.autoSelectable;
	}

	public String getGeometryName()
	{
		return this.geometryName;
	}

	public Collection<SubFrame> getSubFrames() {
		return this.subFrames;
	}
	
	public Integer getVideoGeometryPresetType() {
		return videoGeometryPresetType;
	}

}
