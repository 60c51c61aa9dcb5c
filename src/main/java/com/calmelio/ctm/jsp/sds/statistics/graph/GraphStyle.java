/*
 * Holds the appearance settings for one rendered graph image: sizes, margins, colors, font size,
 * axis title values and drawing flags, with defaults set in the field initializers. Callers change
 * settings one at a time through the setters, or in bulk with loadProperties, which reads named
 * keys from a Properties object and turns color text into Color objects through computeColor and
 * computeColorArray. Array and Dimension values are copied on the way in and out, so editing what
 * is passed or returned does not change the stored settings. setYTitles, and getYTitles once
 * titles are set, hand over the array itself. clone gives a field-by-field copy of the whole
 * style.
 */
package com.calmelio.ctm.jsp.sds.statistics.graph;

import java.awt.Color;
import java.awt.Dimension;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

/**
 * Implements Cloneable so that the clone method below can rely on Object.clone without it
 * throwing.
 */
public class GraphStyle implements Cloneable {
	private int m_iMarginWidth = 3;
	private int m_iPlotLineWidth = 2;
	private int m_iPixelsBetweenYTitleAndGraph = 6;
	private int m_iPixelsBetweenXTitleAndGraph = 6;
	/**
	 * Setters and getters copy this array with Arrays.copyOf, so the array belongs to this style
	 * while the Color objects in it are shared.
	 */
	private Color [] m_PlotColor = {Color.GRAY};
	private Color m_YTitleColor = Color.DARK_GRAY;
	private Color m_XTitleColor = Color.DARK_GRAY;
	private float m_nFontSize = 10;
	private Color m_HashmarkColor = Color.LIGHT_GRAY;
	private Color m_GraphBackgroundColor = Color.WHITE;
	/**
	 * Null by default; loadProperties sets it only when the ImageBackgroundColor key is present.
	 */
	private Color m_ImageBackgroundColor = null;
	private boolean m_bPlotBoxedCorners = false;
	private boolean m_bTitlesBold = false;
	private String m_sLowLeftTitleOverlay = null;
	private String m_sLowRightTitleOverlay = null;
	private Dimension m_ImageSize = new Dimension(500, 90);
	/**
	 * Returned, as a copy, by getYTitles while m_YTitles is still empty.
	 */
	private int[] m_StaticYTitles = new int[0];
	/**
	 * Takes precedence over m_StaticYTitles as soon as it holds at least one value; empty by
	 * default.
	 */
	private int[] m_YTitles = new int[0];
	private int m_iMaxNumYTitles = 6;
	private int m_iMinNumYTitles = 2;
	/**
	 * Millisecond timestamps, turned into text by getXTitlesFormatted using m_XTitlesFormat.
	 */
	private long[] m_XTitles = new long[0];
	/**
	 * A SHORT time format for the default locale; loadProperties can replace it with another time
	 * style through the XTitlesFormat key.
	 */
	private DateFormat m_XTitlesFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
	private int m_iGraphMarginWidth = 4;
	private boolean m_bDrawYAxisHashMarks = true;
	private boolean m_bDrawXAxisHashMarks = true;
	private boolean m_bDrawXTitles = true;
	private int m_iPixelsBetweenXTitles = 10;
	private boolean m_bUseRoundGraphCorners = false;
	private int m_iGraphCornerDiameter = 13;
	private Color m_GraphBorderColor = Color.BLACK;
	private boolean m_bReverseDataOrder = false;
	private boolean m_bImageSlicingEnabled = false;
	private int m_iMaxNumXTitleRows = 3;
	private int m_iGraphHeight = 0;
	private boolean m_bTitledXAxisHashMarksDarkened = false;
	private boolean m_bDrawDataPointDots = false;
	private Color [] m_DotColor = {Color.RED};
	private boolean m_bCacheDisabled = false; // setting this to true will mean
	// that the same image will be
	// generated over and over.
	private int[] m_DummyData;

	public GraphStyle() {
		;
	}

	public int getMarginWidth() {
		return m_iMarginWidth;
	}

	public void setMarginWidth(int marginWidth) {
		this.m_iMarginWidth = marginWidth;
	}

	public int getPlotLineWidth() {
		return m_iPlotLineWidth;
	}

	public void setPlotLineWidth(int plotLineWidth) {
		this.m_iPlotLineWidth = plotLineWidth;
	}

