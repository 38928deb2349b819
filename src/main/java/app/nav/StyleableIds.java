/*
 * Holds three fixed lists of custom attribute resource ids in the int-array form that Android's
 * obtainStyledAttributes accepts.
 */
package app.nav;

import com.lanrorix.inregata.R;

public abstract class StyleableIds {
    /**
     * When a list is passed to obtainStyledAttributes, each value is read back at its position
     * here. Reordering or inserting entries therefore shifts those indexes for every reader.
     */
    public static final int[] themeAttrs = {
        R.attr.trackWidth,
        R.attr.sweepRange,
        R.attr.dataWidth,
        R.attr.inset,
        R.attr.startAngle
    };

    public static final int[] iconAttrs = {
        R.attr.bussolaFlag,
        R.attr.bussolaShowDial,
        R.attr.bussolaNeedle,
        R.attr.bussolaPointer,
        R.attr.bussolaIcon,
        R.attr.bussolaAltIcon,
        R.attr.bussolaArcInset,
        R.attr.bussolaDial,
        R.attr.bussolaMargin,
        R.attr.bussolaDims,
        R.attr.bussolaAltOverlay
    };

    /**
     * Mode and size entries alternate for icon slots 0 to 3, and the icons themselves follow later
     * in the same order.
     */
    public static final int[] layoutAttrs = {
        R.attr.align,
        R.attr.showGrid,
        R.attr.showSecondLine,
        R.attr.lineMode,
        R.attr.showFirstLine,
        R.attr.lineColor,
        R.attr.lineWidth,
        R.attr.headerColor,
        R.attr.headerTextSize,
        R.attr.iconMode0,
        R.attr.iconSize0,
        R.attr.iconMode1,
        R.attr.iconSize1,
        R.attr.iconMode2,
        R.attr.iconSize2,
        R.attr.iconMode3,
        R.attr.iconSize3,
        R.attr.icon0,
        R.attr.icon1,
        R.attr.icon2,
        R.attr.icon3,
        R.attr.valueColor,
        R.attr.axis,
        R.attr.columnPadding,
        R.attr.valueTextSize,
        R.attr.secondaryOffset,
        R.attr.labelOffset
    };
}
