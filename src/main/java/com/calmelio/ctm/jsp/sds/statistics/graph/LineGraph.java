package com.calmelio.ctm.jsp.sds.statistics.graph;

import com.calmelio.ctm.jsp.sds.statistics.IStatisticDataPoint;
import com.calmelio.ctm.meetings.sds.CallControlMgr;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

public class LineGraph {

	private volatile ArrayList<IStatisticDataPoint> m_GraphData = null;

	private GraphStyle m_style;

	protected final static Logger LOGGER = Logger.getLogger(CallControlMgr.class.getPackage().getName());

	private byte[] m_SliceFill;
	private byte[] m_SliceRightEnd;
	private byte[] m_SliceMain;

	/**
	 * Instantiates a new line graph.
	 *
	 * @param data
	 *            the data
	 * @param graphStyle
	 *            the graph style
	 */
	public LineGraph(Collection<IStatisticDataPoint> data, GraphStyle graphStyle) {
		m_style = graphStyle;
		// Copied so that the in-place reversal in buildImage() never reorders the caller's
		// collection.
		m_GraphData = new ArrayList<IStatisticDataPoint> (data);
	}

	/**
	 * Gets the sliced image.
	 *
	 * @return the sliced image
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public byte[][] getSlicedImage() throws IOException {
		// buildImage() must run before the slice fields are read, because it is the only place
		// they are filled. Entry 0 is the full PNG, then main, fill and right end. Entries 1 to 3
		// stay null when slicing is off.
		byte[][] returnVal = new byte[4][];
		returnVal[0] = buildImage();
		returnVal[1] = m_SliceMain;
		returnVal[2] = m_SliceFill;
		returnVal[3] = m_SliceRightEnd;

		return returnVal;
	}

	/**
	 * Builds the image.
	 *
	 * @return the byte[]
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public byte[] buildImage() throws IOException {
		return buildImage(new ArrayList<IStatisticDataPoint>(m_GraphData), m_style);
	}

	/**
	 * Builds the image.
	 *
	 * @param dataPoints
	 *            the data points
	 * @param style
	 *            the style
	 * @return the byte[]
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public byte[] buildImage(Collection<IStatisticDataPoint> dataPoints, GraphStyle style) throws IOException {

		// deal with x offset for y titles.
		int iXOffset = 0;
		int iYOffset = 0;
		int iGraphWidth = 0;
		int iGraphHeight = 0;
		// One data point becomes one x position, and each index into getData() becomes one plotted
		// series. iNumPointsPerSet is the longest data array.
		int iNumDataSets = dataPoints.size();
		int iNumPointsPerSet = 0;

		for (IStatisticDataPoint dp : dataPoints) {
			iNumPointsPerSet = Math.max(iNumPointsPerSet, dp.getData().length);
		}

		// Reverses dataPoints in place, so the collection must support clear() and add(). Later x
		// titles and plot order follow the reversed order.
		if (style.isReverseDataOrder()) {
			IStatisticDataPoint[] tempData = new IStatisticDataPoint[iNumDataSets];
			tempData = dataPoints.toArray(tempData);
			dataPoints.clear();
			for (int x = (tempData.length - 1); x >= 0; x--) {
				dataPoints.add(tempData[x]);
			}
		}

		// If we don't have any y-titles set, we need to compute them.
		if ((null == style.getStaticYTitles()) || style.getStaticYTitles().length == 0) {

			// get maximum of all Y values
			int max = 1;
			// max starts at 1, so empty or all-zero or all -1 data still gives a nonzero scale.
			for (IStatisticDataPoint dataPoint : dataPoints) {
				short[] data = dataPoint.getData();
				for (short dv : data) {
					max = Math.max(max, dv);
				}
			}

			// we want to list an even number of y-titles, from 0 - max... so we
			// try a couple of options just to see what works.
			int numTitles = 0;

			// Picks the largest title count in (min, max] that divides max, raising max until one
			// does. For example, max 7 with limits 2..5 has no divisor, so max becomes 8 and 4
			// titles give 0,2,4,6,8. getMaxNumYTitles() must exceed getMinNumYTitles(), or the
			// for-loop never runs and this loop never ends.
			while (numTitles == 0) {
				for (int i = style.getMaxNumYTitles(); i > style.getMinNumYTitles(); i--) {
					if ((max % i) == 0) {
						numTitles = i;
						break;
					}
				}
				if (0 == numTitles) {
					max++;
				}
			}

			// now we generate y-titles for each valid line.
			int[] titles = new int[numTitles + 1];
			titles[0] = 0;

			for (int i = 1; i <= numTitles; i++) {
				titles[i] = i * (max / numTitles);
			}

			// Must come before any graphToPixelY call, which reads getYTitles() to find the scale
			// top.
			style.setYTitles(titles);

		} else {
			// need to load up this array.
			style.setYTitles(style.getStaticYTitles());
		}

		// create image.
		final BufferedImage graph = new BufferedImage(style.getImageSize().width, style.getImageSize().height,
			BufferedImage.TYPE_INT_ARGB);
		graph.createGraphics();

		Graphics2D g = (Graphics2D) graph.getGraphics();
		if (style.isTitlesBold()) {
			g.setFont(g.getFont().deriveFont(Font.BOLD, style.getFontSize()));
		} else {
			g.setFont(g.getFont().deriveFont(style.getFontSize()));
		}

		final int maxYTitleWidth;
		{
			int i = 0;
			for (int z = (style.getYTitles().length - 1); z >= 0; z--) {
				String title = Integer.toString(style.getYTitles()[z]);
				Rectangle2D rt = g.getFont().getStringBounds(title, g.getFontRenderContext());

				i = Math.max(i, (int) rt.getWidth());
			}
			maxYTitleWidth = i;
		}

		// The widest y label sets how far the box is pushed right.
		iXOffset = maxYTitleWidth + style.getPixelsBetweenYTitleAndGraph();
		iGraphWidth = style.getImageSize().width - iXOffset - (style.getMarginWidth() * 2);

		// calculate the size of each x title; we also need the max height.
		HashMap<String, Rectangle2D> titleDisplaySizes = new HashMap<String, Rectangle2D>();

		// Starts at 1 so the division into rows below never divides by zero.
		int maxXTitleHeight = 1;

		if (style.isDrawXTitles()) {
			long[] xTitlesInMs = new long[iNumDataSets];
			int dpCount = 0;
			for (IStatisticDataPoint dataPoint : dataPoints) {
				xTitlesInMs[dpCount++] = dataPoint.getTimestamp();
			}
			style.setXTitles(xTitlesInMs);

			for (String xTitle : style.getXTitlesFormatted()) {
				Rectangle2D titleRect = g.getFont().getStringBounds(xTitle, g.getFontRenderContext());
				titleDisplaySizes.put(xTitle, titleRect);
				maxXTitleHeight = Math.max(maxXTitleHeight, (int) titleRect.getHeight());
			}
		}

		String[] xTitles;
		int iNumXTitleRows = 0;
		int numTitleRows;
		boolean aDisplayXTitle[] = new boolean[iNumDataSets];

		if (style.isDrawXTitles()) {
			/*
			 * for a particular row...
			 * Y renderheight + 'rowHeight' * 'row' < maxYTitleHeight
			 *
			 * for all 1..max(rows), compute for a given 'rendermod'. if a
			 * particular sum(width/rendermod) < 1/rows*iwidth.. then break;
			 * done.
			 *
			 * else
			 * render mod ++;
			 * reiterate.
			 */
			int iXTitleDivisor = 1;
			int ttlXTitleWidth = 0;
			int iMaxWidth = 0;
			int ttlSpaceBetweenXTitles = 0;

