/*
 * Draws a view split into up to four cells, each showing a value string above a header string,
 * with optional per-cell icons, inner separator lines and outer border lines. The constructor
 * reads styled attributes, including an axis string that selects one of six cell layouts.
 * onMeasure records the view size. Whenever dirty is false, onDraw uses that size to rebuild the
 * paints, text anchors and separator coordinates, and it draws only while the view is visible. The
 * setters replace state and clear dirty so the next onDraw rebuilds; only setLabels also requests
 * a redraw itself.
 */
package com.lanrorix.inregata.Views;

import app.nav.StyleableIds;

import app.model.ConnectionCounter;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.lanrorix.inregata.R;

import java.util.Arrays;

import androidx.core.content.ContextCompat;

public class Grider extends View {
	/**
	 * Set by the constructor to 11, 12, 21, 22, 122 or 221 from the axis string; it keeps 4 when
	 * no pattern matches.
	 */
	public int layoutMode = 4;
	/**
	 * labelGap comes from setupTextPaintHeight on the header paint during a rebuild; measuredWidth
	 * and measuredHeight are written only by onMeasure and feed every layout coordinate.
	 */
	public float headerTextSize, valueTextSize, columnPadding, labelGap, measuredHeight, measuredWidth;
	public boolean showFirstLine, showGrid, showSecondLine;
	public int strokeWidth;
	/**
	 * These hold color resource ids, not resolved color values. They are resolved through
	 * ContextCompat only when the paints are rebuilt. 0 is the grid line color, 1 the value text
	 * color and 2 the header text color.
	 */
	public final int[] colors = new int[3];
	public TextPaint valuePaint, headerPaint;
	public Paint linePaint;
	public float[] linePoints, gridLines;
	public final Context context;
	public final String[] values = {"v1", "v2", "v3", "v4"};
	public final String[] headers = {"h1", "h2", "h3", "h4"};
	public final float secondaryTextSize;
	public float labelTextSize;
	public int align;
	/**
	 * Lists which of the four cells the current layout draws; each entry is an index into values,
	 * headers, icons and iconModes.
	 */
	public int[] cellIndices;
	/**
	 * False means paints and layout must be rebuilt on the next onDraw; onDraw sets it true after
	 * rebuilding, and every setter sets it back to false.
	 */
	public boolean dirty = false;
	/**
	 * When true, the next visible onDraw calls invalidate once and clears it, so one more frame
	 * follows a rebuild or a visibility change.
	 */
	public boolean needsInvalidate = true;
	public final Drawable[] icons = new Drawable[4];
	public final int[] iconSizes = {16, 16, 16, 16};
	/**
	 * Mode 0 draws the value text and puts the icon near its quadrant's top-left corner; mode 1
	 * skips the text and puts the icon at the cell anchor.
	 */
	public final int[] iconModes = {0, 0, 0, 0};
	/**
	 * -1 matches no case in the border switch, so no outer border is drawn.
	 */
	public int lineMode = -1;
	/**
	 * Starts false, so nothing is drawn until onVisibilityChanged reports View.VISIBLE.
	 */
	public boolean visible = false;


