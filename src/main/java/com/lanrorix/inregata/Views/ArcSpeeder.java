/*
 * Custom view that draws a gauge as two stroked arcs on one circle: a fixed track over sweepRange
 * degrees from startAngle, and a value arc over sweepAngle from the same start. The track angles,
 * inset and stroke widths come from XML attributes. onMeasure sizes the view and recomputes the
 * square arcBounds, and onDraw builds the paints lazily from colour resource ids. setSweep changes
 * the value arc, and nothing is drawn until a visibility change reports VISIBLE.
 */
package com.lanrorix.inregata.Views;

import app.nav.StyleableIds;

import app.model.ConnectionCounter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lanrorix.inregata.R;

import androidx.core.content.ContextCompat;

public class ArcSpeeder extends View {
    public final RectF arcBounds = new RectF();
    public Paint trackPaint;
    public Paint sweepPaint;
    public float sweepAngle = 0;
    public float currentSweep;
    public boolean initialized = false;
    public final int[] colors = new int[(2)];
    public final int startAngle;
    public final int sweepRange;
    public final int[] strokeWidths = new int[2];
    public float width, height;
    public boolean visible = false;
    public int inset;
    public final Context context;

    public ArcSpeeder(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        context = ctx;
        // Attributes are read by position in StyleableIds.themeAttrs: 0 track stroke (default 30),
        // 1 sweepRange (280), 2 value stroke (30), 3 inset (0), 4 startAngle (210).
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.themeAttrs, 0, 0);
        try {
            inset = typedArray.getInt(3, 0);
            startAngle = typedArray.getInt(4, 210);
            sweepRange = typedArray.getInt(1, 280);
            strokeWidths[0] = typedArray.getInt(0, 30);
            strokeWidths[1] = typedArray.getInt(2, 30);
        } finally { typedArray.recycle(); }
        colors[0] = R.color.colorMonitorBack;
        colors[1] = R.color.colorMonitorData;
    }
    public final void updateBounds() {
        // The radius is half the smaller side minus inset, so a 400x300 view with inset 20 gives
        // radius 130 and bounds 70,20 to 330,280, keeping the arc circular and centred.
        float maxSize = width > height ? height / 2f : width / 2f;
        float radius = maxSize - inset;
        float centerX = width / 2f;
        float centerY = height / 2f;
        arcBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
    }
    /**
     * The colours passed in must also be resource ids, since onDraw resolves them. Clearing
     * initialized rebuilds the paints on the next draw.
     */
    public final void applyStyle(int[] colors, int[] strokeWidths, int inset) {
        this.colors[0] = colors[0];
        this.colors[1] = colors[1];
        this.strokeWidths[0] = strokeWidths[0];
        this.strokeWidths[1] = strokeWidths[1];
        this.inset = inset;
        updateBounds(); // ricalcola subito le bounds con il nuovo inset
        initialized = false; // forza reinizializzazione paint
    }
    @Override public final void onDraw(Canvas canvas) {
        // Paints are built on the first draw and again after applyStyle clears the flag; the
        // invalidate asks for one more frame once they exist.
        if (!initialized) {
            trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            sweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            ConnectionCounter.setupPaint(trackPaint, ContextCompat.getColor(context,colors[0]),
                    Paint.Style.STROKE, strokeWidths[0]);
            ConnectionCounter.setupPaint(sweepPaint, ContextCompat.getColor(context,colors[1]),
                    Paint.Style.STROKE, strokeWidths[1]);
            initialized = true;
            invalidate();
        }
        // Angles are in degrees and Canvas measures them clockwise; the value arc is drawn second
        // so it lies over the track.
        if (visible) {
            canvas.drawArc(arcBounds, startAngle, sweepRange, false, trackPaint);
            canvas.drawArc(arcBounds, startAngle, sweepAngle, false, sweepPaint);
        }
        super.onDraw(canvas);
    }
    @Override public final void  onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        width = ConnectionCounter.resolveSize(getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight(),widthMeasureSpec);
        height = ConnectionCounter.resolveSize(getSuggestedMinimumHeight() + getPaddingTop() + getPaddingBottom(),heightMeasureSpec);
        setMeasuredDimension((int) width,(int)height);
        updateBounds();
    }
    public void setSweep(float angle) {
        // Redraws only on a change; currentSweep starts at 0, so setSweep(0) before any other
        // value does nothing.
        if (currentSweep != angle)  {
            sweepAngle = angle;
            currentSweep = angle;
            invalidate();
        }
    }
    @Override public final void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only a change to VISIBLE triggers a redraw; when hidden, onDraw simply skips the arcs.
        visible = (visibility == VISIBLE);
        if (visible) invalidate();
    }
}
