package app.nav;

public abstract class StyleableIds {
    /**
     * Resource attribute id tables; order matters because styled attributes are read by index into
     * these arrays, so insert or reorder only together with the matching indices.
     */
    public static final int[] themeAttrs = {
        2130968647,
        2130968786,
        2130968788,
        2130968999,
        2130969068
    };

    public static final int[] iconAttrs = {
        2130968653,
        2130968654,
        2130968655,
        2130968656,
        2130968657,
        2130968658,
        2130968659,
        2130968660,
        2130968661,
        2130968662,
        2130968981
    };

    public static final int[] layoutAttrs = {
        2130968618,
        2130968774,
        2130968775,
        2130968776,
        2130968777,
        2130968824,
        2130968825,
        2130968827,
        2130968828,
        2130968834,
        2130968835,
        2130968836,
        2130968837,
        2130968838,
        2130968839,
        2130968840,
        2130968841,
        2130968844,
        2130968845,
        2130968846,
        2130968847,
        2130968862,
        2130968984,
        2130969152,
        2130969153,
        2130969154,
        2130969161
    };
}