	public Grider(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		colors[0] = R.color.colorLabelGrid;
		colors[1] = R.color.colorHeaderGrid;
		colors[2] = R.color.colorLabelGrid;
		strokeWidth = 1;
		showGrid = true;
		showSecondLine = true;
		showFirstLine = true;
		labelTextSize = 30;
		align = 1;
		valueTextSize = 22;
		headerTextSize = 14;
		columnPadding = 40;
		layoutMode = 4;
		Arrays.fill(icons, null);

		String axis;
		Resources.Theme curTheme = context.getTheme();
		// Each index passed to mainAttrs below is a position in StyleableIds.layoutAttrs, and the
		// second argument is the fallback used when the attribute is absent.
		TypedArray mainAttrs = curTheme.obtainStyledAttributes(attrs, StyleableIds.layoutAttrs, 0, 0);
		try {
			strokeWidth = mainAttrs.getInt(6, 1);


			colors[0] = mainAttrs.getResourceId(5, R.color.colorLabelGrid);
			colors[1] = mainAttrs.getResourceId(21, R.color.colorHeaderGrid);
			colors[2] = mainAttrs.getResourceId(7, R.color.colorLabelGrid);


			labelTextSize = mainAttrs.getFloat(26, 30);
			secondaryTextSize = mainAttrs.getFloat(25, 30);

			showGrid = mainAttrs.getInt(1, 1) == 1;
			showSecondLine = mainAttrs.getInt(2, 1) == 1;
			showFirstLine = mainAttrs.getInt(4, 1) == 1;

			align = mainAttrs.getInt(0, 1);

			valueTextSize = mainAttrs.getInt(24, 22);
			headerTextSize = mainAttrs.getInt(8, 14);

			icons[0] = mainAttrs.getDrawable(17);
			icons[1] = mainAttrs.getDrawable(18);
			icons[2] = mainAttrs.getDrawable(19);
			icons[3] = mainAttrs.getDrawable(20);

			columnPadding = mainAttrs.getFloat(23, 40);

			iconSizes[0] = mainAttrs.getInt(10, 16);
			iconSizes[1] = mainAttrs.getInt(12, 16);
			iconSizes[2] = mainAttrs.getInt(14, 16);
			iconSizes[3] = mainAttrs.getInt(16, 16);

			iconModes[0] = mainAttrs.getInt(9, 0);
			iconModes[1] = mainAttrs.getInt(11, 0);
			iconModes[2] = mainAttrs.getInt(13, 0);
			iconModes[3] = mainAttrs.getInt(15, 0);

			lineMode = mainAttrs.getInt(3, -1);

			axis = mainAttrs.getString(22);

		} finally {
			// The TypedArray is recycled in finally so it is released even if a read throws.
			mainAttrs.recycle();
		}

		// The axis attribute has the form "<rows>x<cols>", e.g. "2x2" or "2x2-1"
		String[] splitElements = axis.split("x");
		// The tests are exact string matches on the two parts and at most one of them can be true;
		// "2x2-1" splits into "2" and "2-1" and gives 221, while "2-1x2" gives 122.
		if(splitElements[0].equals("2") && splitElements[1].equals("2"))  layoutMode = 22;
		if(splitElements[0].equals("1") && splitElements[1].equals("1"))  layoutMode = 11;
		if(splitElements[0].equals("1") && splitElements[1].equals("2"))  layoutMode = 12;
		if(splitElements[0].equals("2") && splitElements[1].equals("1"))  layoutMode = 21;
		if(splitElements[0].equals("2") && splitElements[1].equals("2-1"))  layoutMode = 221;
		if(splitElements[0].equals("2-1") && splitElements[1].equals("2"))  layoutMode = 122;
	}

	/**
	 * Builds a square whose side is iconSizes[index], passes it through dpRect at the origin, then
	 * shifts it by the offsets truncated to int. For example, offsets (12.7, 30.2) shift it by
	 * (12, 30).
	 */
	public final Rect iconBounds(final int index, final float offsetX, final float offsetY 
    ) {
		final float size16 =iconSizes[index];			
		final Rect iBounds = ConnectionCounter.dpRect(0, 0, size16, size16, context);
		iBounds.offset((int) offsetX, (int) offsetY);
		return iBounds;
	}


	/**
	 * Copies nvals over the start of values. Fewer than four entries leave the rest unchanged, and
	 * more than four make arraycopy throw IndexOutOfBoundsException. No redraw is requested, so
	 * the text changes on the next draw.
	 */
	public void setVals(final String[] nvals
    ) {
		int pos = 0;
		final int c1 = nvals.length;
		System.arraycopy(nvals, pos, values, 0, c1);
		dirty = false;
	}

	/**
	 * Same copy rules as setVals, applied to headers.
	 */
	public void setHeaders(final String[] nheaders
    ) {
		int pos = 0;
		final int c1 = nheaders.length;
		System.arraycopy(nheaders, pos, headers, 0, c1);
		dirty = false;

	}

