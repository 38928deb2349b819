package app.model;

/**
 * Mutable settings for one chat item; the final fields are fixed at construction.
 */
public final class ChatConfig {
    public String name;
    public String text;
    public String description;
    public boolean visible;
    public boolean enabled;
    public boolean selected;
    // the row's one-time text was shown
    public boolean marked;
    public final int initialCount;
    public int count;
    public final int maxCount;
    public final int baseSize;
    public int size;
    public final int extraSize;
    public final float scale;
    public float currentScale;
    public final float maxScale;
    public final int[] offsets;

    /**
     * Each array is read by position and must hold at least three elements, except offsets; a
     * shorter one throws ArrayIndexOutOfBoundsException. Order is initial, current, max for counts
     * and scales, and base, current, extra for sizes.
     */
    public ChatConfig(String name, String text, String description, boolean[] flags, int[] counts, int[] sizes, float[] scales, int[] offsets) {
        this.name = name;
        this.text = text;
        this.description = description;
        this.visible = flags[0];
        this.enabled = flags[1];
        this.selected = flags[2];
        this.initialCount = counts[0];
        this.count = counts[1];
        this.maxCount = counts[2];
        this.baseSize = sizes[0];
        this.size = sizes[1];
        this.extraSize = sizes[2];
        this.scale = scales[0];
        this.currentScale = scales[1];
        this.maxScale = scales[2];
        // The array is kept as given, not copied, so later changes by the caller show up here.
        this.offsets = offsets;
    }

    public final void setFlags(boolean visible, boolean enabled, boolean selected) {
        this.visible = visible;
        this.enabled = enabled;
        this.selected = selected;
    }

    public final void setTexts(String name, String text, String description) {
        this.name = name;
        this.text = text;
        this.description = description;
    }
}
