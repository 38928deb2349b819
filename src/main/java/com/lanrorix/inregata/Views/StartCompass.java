/*
 * Draws a circular gauge with a wedge between two angles given as text entries such as "12° SX",
 * and a status text or icon below the center. update() parses the entries and sets the flags and
 * the selected value, but it does not redraw. onDraw() reads that shared state and calls
 * invalidate() again while the view is visible, so it keeps redrawing and picks up each update.
 * onMeasure() stores the center, which onDraw() uses on its first run to compute the radius, arc
 * bounds and icon bounds once. The pointer image is found in onAttachedToWindow(), so update()
 * needs the view to be attached first.
 */
package com.lanrorix.inregata.Views;

import app.model.ConnectionCounter;
import app.nav.FormatUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.lanrorix.inregata.R;

import androidx.core.content.ContextCompat;

public class StartCompass extends View
{
    public final Context context;
    /**
     * Index 0 fills the wedge and is set to green on every draw; index 1 strokes the line and the
     * two end dots.
     */
    public final Paint[] paints = new Paint[2];
    /**
     * Index 0 means both entries parsed; indexes 1, 2 and 3 choose the "OK" text, the first icon
     * or the second icon, checked in that order.
     */
    public final boolean[] states = new boolean[4];

    public int radius = 0;
    /**
     * Indexes 0 and 1 hold the center from onMeasure(), 2 and 3 the start and end angles in canvas
     * degrees, 4 the signed sweep, and 5 the speed factor that scales the line's inner end.
     */
    public final float[] geometry = new float[6];

    public boolean visible;
    public boolean initialized;
    public int selectedIndex;


    /**
     * Offsets in dp from the center for left, top, right and bottom; both arrays hold the same
     * values, so both icons get the same rectangle.
     */
    public final int[] firstIconOffsets = { 30, 65, 40, 135 };
    public final int[] secondIconOffsets = { 30, 65, 40, 135 };

    public TextPaint textPaint;
    public float textOffset;

    public RectF arcBounds;

    public Drawable firstIcon;
    public Drawable secondIcon;

    public final String[] labels = new String[2];
    /**
     * Boxed so that an entry that never parsed stays null, which onDraw() checks before drawing
     * the value text.
     */
    public final Float[] values = new Float[2];

    public ImageView pointer;

