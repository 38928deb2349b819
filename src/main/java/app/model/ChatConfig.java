package app.model;

/**
 * One row of a styled three-column list (name, text, description): the texts, and for each column
 * whether it animates, its typeface style, its colour, its text size and its animation.
 */
public final class ChatConfig {
    public String name;
    public String text;
    public String description;
    public boolean animateName;
    public boolean animateText;
    public boolean animateDescription;
    // the row's one-time text was shown
    public boolean marked;
    public final int nameStyle;
    public int textStyle;
    public final int descriptionStyle;
    public final int nameColor;
    public int textColor;
    public final int descriptionColor;
    public final float nameSize;
    public float textSize;
    public final float descriptionSize;
    public final int[] animations;

    /**
     * Each array is read by position, in the column order name, text, description, and must hold
     * at least three elements; a shorter one throws ArrayIndexOutOfBoundsException.
     */
    public ChatConfig(String name, String text, String description, boolean[] animate, int[] styles, int[] colors, float[] textSizes, int[] animations) {
        this.name = name;
        this.text = text;
        this.description = description;
        this.animateName = animate[0];
        this.animateText = animate[1];
        this.animateDescription = animate[2];
        this.nameStyle = styles[0];
        this.textStyle = styles[1];
        this.descriptionStyle = styles[2];
        this.nameColor = colors[0];
        this.textColor = colors[1];
        this.descriptionColor = colors[2];
        this.nameSize = textSizes[0];
        this.textSize = textSizes[1];
        this.descriptionSize = textSizes[2];
        // The array is kept as given, not copied, so later changes by the caller show up here.
        this.animations = animations;
    }

    public final void setFlags(boolean animateName, boolean animateText, boolean animateDescription) {
        this.animateName = animateName;
        this.animateText = animateText;
        this.animateDescription = animateDescription;
    }

    public final void setTexts(String name, String text, String description) {
        this.name = name;
        this.text = text;
        this.description = description;
    }
}