	public int getPixelsBetweenYTitleAndGraph() {
		return m_iPixelsBetweenYTitleAndGraph;
	}

	public void setPixelsBetweenYTitleAndGraph(
		int pixelsBetweenYTitleAndGraph) {
		this.m_iPixelsBetweenYTitleAndGraph = pixelsBetweenYTitleAndGraph;
	}

	public Color [] getPlotColor() {
		return Arrays.copyOf(m_PlotColor, m_PlotColor.length);
	}

	public void setPlotColor(Color [] plotColor) {
		this.m_PlotColor = Arrays.copyOf(plotColor, plotColor.length);
	}

	public Color getYTitleColor() {
		return m_YTitleColor;
	}

	public void setYTitleColor(Color titleColor) {
		this.m_YTitleColor = titleColor;
	}

	public Color getXTitleColor() {
		return m_XTitleColor;
	}

	public void setXTitleColor(Color titleColor) {
		this.m_XTitleColor = titleColor;
	}

	public float getFontSize() {
		return m_nFontSize;
	}

	public void setFontSize(float fontSize) {
		this.m_nFontSize = fontSize;
	}

	public Color getHashmarkColor() {
		return m_HashmarkColor;
	}

	public void setHashmarkColor(Color hashmarkColor) {
		this.m_HashmarkColor = hashmarkColor;
	}

	public Color getGraphBackgroundColor() {
		return m_GraphBackgroundColor;
	}

	public void setGraphBackgroundColor(Color graphBackgroundColor) {
		this.m_GraphBackgroundColor = graphBackgroundColor;
	}

	public Color getImageBackgroundColor() {
		return m_ImageBackgroundColor;
	}

	public void setImageBackgroundColor(Color imageBackgroundColor) {
		this.m_ImageBackgroundColor = imageBackgroundColor;
	}

	public boolean isPlotBoxedCorners() {
		return m_bPlotBoxedCorners;
	}

	public void setPlotBoxedCorners(boolean plotBoxedCorners) {
		this.m_bPlotBoxedCorners = plotBoxedCorners;
	}

	public boolean isTitlesBold() {
		return m_bTitlesBold;
	}

	public void setTitlesBold(boolean boldTitles) {
		this.m_bTitlesBold = boldTitles;
	}

	public String getLowLeftTitleOverlay() {
		return m_sLowLeftTitleOverlay;
	}

	public void setLowLeftTitleOverlay(String lowLeftTitleOverlay) {
		this.m_sLowLeftTitleOverlay = lowLeftTitleOverlay;
	}

	public String getLowRightTitleOverlay() {
		return m_sLowRightTitleOverlay;
	}

	public void setLowRightTitleOverlay(String lowRightTitleOverlay) {
		this.m_sLowRightTitleOverlay = lowRightTitleOverlay;
	}

	public Dimension getImageSize() {
		// Dimension is mutable, so the stored size is cloned on both get and set; resizing a
		// returned Dimension does not change this style.
		return (Dimension) m_ImageSize.clone();
	}

	public void setImageSize(Dimension imageSize) {
		this.m_ImageSize = (Dimension) imageSize.clone();
	}

	public int[] getStaticYTitles() {
		return m_StaticYTitles.clone();
	}

	public void setStaticYTitles(int[] titles) {
		this.m_StaticYTitles = titles.clone();
	}

	protected int[] getYTitles() {
		// Falls back to a copy of the static titles when no computed titles are set; otherwise it
		// returns the stored array itself, so a caller's edits reach this style.
		if (m_YTitles.length == 0)
			return getStaticYTitles();
		else
			return m_YTitles;
	}

	protected void setYTitles(int[] yTitles) {
		// Stores the caller's array without copying, unlike the other array setters, and an empty
		// array makes getYTitles fall back to the static titles again.
		this.m_YTitles = yTitles;
	}

	public int getMaxNumYTitles() {
		return m_iMaxNumYTitles;
	}

	public void setMaxNumYTitles(int maxNumYTitles) {
		this.m_iMaxNumYTitles = maxNumYTitles;
	}

	public int getMinNumYTitles() {
		return m_iMinNumYTitles;
	}