    public StartCompass(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    public final void update(String first, String second, float speedFactor, boolean active,
                       boolean started, long interval, double contDistance,
                       boolean isRunning, float rotation) {

        // 999 marks a missing rotation: the pointer is hidden until a rotation comes again
        if(rotation != 999) {
            pointer.setRotation(rotation);
            pointer.setVisibility(View.VISIBLE);
        }
        else pointer.setVisibility(View.INVISIBLE);

        geometry[5] = speedFactor;

        states[1] = active;
        states[2] = started;
        states[3] = false;

        // The second icon overrides both other flags when active, running, within a distance of
        // 100 and with a positive interval; contDistance 100.0 still qualifies, 100.1 does not.
        if(active && contDistance <= 100 && isRunning && interval > 0){

            states[1] = false;
            states[2] = false;
            states[3] = true;
        }

        // Both entries must parse; the && skips the second when the first fails, leaving labels[1]
        // and values[1] as they were.
        states[0] = parseEntry(first, 0) && parseEntry(second, 1);

        // In the selection below, equal magnitudes such as 5 and -5 also give index 1.
        if(states[0]){

            // Index 1 is chosen when the larger magnitude is |values[0]|, so the smaller one is
            // shown. For example, 12 and 5 give 1, and so do 12.5 and 5.
            selectedIndex = Math.max(Math.abs(values[0]), Math.abs(values[1])) != Math.abs(values[0]) ? 0 : 1;
        }else
            selectedIndex = -1;
    }

    // Splits an entry such as "12° SX" into its number and its "° SX" / "° DX" suffix
    public final boolean parseEntry(String entry, int position) {

        entry = entry.toUpperCase();

        int len = entry.length(), indexOfSymbol;

        // If both suffixes appear, the SX one is used.
        if ((indexOfSymbol = entry.indexOf("° SX")) == -1)
            indexOfSymbol = entry.indexOf("° DX");

        // At least one character must come before the symbol, so "° SX" alone gives 0 and is
        // rejected. A prefix that is not a number makes Float.valueOf throw NumberFormatException.
        // "12° SX" stores "° SX" and 12.0.
        if (indexOfSymbol > 0) {

            labels[position] = entry.substring(indexOfSymbol, len);
            values[position] = Float.valueOf(entry.substring(0, indexOfSymbol));

            return true;
        }

        return false;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Looked up from the root view, so the pointer can sit outside this view; update() uses it
        // on every call.
        pointer = getRootView().findViewById(R.id.pointerImg);
    }

    @Override
    public final void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // Runs once: radius, bounds and icons stay as computed from the first measured size.
        if(!initialized) {

            textPaint = new android.text.TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setStrokeWidth(2);

            textOffset = ConnectionCounter.applyTextPaint(textPaint, ContextCompat.getColor(context, R.color.green),
                    60, context);

            textPaint.setTextAlign(Paint.Align.CENTER);

            paints[0] = new Paint(Paint.ANTI_ALIAS_FLAG);
            paints[1] = new Paint(Paint.ANTI_ALIAS_FLAG);

            ConnectionCounter.setupPaint(paints[0], ContextCompat.getColor(context, R.color.red), Paint.Style.FILL_AND_STROKE, 1);
            ConnectionCounter.setupPaint(paints[1], ContextCompat.getColor(context, R.color.turquoise), Paint.Style.STROKE, 12);

            // Half the smaller side minus 12, the line width: a 400 x 300 view gives min(400, 300)
            // / 2 - 12 = 138.
            radius = Math.min((int)(geometry[0] * 2), (int)(geometry[1] * 2)) / 2 - 12;

            arcBounds = new RectF();

            int width = (int)geometry[0] * 2, height = (int)geometry[1] * 2,
                    centerX = width / 2, centerY = height / 2;

            // With that 400 x 300 view the box is 62, 12, 338, 288, a square around the center.
            arcBounds.left = centerX - radius + 0;
            arcBounds.top = centerY - radius + 0;
            arcBounds.right = centerX + radius - 0;
            arcBounds.bottom = centerY + radius - 0;

            firstIcon = ContextCompat.getDrawable(context, R.drawable.ic_apply);

            if(firstIcon != null) {

                // Left and right are shifted 12 px to the left, and the icon lies below the
                // center, from 65 dp to 135 dp down.
                firstIcon.setBounds(new Rect((int) geometry[0] - ConnectionCounter.dpToPx(firstIconOffsets[0], context) - 12,
                        (int) geometry[1] + ConnectionCounter.dpToPx(firstIconOffsets[1], context),
                        (int) geometry[0] + ConnectionCounter.dpToPx(firstIconOffsets[2], context) - 12,
                        (int) geometry[1] + ConnectionCounter.dpToPx(firstIconOffsets[3], context)));
            }

            secondIcon = ContextCompat.getDrawable(context, R.drawable.ic_play);

            if(secondIcon != null) {

                secondIcon.setBounds(new Rect((int) geometry[0] - ConnectionCounter.dpToPx(secondIconOffsets[0], context) - 12,
                        (int) geometry[1] + ConnectionCounter.dpToPx(secondIconOffsets[1], context),
                        (int) geometry[0] + ConnectionCounter.dpToPx(secondIconOffsets[2], context) - 12,
                        (int) geometry[1] + ConnectionCounter.dpToPx(secondIconOffsets[3], context)));
            }

            // Clears any flags set by an update() that arrived before the first draw.
            states[1] = states[2] = states[0] = states[3] = false;

            selectedIndex = 0;

            invalidate();

            initialized = true;
        }

        if(visible) {

            if(states[0]){

                String firstLabel = labels[0], secondLabel = labels[1];
                float firstNum = values[0], secondNum = values[1];

                boolean sameSide = firstLabel.contains("DX") && secondLabel.contains("DX")
                        || firstLabel.contains("SX") && secondLabel.contains("SX");
                boolean drawSector = true;

                // Canvas angles grow clockwise from the 3 o'clock direction, so 270 points up; SX
                // angles go counterclockwise from up and DX angles go clockwise.
                if(sameSide) {

                    float diff = Math.abs(firstNum - secondNum);

                    if(firstLabel.contains("° SX")){

                        geometry[2] = 270 - firstNum;

                        // Values above 180 get 90 added, for example 200 SX gives 70 and then 160.
                        if(geometry[2] < 90) geometry[2] += 90;

                    }else {

                        geometry[2] = 90 - firstNum;
                        // This reduces to firstNum - 90: 20 DX gives -70, the same direction as
                        // 290.
                        geometry[2] = -(geometry[2] - firstNum + firstNum);
                    }

                    if(secondLabel.contains("° SX")){

                        geometry[3] = 270 - secondNum;

                        if(geometry[3] < 90) geometry[3] += 90;

                    }else {

                        geometry[3] = 90 - secondNum;
                        geometry[3] = -(geometry[3] - secondNum + secondNum);
                    }

                    // The sweep is negative when it must run counterclockwise: 20 SX then 30 SX
                    // gives 250 to 240, so -10.
                    if(firstLabel.contains("SX") && secondLabel.contains("SX")){

                        if(secondNum > firstNum)
                            diff *= -1;
                    }

                    // For DX the sign rule flips: 30 DX then 20 DX gives -60 to -70, so -10.
                    if(firstLabel.contains("DX") && secondLabel.contains("DX")){

                        if(firstNum > secondNum)
                            diff *= -1;
                    }

                    geometry[4] = diff;
                }else {

                    // entries on opposite sides: the sweep is the sum of both angles
                    float sweep;

                    if(firstLabel.contains("° SX")){

                        geometry[2] = -firstNum;
                        sweep = Math.abs(geometry[2]);
                        geometry[2] = 270 - Math.abs(geometry[2]);
                    }else {

                        geometry[2] = firstNum;
                        sweep = firstNum;
                        geometry[2] = firstNum + 270;
                    }

                    if(secondLabel.contains("° SX")){

                        geometry[3] = -secondNum;
                        sweep = Math.abs(geometry[3]) + sweep;
                        geometry[3] = 270 - Math.abs(geometry[3]);
                    }else {

                        geometry[3] = secondNum;
                        sweep = sweep + secondNum;
                        geometry[3] = secondNum + 270;
                    }

                    // For example, 20 SX then 30 DX gives start 250, end 300 and sweep 50; with
                    // the sides swapped it runs from 300 to 250, so -50.
                    geometry[4] = sweep;

                    // Beyond 180 the shorter way is taken: 100 SX and 120 DX give 220, drawn as
                    // -140 from 170 back to 30, which matches 390.
                    if(Math.abs(sweep) > 180) {

                        geometry[4] = Math.abs(360 - sweep);

                        if(geometry[3] > geometry[2])
                            geometry[4] *= -1;
                    }else if(geometry[3] < geometry[2]) {

                        geometry[4] *= -1;
                    }

                    // A zero total, such as 0 SX with 0 DX, draws nothing.
                    drawSector = sweep > 0;
                }

                if(drawSector) {

                    paints[0].setColor(ContextCompat.getColor(context, R.color.green));
                    // useCenter makes a filled wedge from the center.
                    canvas.drawArc(arcBounds, geometry[2], geometry[4], true, paints[0]);

                    // The line runs from the rim at the start angle to a point on the end angle at
                    // radius times the speed factor; 0.5 puts that end halfway out.
                    float x = (radius * geometry[5]);

                    float x1 = (float) (geometry[0] + radius * Math.cos(Math.toRadians(geometry[2]))),
                            y1 = (float) (geometry[1] + radius * Math.sin(Math.toRadians(geometry[2]))),
                            x2 = (float) (geometry[0] + x * Math.cos(Math.toRadians(geometry[3]))),
                            y2 = (float) (geometry[1] + x * Math.sin(Math.toRadians(geometry[3])));

                    paints[1].setColor(ContextCompat.getColor(context, R.color.turquoise));
                    paints[1].setStrokeWidth(12);
                    canvas.drawLine(x1, y1, x2, y2, paints[1]);

                    paints[1].setColor(ContextCompat.getColor(context, R.color.light_blue_300));
                    // Both dots use the stroke paint, so they are rings with a 12 px stroke.
                    canvas.drawCircle(x1, y1, ConnectionCounter.dpToPx(5, context), paints[1]);
                    canvas.drawCircle(x2, y2, ConnectionCounter.dpToPx(5, context), paints[1]);
                }
            }

            if(states[1]) {

                // The text sits textOffset below the icon's top, in the place of the icon.
                float x = geometry[0], y = firstIcon.getBounds().top + textOffset;

                textPaint.setColor(ContextCompat.getColor(context, R.color.turquoise));
                textPaint.setStyle(Paint.Style.STROKE);
                // Stroking in turquoise and then filling in green over it gives outlined text.
                canvas.drawText("OK", x, y, textPaint);

                textPaint.setColor(ContextCompat.getColor(context, R.color.green));
                textPaint.setStyle(Paint.Style.FILL);
                canvas.drawText("OK", x, y, textPaint);
            }else if(states[2]) {

                firstIcon.draw(canvas);
            }else if(states[3]) {

                secondIcon.draw(canvas);
            }

            // The value shows only when no flag text or icon is drawn.
            if(!(states[1] || states[2] || states[3]) && selectedIndex != -1 && values[selectedIndex] != null) {

                float x = geometry[0], y = firstIcon.getBounds().top + textOffset;

                String text = FormatUtils.formatFloat(0, values[selectedIndex]) + labels[selectedIndex];
                // SX becomes a leading minus and DX a plus, then the suffix letters are removed,
                // so "° SX" leaves "- ", the number and "° ".
                text = (text.contains("SX") ? "- " : "+ ") + text;

                text = text.replace("SX", "").replace("DX", "");

                textPaint.setColor(ContextCompat.getColor(context, R.color.turquoise));
                textPaint.setStyle(Paint.Style.STROKE);
                canvas.drawText(text, x, y, textPaint);

                textPaint.setColor(ContextCompat.getColor(context, R.color.green));
                textPaint.setStyle(Paint.Style.FILL);
                canvas.drawText(text, x, y, textPaint);
            }

            // Requests the next frame, so drawing repeats while visible and update() needs no
            // invalidate of its own.
            invalidate();
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = ConnectionCounter.resolveSize(getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                height = ConnectionCounter.resolveSize(getSuggestedMinimumHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);

        setMeasuredDimension(width, height);

        // Stored as the center used by onDraw(); measuring normally happens before the first draw.
        geometry[0] = width / 2f;
        geometry[1] = height / 2f;
    }

    @Override
    public final void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Hidden views skip drawing and stop the redraw loop; becoming visible starts it again.
        visible = visibility == View.VISIBLE;

        if(visible)
            invalidate();
    }

}