	/**
	 * Any vararg, even false, triggers invalidate, because only the argument count is checked.
	 */
	public final void setLabels(final String[] nvals, final String[] nheaders, final boolean... invalidateNow
    ) {
		int c1;

		int pos = 0;
		c1 = nvals.length;
		System.arraycopy(nvals, pos, values, 0, c1);
		pos = 0;
		c1 = nheaders.length;
		System.arraycopy(nheaders, pos, headers, 0, c1);
		dirty = false;

		if (invalidateNow.length > 0) {
			invalidate();
		}

	}

	/**
	 * Expects color resource ids in the same slot order as colors, not resolved color ints.
	 */
	public void setColors(final int[] ncolors
    ) {
		int pos = 0;
		final int c1 = ncolors.length;
		System.arraycopy(ncolors, pos, colors, 0, c1);
		dirty = false;
	}

	/**
	 * 0, 1 and 2 give left, center and right; any other value leaves both text paints at their
	 * default alignment and the anchors at the centered positions.
	 */
	public void setAlign(final int nalign
    ) {
		this.align = nalign;
		dirty = false;
	}

	@Override public final void onDraw(final Canvas canvas
    ) {
		super.onDraw(canvas);

		// Paints and geometry are rebuilt only here, so size, color or alignment changes take
		// effect only after a setter has cleared dirty.
		if (!dirty) {
			linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			valuePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			headerPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

			// Resource ids are resolved to colors at this point, so a changed resource or theme is
			// picked up on each rebuild.
			ConnectionCounter.setupPaint(linePaint, ContextCompat.getColor(context, colors[0]), Paint.Style.STROKE, strokeWidth);

			ConnectionCounter.applyTextPaint(valuePaint, ContextCompat.getColor(context, colors[1]), valueTextSize, context);

			labelGap = ConnectionCounter.setupTextPaintHeight(headerPaint, ContextCompat.getColor(context, colors[2]), headerTextSize, context);

			if (align == 0) {
				valuePaint.setTextAlign(Paint.Align.LEFT);
				headerPaint.setTextAlign(Paint.Align.LEFT);
			} else if (align == 1) {
				valuePaint.setTextAlign(Paint.Align.CENTER);
				headerPaint.setTextAlign(Paint.Align.CENTER);
			} else if (align == 2) {
				valuePaint.setTextAlign(Paint.Align.RIGHT);
				headerPaint.setTextAlign(Paint.Align.RIGHT);
			}
			// Gives every non-null icon a provisional square bound at the origin, sized by
			// iconSizes[0]; the drawing pass below sets the final bounds for each drawn cell.
			for (Drawable mTempDrawable : icons) {
				if (mTempDrawable != null) {
					mTempDrawable.setBounds(iconBounds(0, 0, 0));
				}
			}

			// pad is the horizontal inset used for left or right alignment, so text starts pad
			// from a cell's left edge or ends pad from its right edge.
			float pad = ConnectionCounter.dpToPx(columnPadding, context);


			// Dividing width and height into quarters puts cell centers at odd multiples of midx
			// and midy and half-lines at even ones.
			final float midx = measuredWidth / 4;
			final float midy = measuredHeight / 4;

			// linePoints holds the text anchor (x, y) of each of the four cells,
			// gridLines the two inner separator lines (x1, y1, x2, y2 each)
			switch (layoutMode) {
				case 11 -> {
					linePoints = new float[]{midx * 2, midy * 2, midx, midy, midx, midy, midx, midy};

					if (align == 0) {
						linePoints[0] = linePoints[2] = linePoints[4] = linePoints[6] = pad;
					}
					if (align == 2) {
						linePoints[0] = linePoints[2] = linePoints[4] = linePoints[6] = midx * 4 - pad;
					}

					cellIndices = new int[]{0};

					gridLines = new float[]{0, 0, 0, 0, 0, 0, 0, 0};


				}
				// Example: a 400 by 200 view gives midx 100 and midy 50, so the anchors are
				// (100,50), (300,50), (100,150) and (300,150), the vertical line is at x 200 and
				// the horizontal line at y 100. With left alignment, the x values become pad and
				// 200 + pad.
				case 22 -> {
					linePoints = new float[]{midx, midy, midx * 3, midy, midx, midy * 3, midx * 3, midy * 3};
					if (align == 0) {
						linePoints[0] = linePoints[4] = pad;
						linePoints[2] = linePoints[6] = midx * 2 + pad;
					}
					if (align == 2) {
						linePoints[0] = linePoints[4] = midx * 2 - pad;
						linePoints[2] = linePoints[6] = midx * 4 - pad;
					}

					cellIndices = new int[]{0, 1, 2, 3};

					final float parte = measuredWidth / 2;
					final float ultima = measuredHeight / 2;

					gridLines = new float[]{parte, 0, parte, measuredHeight, 0, ultima, measuredWidth, ultima};
				}
				// Two side-by-side cells centered vertically at 2 * midy; only the vertical
				// divider is set, and the second pair of grid coordinates stays zero.
				case 12 -> {
					linePoints = new float[]{midx, midy * 2, midx * 3, midy * 2, midx, midy, midx, midy};
					if (align == 0) {
						linePoints[0] = linePoints[4] = pad;
						linePoints[2] = linePoints[6] = midx * 2 + pad;
					}
					if (align == 2) {
						linePoints[0] = linePoints[4] = midx * 2 - pad;
						linePoints[2] = linePoints[6] = midx * 4 - pad;
					}
					cellIndices = new int[]{0, 1};

					final float parte = measuredWidth / 2;

					gridLines = new float[]{parte, 0, parte, measuredHeight, 0, 0, 0, 0};

				}
				// Cell 0 sits at the top center and cell 2 at the bottom center, and only the
				// horizontal divider is set. The anchor at index 6 is computed but not drawn,
				// because cellIndices omits cell 3.
				case 21 -> {
					linePoints = new float[]{midx * 2, midy, midx, midy * 3, midx * 2, midy * 3, midx, midy * 3};
					if (align == 0) {
						linePoints[0] = linePoints[2] = linePoints[4] = pad;
						linePoints[6] = midx * 2 + pad;
					}
					if (align == 2) {
						linePoints[0] = linePoints[2] = linePoints[4] = linePoints[6] = midx * 4 - pad;
					}

					cellIndices = new int[]{0, 2};

					final float ultima = measuredHeight / 2;

					gridLines = new float[]{0, 0, 0, 0, 0, ultima, measuredWidth, ultima};
				}
				// One full-width top cell over two bottom cells; the vertical divider starts at
				// half height so it splits only the bottom row.
				case 122 -> {
					linePoints = new float[]{midx * 2, midy, midx, midy, midx, midy * 3, midx * 3, midy * 3};
					if (align == 0) {
						linePoints[0] = linePoints[2] = linePoints[4] = pad;
						linePoints[6] = midx * 2 + pad;
					}
					if (align == 2) {
						linePoints[2] = linePoints[4] = midx * 2 - pad;
						linePoints[0] = linePoints[6] = midx * 4 - pad;
					}
					cellIndices = new int[]{0, 2, 3};

					final float parte = measuredWidth / 2;
					final float pmetad = measuredHeight / 2;

					gridLines = new float[]{parte, pmetad, parte, measuredHeight, 0, pmetad, measuredWidth, pmetad};

				}
				// Two top cells over one full-width bottom cell; the vertical divider stops at
				// half height.
				case 221 -> {

					linePoints = new float[]{midx, midy, midx * 3, midy, midx * 2, midy * 3, midx, midy * 3};
					if (align == 0) {
						linePoints[0] = linePoints[4] = pad;
						linePoints[2] = linePoints[6] = midx * 2 + pad;
					}
					if (align == 2) {
						linePoints[0] = midx * 2 - pad;
						linePoints[2] = linePoints[4] = linePoints[6] = midx * 4 - pad;
					}

					cellIndices = new int[]{0, 1, 2};

					final float parte = measuredWidth / 2;
					final float ultima = measuredHeight / 2;

					gridLines = new float[]{parte, 0, parte, ultima, 0, ultima, measuredWidth, ultima};

				}
			}


			dirty = true;
			needsInvalidate = true;

		}

		// The text and icon drawing below reads linePoints and cellIndices, which exist only after
		// at least one rebuild.
		if (visible) { 

			final int labelFontSize = ConnectionCounter.dpToPx(labelTextSize, context);
			final int secFontSize = ConnectionCounter.dpToPx(secondaryTextSize, context);

			float xdraw = 0;
			float ydraw = 0;

			float hxdraw = 0;
			float hydraw = 0;
			// The value baseline sits labelFontSize above the anchor and the header baseline
			// labelGap plus secFontSize below it. For example, if dpToPx gives 60 and 40 and
			// labelGap is 8, an anchor y of 150 puts the value at 90 and the header at 198.
			for (final int index : cellIndices) {
				if (index == 0) {
					xdraw = linePoints[0];
					ydraw = linePoints[1] - labelFontSize;
					hxdraw = xdraw;
					hydraw = linePoints[1] + labelGap + secFontSize;
				}
				if (index == 1) {
					xdraw = linePoints[2];
					ydraw = linePoints[3] - labelFontSize;
					hxdraw = xdraw;
					hydraw = linePoints[3] + labelGap + secFontSize;
				}
				if (index == 2) {
					xdraw = linePoints[4];
					ydraw = linePoints[5] - labelFontSize;
					hxdraw = xdraw;
					hydraw = linePoints[5] + labelGap + secFontSize;
				}
				if (index == 3) {
					xdraw = linePoints[6];
					ydraw = linePoints[7] - labelFontSize;
					hxdraw = xdraw;
					hydraw = linePoints[7] + labelGap + secFontSize;
				}

				// Icon mode 1 shows the icon in place of the value text
				if (iconModes[index] == 0) {
					canvas.drawText(values[index], xdraw, ydraw, valuePaint);
				}
				// The header is drawn for every listed cell whatever its icon mode.
				canvas.drawText(headers[index], hxdraw, hydraw, headerPaint);
			}

			// showGrid gates both inner lines; showFirstLine and showSecondLine each control one
			// of them.
			if (showGrid) {
				if (showFirstLine) canvas.drawLine(gridLines[0], gridLines[1], gridLines[2], gridLines[3], linePaint);
				if (showSecondLine) canvas.drawLine(gridLines[4], gridLines[5], gridLines[6], gridLines[7], linePaint);
			}

			final int[] dindices = cellIndices;
			// deltavy lifts mode-1 icons by the label size so they occupy the area where the value
			// text would be drawn.
			float deltavy = ConnectionCounter.dpToPx(labelTextSize, context);

			final float baseX = ConnectionCounter.dpToPx(10, context);
			final float baseY = ConnectionCounter.dpToPx(10, context);

			// In mode 0 each icon sits 10 dp in from its quadrant's top-left corner: cell 1 shifts
			// right by half the width, cell 2 down by half the height, and cell 3 both. Mode-1
			// icons are shifted 10 dp left of the anchor and always sized by iconSizes[0].
			for (final int index : dindices) {
				if (index == 0 && icons[0] != null) {
					if (iconModes[0] == 1) {
						icons[0].setBounds(iconBounds(0, linePoints[0] - baseX, linePoints[1] - deltavy));
					} else {
						icons[0].setBounds(iconBounds(0, baseX, baseY));
					}
					icons[0].draw(canvas);
				}
				if (index == 1 && icons[1] != null) {
					if (iconModes[1] == 1) {
						icons[1].setBounds(iconBounds(0, linePoints[2] - baseX, linePoints[3] - deltavy));
					} else {
						icons[1].setBounds(iconBounds(1, measuredWidth / 2 + baseX, baseY));
					}
					icons[1].draw(canvas);
				}
				if (index == 2 && icons[2] != null) {
					if (iconModes[2] == 1) {
						icons[2].setBounds(iconBounds(0, linePoints[4] - baseX, linePoints[5] - deltavy));
					} else {
						icons[2].setBounds(iconBounds(2, baseX, measuredHeight / 2 + baseY));
					}
					icons[2].draw(canvas);
				}
				if (index == 3 && icons[3] != null) {
					if (iconModes[3] == 1) {
						icons[3].setBounds(iconBounds(0, linePoints[6] - baseX, linePoints[7] - deltavy));
					} else {
						icons[3].setBounds(iconBounds(3, measuredWidth / 2 + baseX, measuredHeight / 2 + baseY));
					}
					icons[3].draw(canvas);
				}

			}

			// Outer border lines: 0 left, 1 top, 2 right, 3 bottom, 4-10 combinations
			switch (lineMode) {
				case 4:
					canvas.drawLine(0, 0, 0, measuredHeight, linePaint);
					canvas.drawLine(measuredWidth, 0, measuredWidth, measuredHeight, linePaint);
					break;
				case 5:
					canvas.drawLine(0, 0, measuredWidth, 0, linePaint);
					canvas.drawLine(0, measuredHeight, measuredWidth, measuredHeight, linePaint);
					break;
				case 6:
					canvas.drawLine(0, 0, 0, measuredHeight, linePaint);
					canvas.drawLine(0, 0, measuredWidth, 0, linePaint);
					break;
				case 7:
					canvas.drawLine(0, 0, measuredWidth, 0, linePaint);
					canvas.drawLine(measuredWidth, 0, measuredWidth, measuredHeight, linePaint);
					break;
				case 8:
					canvas.drawLine(measuredWidth, 0, measuredWidth, measuredHeight, linePaint);
					canvas.drawLine(0, measuredHeight, measuredWidth, measuredHeight, linePaint);
					break;
				case 9:
					canvas.drawLine(0, 0, 0, measuredHeight, linePaint);
					canvas.drawLine(0, measuredHeight, measuredWidth, measuredHeight, linePaint);
					break;
				case 10:
					canvas.drawLine(0, 0, 0, measuredHeight, linePaint);
					canvas.drawLine(0, 0, measuredWidth, 0, linePaint);
					canvas.drawLine(measuredWidth, 0, measuredWidth, measuredHeight, linePaint);
					canvas.drawLine(0, measuredHeight, measuredWidth, measuredHeight, linePaint);
					break;
				case 0:
					canvas.drawLine(0, 0, 0, measuredHeight, linePaint);
					break;
				case 1:
					canvas.drawLine(0, 0, measuredWidth, 0, linePaint);
					break;
				case 2:
					canvas.drawLine(measuredWidth, 0, measuredWidth, measuredHeight, linePaint);
					break;
				case 3:
					canvas.drawLine(0, measuredHeight, measuredWidth, measuredHeight, linePaint);
					break;
			}

			// Invalidating here while needsInvalidate is true yields exactly one extra frame;
			// clearing the flag stops onDraw from looping.
			if (needsInvalidate) {
				invalidate();
				needsInvalidate = false;
			}
		}

	}

	/**
	 * The size resolves from the suggested minimum plus padding against the measure specs, and it
	 * is stored for onDraw. Stored positions change only when a later rebuild runs.
	 */
	@Override public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec
    ) {
		int w = getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight();
		int h = getSuggestedMinimumHeight() + getPaddingTop() + getPaddingBottom();

		int widthSize = ConnectionCounter.resolveSize(w, widthMeasureSpec);
		int heightSize = ConnectionCounter.resolveSize(h, heightMeasureSpec);
		setMeasuredDimension(widthSize, heightSize);

		measuredWidth = widthSize;
		measuredHeight = heightSize;
	}

	/**
	 * Only View.VISIBLE enables drawing; INVISIBLE and GONE both clear visible. needsInvalidate is
	 * set so the next visible draw requests a follow-up frame.
	 */
	@Override public final void onVisibilityChanged(final View changedView, final int visibility
    ) {
		super.onVisibilityChanged(changedView, visibility);
		visible = visibility == View.VISIBLE;
		needsInvalidate = true;
	}

}