	public void setMinNumYTitles(int minNumYTitles) {
		this.m_iMinNumYTitles = minNumYTitles;
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// Object.clone does not throw this for a class that implements Cloneable, so this
			// branch is not reached while the class keeps that interface.
			return null;
		}

	}

	public void setDummyData(int[] dummyData) {
		this.m_DummyData = dummyData.clone();
	}

	public int[] getDummyData() {
		return m_DummyData.clone();
	}

	public long[] getXTitles() {
		return m_XTitles.clone();
	}

	public void setXTitles(long[] titles) {
		this.m_XTitles = titles.clone();
	}

	public DateFormat getXTitlesFormat() {
		return m_XTitlesFormat;
	}

	public void setXTitlesFormat(DateFormat titlesFormat) {
		this.m_XTitlesFormat = titlesFormat;
	}

	public String[] getXTitlesFormatted() {
		// Each call to getXTitles returns a fresh clone of the same values, so the array sized
		// here matches the number of loop passes below.
		String[] retVal = new String[getXTitles().length];
		DateFormat dateFormat = this.getXTitlesFormat();
		int x = 0;
		for (long l : getXTitles()) {
			// Each value is read as milliseconds since the epoch; with the default SHORT time
			// format a timestamp comes out as hours and minutes in the default locale's pattern.
			retVal[x] = dateFormat.format(new Date(l));
			x++;
		}
		return retVal;
	}

	public int getGraphMarginWidth() {
		return m_iGraphMarginWidth;
	}

	public void setGraphMarginWidth(int garphMarginWidth) {
		this.m_iGraphMarginWidth = garphMarginWidth;
	}

	public int getPixelsBetweenXTitleAndGraph() {
		return m_iPixelsBetweenXTitleAndGraph;
	}

	public void setPixelsBetweenXTitleAndGraph(
		int pixelsBetweenXTitleAndGraph) {
		this.m_iPixelsBetweenXTitleAndGraph = pixelsBetweenXTitleAndGraph;
	}

	public boolean isDrawYAxisHashMarks() {
		return m_bDrawYAxisHashMarks;
	}

	public void setDrawYAxisHashMarks(boolean drawYAxisHashMarks) {
		this.m_bDrawYAxisHashMarks = drawYAxisHashMarks;
	}

	public boolean isDrawXAxisHashMarks() {
		return m_bDrawXAxisHashMarks;
	}

	public void setDrawXAxisHashMarks(boolean drawXAxisHashMarks) {
		this.m_bDrawXAxisHashMarks = drawXAxisHashMarks;
	}

	public boolean isDrawXTitles() {
		return m_bDrawXTitles;
	}

	public void setDrawXTitles(boolean drawXTitles) {
		this.m_bDrawXTitles = drawXTitles;
	}

	public int getPixelsBetweenXTitles() {
		return m_iPixelsBetweenXTitles;
	}

	public void setPixelsBetweenXTitles(int pixelsBetweenXTitles) {
		this.m_iPixelsBetweenXTitles = pixelsBetweenXTitles;
	}

	public void setGraphCornerDiameter(int m_iGraphCornerDiameter) {
		this.m_iGraphCornerDiameter = m_iGraphCornerDiameter;
	}

	public int getGraphCornerDiameter() {
		return m_iGraphCornerDiameter;
	}

	public Color getGraphBorderColor() {
		return m_GraphBorderColor;
	}

	public void setGraphBorderColor(Color graphBorderColor) {
		this.m_GraphBorderColor = graphBorderColor;
	}

	public boolean isReverseDataOrder() {
		return m_bReverseDataOrder;
	}

	public void setReverseDataOrder(boolean reverseDataOrder) {
		this.m_bReverseDataOrder = reverseDataOrder;
	}

	public void setUseRoundGraphCorners(boolean m_bUseRoundGraphCorners) {
		this.m_bUseRoundGraphCorners = m_bUseRoundGraphCorners;
	}

	public boolean isUseRoundGraphCorners() {
		return m_bUseRoundGraphCorners;
	}

	public void setImageSlicingEnabled(boolean enabled) {
		m_bImageSlicingEnabled = enabled;
	}

	public boolean isImageSlicingEnabled() {
		return m_bImageSlicingEnabled;
	}

	public int getMaxNumXTitleRows() {
		return m_iMaxNumXTitleRows;
	}

	public void setMaxNumXTitleRows(int maxNumXTitleRows) {
		this.m_iMaxNumXTitleRows = maxNumXTitleRows;
	}

	public void setGraphHeight(int iGraphHeight) {
		this.m_iGraphHeight = iGraphHeight;
	}

	public int getGraphHeight() {
		return m_iGraphHeight;
	}

	public boolean isTitledXAxisHashMarksDarkened() {
		return m_bTitledXAxisHashMarksDarkened;
	}

	public void setTitledXAxisHashMarksDarkened(boolean darkenTitledXAxisHashMarks) {
		this.m_bTitledXAxisHashMarksDarkened = darkenTitledXAxisHashMarks;
	}

	public boolean isDrawDataPointDots() {
		return m_bDrawDataPointDots;
	}

	public void setDrawDataPointDots(boolean drawDataPointDots) {
		this.m_bDrawDataPointDots = drawDataPointDots;
	}

	public Color [] getDotColor() {
		return Arrays.copyOf(m_DotColor, m_DotColor.length);
	}

	public void setDotColor(Color [] dotColor) {
		this.m_DotColor = Arrays.copyOf(dotColor, dotColor.length);
	}

	/**
	 * Disables (when true) or enables (when false) cache.
	 * 
	 * @param cacheDisabled
	 *            set to true to disable cache (the same image will be generated
	 *            over and over)
	 */
	public void setCacheDisabled(boolean cacheDisabled) {
		m_bCacheDisabled = cacheDisabled;
	}

	public boolean isCacheDisabled() {
		return m_bCacheDisabled;
	}

	/**
	 * Load style settings from properties.
	 */
	public void loadProperties(Properties props) {
		// Each key is handled in its own try block, so a value that fails to parse is dropped
		// silently and leaves its setting unchanged while the remaining keys still load; absent
		// keys also leave their settings untouched.
		try {
			if (props.containsKey("MarginWidth"))
				this
					.setMarginWidth(Integer
						.parseInt(props.getProperty("MarginWidth")));
		} catch (Exception e) {
		}
		try {
			if (props.containsKey("PlotLineWidth"))
				this.setPlotLineWidth(
					Integer.parseInt(props.getProperty("PlotLineWidth")));
		} catch (Exception e) {
		}
		try {
			if (props.containsKey("PixelsBetweenYTitleAndGraph"))
				this.setPixelsBetweenYTitleAndGraph(
					Integer.parseInt(props.getProperty(
						"PixelsBetweenYTitleAndGraph")));
		} catch (Exception e) {
		}
		try {
			if (props.containsKey("PixelsBetweenXTitleAndGraph"))
				this.setPixelsBetweenXTitleAndGraph(
					Integer.parseInt(props.getProperty(
						"PixelsBetweenXTitleAndGraph")));
		} catch (Exception e) {
		}
		try {
			// A comma-separated list of colors; if any entry fails to parse, computeColorArray
			// throws and the plot colors already set are kept.
			if (props.containsKey("PlotColor")) {
				String sPropFileValue = props.getProperty("PlotColor");
				Color[] aPlotColors = computeColorArray(sPropFileValue);
				if (null != aPlotColors) {
					this.setPlotColor(aPlotColors);
				}
			}
		} catch (Exception e) {
		}
		try {
			if (props.containsKey("YTitleColor"))
				this.setYTitleColor(computeColor(props.getProperty("YTitleColor")));
		} catch (Exception e) {
		}
		try {
			if (props.containsKey("XTitleColor"))
				this.setXTitleColor(computeColor(props.getProperty("XTitleColor")));
		} catch (Exception e) {
		}
		try {
			// The font size is a float but is parsed with Integer.parseInt, so "10" loads while
			// "10.5" throws, is ignored and the old size stays.
			if (props.containsKey("FontSize"))
				this
					.setFontSize(Integer.parseInt(props.getProperty("FontSize")));
		} catch (Exception e) {
		}
		try {
			if (props.containsKey("GraphBackgroundColor"))
				this
					.setGraphBackgroundColor(computeColor(props
						.getProperty("GraphBackgroundColor")));
		} catch (Exception e) {
		}
		try {
			if (props.containsKey("GraphBorderColor"))
				this
					.setGraphBorderColor(computeColor(props
						.getProperty("GraphBorderColor")));
		} catch (Exception e) {
		}
		try {
			if (props.containsKey("ImageBackgroundColor"))
				this
					.setImageBackgroundColor(computeColor(props
						.getProperty("ImageBackgroundColor")));
		} catch (Exception e) {
		}
		try {
			// For this and the other boolean keys, only the text "true" in any letter case gives
			// true; any other text, such as "yes" or "1", sets the flag to false.
			if (props.containsKey("TitlesBold"))
				this
					.setTitlesBold(props
						.getProperty("TitlesBold")
						.equalsIgnoreCase("true"));
		} catch (Exception e) {
		}
		try {
			if (props.containsKey("LowLeftTitleOverlay"))
				this
					.setLowLeftTitleOverlay(props.getProperty("LowLeftTitleOverlay"));
		} catch (Exception e) {
		}
		try {
			if (props.containsKey("LowRightTitleOverlay"))
				this.setLowRightTitleOverlay(props
					.getProperty("LowRightTitleOverlay"));
		} catch (Exception e) {
		}
		try {
			// Width and height are applied together; if either key is missing or either value
			// fails to parse, the image size stays as it was.
			if (props.containsKey("ImageWidth")
				&& props.containsKey("ImageHeight"))
				this.setImageSize(new Dimension(Integer.parseInt(props
					.getProperty("ImageWidth")), Integer.parseInt(props
					.getProperty("ImageHeight"))));
		} catch (Exception e) {
		}
		try {
			if (props.containsKey("StaticYTitles")) {
				// Entries are split on commas but not trimmed, so "0,50,100" loads three titles
				// while "0, 50" fails on " 50" and the whole list is ignored.
				String[] sInts = props
					.getProperty("StaticYTitles").split(",");
				int[] aStaticYTitles = new int[sInts.length];
				for (int i = 0; i < sInts.length; i++)
					aStaticYTitles[i] = Integer.parseInt(sInts[i]);
				this.setStaticYTitles(aStaticYTitles);
			}
		} catch (Exception e) {
		}
		try {
			if (props.containsKey("MaxNumYTitles"))
				this
					.setMaxNumYTitles(Integer.parseInt(props
						.getProperty("MaxNumYTitles")));
		} catch (Exception e) {
		}
		try {
			if (props.containsKey("MinNumYTitles"))
				this
					.setMinNumYTitles(Integer.parseInt(props
						.getProperty("MinNumYTitles")));
		} catch (Exception e) {
		}
		try {
			if (props.containsKey("GraphMarginWidth"))
				this
					.setGraphMarginWidth(Integer.parseInt(props
						.getProperty("GraphMarginWidth")));
		} catch (Exception e) {
		}
		try {
			if (props.containsKey("PlotBoxedCorners"))
				this
					.setPlotBoxedCorners(props
						.getProperty("PlotBoxedCorners")
						.equalsIgnoreCase("true"));
		} catch (Exception e) {
		}
		try {
			if (props.containsKey("DrawYAxisHashMarks"))
				this
					.setDrawYAxisHashMarks(props
						.getProperty("DrawYAxisHashMarks")
						.equalsIgnoreCase("true"));
		} catch (Exception e) {
		}
		try {
			if (props.containsKey("DrawXAxisHashMarks"))
				this
					.setDrawXAxisHashMarks(props
						.getProperty("DrawXAxisHashMarks")
						.equalsIgnoreCase("true"));
		} catch (Exception e) {
		}
		try {
			if (props.containsKey("DrawXTitles"))
				this
					.setDrawXTitles(props
						.getProperty("DrawXTitles")
						.equalsIgnoreCase("true"));
		} catch (Exception e) {
		}
		try {
			if (props.containsKey("PixelsBetweenXTitles"))
				this
					.setPixelsBetweenXTitles(Integer.parseInt(props
						.getProperty("PixelsBetweenXTitles")));
		} catch (Exception e) {
		}
		try {
			// The number is passed as a DateFormat style constant to getTimeInstance (FULL 0, LONG
			// 1, MEDIUM 2, SHORT 3); any other number makes getTimeInstance throw
			// IllegalArgumentException, which is swallowed here.
			if (props.containsKey("XTitlesFormat"))
				this
					.setXTitlesFormat(DateFormat.getTimeInstance(Integer
						.parseInt(props.getProperty("XTitlesFormat"))));
		} catch (Exception e) {
		}
		try {
			if (props.containsKey("GraphCornerDiameter"))
				this
					.setGraphCornerDiameter(Integer.parseInt(props
						.getProperty("GraphCornerDiameter")));
		} catch (Exception e) {
		}
		try {
			if (props.containsKey("ReverseDataOrder"))
				this
					.setReverseDataOrder(props
						.getProperty("ReverseDataOrder")
						.equalsIgnoreCase("true"));
		} catch (Exception e) {
		}
		try {
			if (props.containsKey("UseRoundGraphCorners"))
				this
					.setUseRoundGraphCorners(props.getProperty(
						"UseRoundGraphCorners").equalsIgnoreCase("true"));
		} catch (Exception e) {
		}
		try {
			if (props.containsKey("MaxNumXTitleRows"))
				this
					.setMaxNumXTitleRows(Integer.parseInt(props
						.getProperty("MaxNumXTitleRows")));
		} catch (Exception e) {
		}
		try {
			if (props.containsKey("GraphHeight"))
				this
					.setGraphHeight(Integer.parseInt(props
						.getProperty("GraphHeight")));
		} catch (Exception e) {
		}
		try {
			if (props.containsKey("TitledXAxisHashMarksDarkened"))
				this
					.setTitledXAxisHashMarksDarkened(props.getProperty(
						"TitledXAxisHashMarksDarkened").equalsIgnoreCase(
						"true"));
		} catch (Exception e) {
		}
		try {
			if (props.containsKey("DrawDataPointDots"))
				this
					.setDrawDataPointDots(props
						.getProperty("DrawDataPointDots")
						.equalsIgnoreCase("true"));
		} catch (Exception e) {
		}
		try {
			// Parsed the same way as PlotColor; one bad entry keeps the previous dot colors.
			if (props.containsKey("DotColor")) {
				String sFromPropFile = props
					.getProperty("DotColor");
				Color[] aDotColors = computeColorArray(sFromPropFile);
				if (null != aDotColors) {
					this.setDotColor(aDotColors);
				}
			}
		} catch (Exception e) {
		}
		try {
			// Read like the other boolean keys, so only "true" in any case disables the cache.
			if (props.containsKey("CacheDisabled"))
				this
					.setCacheDisabled(props
						.getProperty("CacheDisabled")
						.equalsIgnoreCase("true"));
		} catch (Exception e) {
		}
	}

	/**
	 * Returns null only for null input. "transparent" in any case, or empty text, gives a fully
	 * transparent black. Otherwise every '#' is removed, surrounding spaces are trimmed and the
	 * rest is read as hexadecimal RGB; for example, "#FF8000" becomes 0xFF8000, which is red 255,
	 * green 128, blue 0. The one-int Color constructor ignores the alpha bits, so the result is
	 * opaque.
	 */
	private Color computeColor(String sPropertyFileValue) throws NumberFormatException {
		Color computedColor = null;
		if (null != sPropertyFileValue) {
			if (sPropertyFileValue.equalsIgnoreCase("transparent") || sPropertyFileValue.length() == 0) {
				computedColor = new Color(0, 0, 0, 0);
			} else {
				// Text that is not hexadecimal throws NumberFormatException, and so do eight-digit
				// values above 7FFFFFFF, such as "FF000000", because they overflow int.
				computedColor = new Color(Integer.parseInt(sPropertyFileValue.replaceAll("#", "").trim(), 16));
			}
		}
		return computedColor;
	}

	private Color[] computeColorArray(String sPropertyFileValue) throws NumberFormatException {
		// String.split drops trailing empty strings, so "FF0000," yields one entry, while an empty
		// entry in the middle, as in "FF0000,,00FF00", becomes a transparent color.
		String[] aPropFileValues = sPropertyFileValue.split(",");

		// so, we determine the max length of the array and use that to create a
		// temp array,
		// but then only return a perfectly fit array of the correct size

		Color[] aTempColors = new Color[aPropFileValues.length];
		// Counts the slots filled so far; computeColor returns null only for null input, which a
		// split token never is, so every token fills a slot.
		int i = 0;
		for (String color : aPropFileValues) {
			Color c = computeColor(color);
			if (null != c) {
				aTempColors[i] = c;
				i++;
			}
		}
		if (i == aTempColors.length - 1) {
			return aTempColors;
		} else {
			// Copies the first i colors into an array of exactly that length, so the result holds
			// no trailing null slots.
			Color[] aReturnVal = new Color[i];
			System.arraycopy(aTempColors, 0, aReturnVal, 0, i);
			return aReturnVal;
		}
	}
}