			if (style.getGraphHeight() != 0) {
				// compute the number of rows we have available to us.
				int iSpaceForXTitles = style.getImageSize().height
					- ((style.getMarginWidth() * 2) + style.getGraphHeight());
				int iNumPossibleRows = iSpaceForXTitles / maxXTitleHeight;
				iNumPossibleRows = Math.min(iNumPossibleRows, style.getMaxNumXTitleRows());

				/*
				 * find the divisor that will get us the longest width.
				 * add one to the number of titles, then
				 * we add the max width of a title, multiply by number of titles,
				 * divide by number of rows...
				 * that's the max average number of pixels per row, which is also the width
				 * of the graph.
				 */

				iGraphHeight = style.getGraphHeight();
				// Shows every iXTitleDivisor-th title and looks for the fewest rows whose average
				// width fits. For example, 10 titles of 40 px with 10 px spacing need 500 px;
				// against 300 px, one row fails and two rows (250) fit. If no divisor up to
				// iNumDataSets fits, iNumXTitleRows stays 0.
				while ((iNumXTitleRows == 0) && (iXTitleDivisor <= iNumDataSets)) {
					// blindly add the width of the x title.
					ttlXTitleWidth = 0;
					int counter = 0;
					int numDisplayedTitles = 0;
					// counter indexes aDisplayXTitle, so getXTitlesFormatted() must return no more
					// than iNumDataSets entries.
					for (String xt : style.getXTitlesFormatted()) {
						aDisplayXTitle[counter] = (counter % iXTitleDivisor) == 0;
						// increment display width if we are displaying this one
						// (mod condition).
						if (aDisplayXTitle[counter]) {
							ttlXTitleWidth += (int) titleDisplaySizes.get(xt).getWidth();
							numDisplayedTitles++;
						}
						counter++;
					}
					ttlSpaceBetweenXTitles = style.getPixelsBetweenXTitles() * numDisplayedTitles;
					iMaxWidth = iGraphWidth - style.getMarginWidth();

					// the next line assumes we have the same space between each
					// X title row.
					// try numRows = 1 first, then numRows = 2, and so on.

					numTitleRows = 1;
					while (numTitleRows <= iNumPossibleRows) {
						if (((ttlXTitleWidth + ttlSpaceBetweenXTitles) / numTitleRows) < iMaxWidth) {
							iYOffset += maxXTitleHeight * numTitleRows;
							iNumXTitleRows = numTitleRows;
							break;
						}
						numTitleRows++;
					}

					// if that condition wasn't met, we need to up the divisor
					// and try again.
					if (0 == iNumXTitleRows) {
						iXTitleDivisor++;
					}
				}
			} else { // graph size is not static; it is computed from the x title rows.

				while ((iNumXTitleRows == 0) && (iXTitleDivisor <= iNumDataSets)) {
					// blindly add the width of the x title.
					ttlXTitleWidth = 0;
					int iMaxXTitleHeight = 0;
					int counter = 0;
					int numDisplayedTitles = 0;
					for (String xt : style.getXTitlesFormatted()) {
						aDisplayXTitle[counter] = (counter % iXTitleDivisor) == 0;
						// increment display width if we are displaying this one
						// (mod condition).
						if (aDisplayXTitle[counter]) {
							iMaxXTitleHeight = Math.max(iMaxXTitleHeight, (int) titleDisplaySizes.get(xt).getHeight());
							ttlXTitleWidth += (int) titleDisplaySizes.get(xt).getWidth();
							numDisplayedTitles++;
						}
						counter++;
					}
					ttlSpaceBetweenXTitles = style.getPixelsBetweenXTitles() * numDisplayedTitles;
					iMaxWidth = iGraphWidth - style.getMarginWidth();

					// the next line assumes we have the same space between each
					// X title row.
					// try numRows = 1 first, then numRows = 2, and so on.

					numTitleRows = 1;
					while (numTitleRows <= style.getMaxNumXTitleRows()) {
						if (((ttlXTitleWidth + ttlSpaceBetweenXTitles) / numTitleRows) < iMaxWidth) {
							iYOffset += (iMaxXTitleHeight * numTitleRows);
							iNumXTitleRows = numTitleRows;
							break;
						}
						numTitleRows++;
					}

					// if that condition wasn't met, we need to up the divisor
					// and try again.
					if (0 == iNumXTitleRows) {
						iXTitleDivisor++;
					} else { // we successfully found our graph size. compute
								// it.
						iGraphHeight = style.getImageSize().height - iYOffset - (style.getMarginWidth() * 2);
					}
				}
			}
		} else {
			iGraphHeight = (style.getGraphHeight() != 0) ? style.getGraphHeight()
				: style.getImageSize().height - (style.getMarginWidth() * 2);
		}

		if (null != style.getImageBackgroundColor()) {
			g.setColor(style.getImageBackgroundColor());
			g.fillRect(0, 0, style.getImageSize().width, style.getImageSize().height);
		}

		final int iGraphLeftBound = (iXOffset + style.getMarginWidth());

		// Color the graph background with the specified color
		if ((null != style.getGraphBackgroundColor())
			&& !(style.getGraphBackgroundColor().equals(style.getImageBackgroundColor()))) {
			g.setStroke(new BasicStroke(1)); // make sure that we can actually draw a border
			g.setColor(style.getGraphBackgroundColor());

			if (style.isUseRoundGraphCorners()) {
				g.fillRoundRect(iGraphLeftBound, style.getMarginWidth(), iGraphWidth, iGraphHeight, 13, 13);
			} else {
				g.fillRect(iGraphLeftBound, style.getMarginWidth(), iGraphWidth, iGraphHeight);
			}
		}

		// draw in some hashmarks for y titles for easier reading.
		final int[] yTitles = style.getYTitles();
		xTitles = style.getXTitlesFormatted();

		// get a dashed line ready to draw up the horizontal line for the y
		// titles, if so necessary.
		g.setStroke(new BasicStroke(1) {
			@Override
			public float[] getDashArray() {
				float[] retVal = {1, 3};

				return retVal;
			}
		});

		if (style.isTitlesBold()) {
			g.setFont(g.getFont().deriveFont(Font.BOLD, style.getFontSize()));
		} else {
			g.setFont(g.getFont().deriveFont(style.getFontSize()));
		}
		for (int z = (yTitles.length - 1); z >= 0; z--) {
			int pixelY = graphToPixelY(yTitles[z], style, iGraphHeight);

			// draw the line first
			if (style.isDrawYAxisHashMarks()) {
				g.setColor(style.getHashmarkColor());
				g.drawLine(iGraphLeftBound, pixelY, iGraphLeftBound + iGraphWidth, pixelY);
			}
			// the zero title is skipped when there are more y-titles than the
			// maximum number of y-titles.
			if ((yTitles[z] != 0) || (yTitles.length <= style.getMaxNumYTitles())) {
				// we must draw the number
				g.setColor(style.getYTitleColor());
				String title = Integer.toString(yTitles[z]);
				Rectangle2D rt = g.getFont().getStringBounds(title, g.getFontRenderContext());

				// need to center and draw before the Y axis line
				g.drawString(title, iGraphLeftBound
					- ((int) rt.getWidth() + style.getPixelsBetweenYTitleAndGraph()), (int) (pixelY
					+ (int) (rt.getHeight() * 0.5) - 1));
			}
		}

		// draw the border around the entire box.
		g.setStroke(new BasicStroke(1));
		g.setColor(style.getGraphBorderColor());

		if (style.isUseRoundGraphCorners()) {
			g.drawRoundRect(iGraphLeftBound, style.getMarginWidth(), iGraphWidth, iGraphHeight, 13, 13);
		} else {
			g.drawRect(iGraphLeftBound, style.getMarginWidth(), iGraphWidth, iGraphHeight);
		}

		final ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		int widthOfEndSlice = 0;

		// cut the fill and right-end slices before the titles and plot lines are drawn.
		if (style.isImageSlicingEnabled()) {

			// The fill and end slices are cut from the bare frame and encoded at once. A subimage
			// shares the parent's raster, so encoding later would capture the titles and plot
			// lines.
			final int rightEndOfGraphPos = graph.getWidth() - style.getMarginWidth();
			// For example, margin 10 and corner diameter 13 give 10 + 6 + 1 = 17 px. The 5 px fill
			// strip sits left of the rounded corner.
			widthOfEndSlice = style.getMarginWidth() + (style.getGraphCornerDiameter() / 2) + 1;

			BufferedImage fill_slice = graph.getSubimage(rightEndOfGraphPos - (style.getGraphCornerDiameter() + 2), 0,
				5, graph.getHeight());
			BufferedImage end_slice = graph.getSubimage(graph.getWidth() - widthOfEndSlice, 0, widthOfEndSlice, graph
				.getHeight());

			ImageIO.write(fill_slice, "png", outStream);
			m_SliceFill = outStream.toByteArray();

			// Without the reset, the second PNG would be appended to the first one's bytes.
			outStream.reset();

			ImageIO.write(end_slice, "png", outStream);
			m_SliceRightEnd = outStream.toByteArray();
		}

		// draw the x hashmarks and the x titles.
		int iCurTitleRow = 0; // this variable is used by all the x titles.
		for (int xTitleCount = 0; xTitleCount < iNumDataSets; xTitleCount++) {
			int pixelX = graphToPixelX(xTitleCount, iNumDataSets, style, iGraphWidth, iXOffset);

			// draw in hashmarks first.
			if (style.isDrawXAxisHashMarks()) {
				// if we will be displaying a title here, make sure we darken
				// the hash mark.
				g.setColor(aDisplayXTitle[xTitleCount] ? style.getHashmarkColor().darker() : style.getHashmarkColor());
				g.drawLine(pixelX, style.getMarginWidth(), pixelX, style.getMarginWidth() + iGraphHeight);
			} // end draw x hashmark.

			// next, draw x titles if we are displaying it.
			if (style.isDrawXTitles() && aDisplayXTitle[xTitleCount]) {
				g.setColor(style.getXTitleColor());
				String title = xTitles[xTitleCount];
				Rectangle2D rt = g.getFont().getStringBounds(title, g.getFontRenderContext());

				// convert graph units to img pixel units. we will be centering
				// this
				// item, too.
				int xPosition = pixelX - (int) rt.getCenterX();

				// keep the title inside the image margins.
				while (xPosition < style.getMarginWidth()) {
					xPosition++;
				}

				if (rt.getWidth() < (style.getImageSize().width - style.getGraphMarginWidth())) {
					while ((xPosition + (int) rt.getWidth()) > (style.getImageSize().width - style
						.getGraphMarginWidth())) {
						xPosition--;
					}
				}

				// word wrap adjustments, height adjustments.
				final int yPosition = (int) ((iGraphHeight + style.getMarginWidth())
					+ style.getPixelsBetweenXTitleAndGraph() + (rt.getHeight() / 2.0) + (iCurTitleRow * rt.getHeight()));

				g.drawString(title, xPosition, yPosition);

				// modulus-precise counter.
				iCurTitleRow = (((iCurTitleRow) >= (iNumXTitleRows - 1)) ? 0 : iCurTitleRow + 1);
			} // end draw x title

		} // end for x title.

		final ArrayList<Integer> xPoints = new ArrayList<Integer>();
		final ArrayList<Integer> yPoints = new ArrayList<Integer>();

		final Color[] aPlotColors = style.getPlotColor();
		final Color[] aDotColors = style.getDotColor();

		for (int iDataSetIndex = 0; iDataSetIndex < iNumPointsPerSet; iDataSetIndex++) {
			// gather this series' value from each data point; values of -1
			// are not plotted.
			short[] aData = new short[iNumDataSets];
			int iDpCount = 0;

			for (IStatisticDataPoint dataPoint : dataPoints) {
				if (iDataSetIndex < dataPoint.getData().length) {
					aData[iDpCount] = dataPoint.getData()[iDataSetIndex];
				} else {
					aData[iDpCount] = -1;
				}
				iDpCount++;
			}

			for (int i = 0; i < aData.length; i++) {
				if (aData[i] != -1) {
					int y = graphToPixelY(aData[i], style, iGraphHeight);

					int x = graphToPixelX(i, aData.length, style, iGraphWidth, iXOffset);
					// Make sure the first data point is drawn after the Y Axis
					// line so that the line isn't covered by the first dot, etc
					if (i == 0) {
						// Half the line width inward keeps the first segment off the y axis.
						x += (style.getPlotLineWidth() / 2);
					}

					xPoints.add(x);
					yPoints.add(y);

					// Adds a horizontal step to the next slot. In boxed mode graphToPixelX divides
					// by n, so the last step reaches the right edge.
					if (style.isPlotBoxedCorners()) { // draw a line to the right so we don't get a sloping line
														// between slices.

						xPoints.add(graphToPixelX(i + 1, aData.length, style, iGraphWidth, iXOffset));
						yPoints.add(graphToPixelY(aData[i], style, iGraphHeight));
					}
				}
			}

			if (xPoints.size() != 0) {
				// Make sure the last line is drawn before the X Axis so that
				// the X Axis line doesn't fall outside the graph
				Integer lastX = (Integer) xPoints.get(xPoints.size() - 1);
				// The last x is pulled in by half the line width so the stroke stays inside the
				// box.
				xPoints.set(xPoints.size() - 1, lastX - (style.getPlotLineWidth() / 2));
			}

			// draw the graph
			int[] xp = new int[xPoints.size()];
			int[] yp = new int[yPoints.size()];
			for (int i = 0; i < xPoints.size(); i++) {
				xp[i] = xPoints.get(i);
				yp[i] = yPoints.get(i);
			}

			// Series past the colour array reuse index 0, so the array must not be empty.
			g.setColor((iDataSetIndex < aPlotColors.length) ? aPlotColors[iDataSetIndex] : aPlotColors[0]);
			g.setStroke(new BasicStroke(style.getPlotLineWidth()));
			g.drawPolyline(xp, yp, xp.length);

			if (style.isDrawDataPointDots()) {
				g.setColor((iDataSetIndex < aDotColors.length) ? aDotColors[iDataSetIndex] : aDotColors[0]);
				g.setStroke(new BasicStroke(1));

				for (int i = 0; i < xPoints.size(); i++) {
					// The dot is 6 px, centred on the point.
					g.fillOval(xPoints.get(i) - 3, yPoints.get(i) - 3, 6, 6);
				}
			}

			xPoints.clear();
			yPoints.clear();
		}

		if (null != style.getLowLeftTitleOverlay()) {
			g.setColor(style.getXTitleColor());
			Rectangle2D rt = g.getFont().getStringBounds(style.getLowLeftTitleOverlay(), g.getFontRenderContext());
			g.drawString(style.getLowLeftTitleOverlay(), iGraphLeftBound + 3,
				(int) (style.getImageSize().getHeight() - style.getMarginWidth() - (rt.getHeight() / 2)));
		}

		if (null != style.getLowRightTitleOverlay()) {
			g.setColor(style.getXTitleColor());
			Rectangle2D rt = g.getFont().getStringBounds(style.getLowRightTitleOverlay(), g.getFontRenderContext());
			final int x = (int) (style.getImageSize().getWidth() - (rt.getWidth() + 10) - style.getMarginWidth());
			final int y = (int) (style.getImageSize().getHeight() - (rt.getHeight() / 2))
				- style.getMarginWidth();

			g.drawString(style.getLowRightTitleOverlay(), x, y);
		}

		// The border is redrawn over the plot so lines and dots do not cover it.
		g.setStroke(new BasicStroke(1));
		g.setColor(style.getGraphBorderColor());

		if (style.isUseRoundGraphCorners()) {
			g.drawRoundRect(iGraphLeftBound, style.getMarginWidth(), iGraphWidth, iGraphHeight, 13, 13);
		} else {
			g.drawRect(iGraphLeftBound, style.getMarginWidth(), iGraphWidth, iGraphHeight);
		}

		if (style.isImageSlicingEnabled()) {
			// The main slice is everything left of the end slice, taken after all drawing.
			BufferedImage mainSlice = graph.getSubimage(0, 0, graph.getWidth() - widthOfEndSlice, graph.getHeight());

			outStream.reset();
			ImageIO.write(mainSlice, "png", outStream);
			m_SliceMain = outStream.toByteArray();
		}

		// end line drawing.

		outStream.reset();
		ImageIO.write(graph, "png", outStream);
		return outStream.toByteArray();
	}

	// end buildImage()

	/**
	 * Graph to pixel y.
	 *
	 * @param graphY
	 *            the graph y
	 * @param style
	 *            the style
	 * @param iGraphHeight
	 *            the height of the graph... compliments of buildImage()
	 * @return the int
	 */
	private static int graphToPixelY(int graphY, final GraphStyle style, final int iGraphHeight) {
		// get graph max plus 10% of that for a max title.
		int max = 0;
		// The scale top is the largest y title plus 10%, rounded. For example, 8 gives 9.
		for (int i : style.getYTitles()) {
			max = Math.max(max, i);
		}

		float dataMaxPlus = Math.round(max + (max * 0.1f));
		// The two getMarginWidth() terms cancel, so this is iGraphHeight - graphY*scale. For
		// example, height 200, graph margin 10 and top 9 give a scale of 20, so 8 maps to 40 and 0
		// maps to 200.
		return Math.round(iGraphHeight
			- style.getMarginWidth()
			- (graphY
				* ((iGraphHeight - (style.getGraphMarginWidth() * 2)) / dataMaxPlus) - style.getMarginWidth()));
	}

	// end pixelY

	/**
	 * Graph to pixel x.
	 *
	 * @param iUnitX
	 *            the unit x
	 * @param numDataPoints
	 *            the num data points
	 * @param style
	 *            the style
	 * @param iGraphWidth
	 *            the width of the graph, compliments of buildImage().
	 * @return the int
	 */
	private static int graphToPixelX(int iUnitX, int numDataPoints, GraphStyle style, int iGraphWidth, int iXOffset) {
		// divide the graph width by the number of data points.
		int dataLength = (style.isPlotBoxedCorners()) ? numDataPoints : numDataPoints - 1;
		// One point would divide by zero; 1 places it at the left bound.
		if (dataLength < 1) { // failprotection
			dataLength = 1;
		}
		final float pxPerUnit = (float) (iGraphWidth - (style.getGraphMarginWidth() * 2)) / dataLength;

		// shift the whole graph over by marginWidth, which is the offset count
		// of the image.
		final int leftBoundOfGraph = iXOffset + style.getMarginWidth() + style.getGraphMarginWidth();

		return leftBoundOfGraph + (int) (iUnitX * pxPerUnit);
	} // end graphToPixelX()
}
