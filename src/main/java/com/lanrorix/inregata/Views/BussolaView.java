/*
 * Draws a progress arc and, in an alternate mode, a filled circle, while driving sibling
 * ImageViews (icons, dial, needle, pointer, overlay) that it looks up by resource id. The
 * constructor reads ids and sizes from XML attributes. onAttachedToWindow resolves the siblings,
 * onMeasure derives the centre, radius and arc rectangle, and onDraw sets up paints and sibling
 * sizes on its first call. After that, callers push new readings through showTarget, which swaps
 * icon visibility, animates needle and pointer rotation, and invalidates only when an input
 * differs from the previous call.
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
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.lanrorix.inregata.R;

import androidx.core.content.ContextCompat;

public class BussolaView extends View {
    /**
     * Sibling views resolved in onAttachedToWindow; each stays null when its id attribute is
     * absent.
     */
    public ImageView needleView;
    public ImageView pointerView;
    public ImageView normalIconView;
    public ImageView altIconView;
    public ImageView altOverlayView;
    /**
     * Rebuilt on every onMeasure; the arc is drawn inside it.
     */
    public RectF arcRect;
    public float lastArcAngle;
    /**
     * Holds the last distance passed to showTarget, not an angle.
     */
    public float angle;
    public float lastPointerAngle;
    public boolean lastAltMode;
    public boolean lastPointerHidden;
    public int lastCount;
    // dims: 0 width, 1 height, 2 centre x, 3 centre y, 4 radius, 5 margin
    public final int[] dims = new int[8];
    /**
     * Index 0 strokes the arc and index 1 fills the circle; both are created on the first onDraw.
     */
    public Paint[] paints = null;
    // flags: 0 normal icons shown, 1 visible, 2 dial shown, 3 initialized, 4 draw arc, 7 alternate mode
    public final boolean[] flags = new boolean[8];
    // values: 0 done, 1 count, 2 needle angle, 3 arc inset, 4 arc sweep, 5 pointer angle
    public final float[] values = new float[6];
    public final Context context;
    /**
     * A value of -1 means the attribute was not set and that sibling is left alone.
     */
    public int normalIconId;
    public int altIconId;
    public int dialId;
    public int needleId;
    public int pointerId;
    public int altOverlayId;

    public BussolaView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        this.dims[6] = 2;
        this.dims[5] = ConnectionCounter.dpToPx((float) 52, context);
        this.values[3] = ConnectionCounter.dpToPx(17.0f, context);
        this.flags[6] = true;
        this.flags[2] = true;
        this.normalIconId = -1;
        this.altIconId = -1;
        this.dialId = -1;
        this.needleId = -1;
        this.pointerId = -1;
        this.altOverlayId = -1;
        // Defaults assigned above are repeated as fallbacks here, so a missing attribute keeps the
        // same value; the margin and inset are given in dp and converted to pixels.
        TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(attributeSet, StyleableIds.iconAttrs, 0, 0);
        try {
            this.dims[6] = obtainStyledAttributes.getInt(9, 2);
            this.dims[5] = ConnectionCounter.dpToPx((float) obtainStyledAttributes.getInt(8, 52), context);
            this.values[3] = ConnectionCounter.dpToPx(obtainStyledAttributes.getFloat(6, 17.0f), context);
            this.flags[6] = obtainStyledAttributes.getBoolean(0, true);
            this.flags[2] = obtainStyledAttributes.getBoolean(1, true);
            this.normalIconId = obtainStyledAttributes.getResourceId(4, -1);
            this.altIconId = obtainStyledAttributes.getResourceId(5, -1);
            this.dialId = obtainStyledAttributes.getResourceId(7, -1);
            this.needleId = obtainStyledAttributes.getResourceId(2, -1);
            this.pointerId = obtainStyledAttributes.getResourceId(3, -1);
            this.altOverlayId = obtainStyledAttributes.getResourceId(10, -1);
        } finally {
            // Recycling in finally releases the TypedArray even if a read throws.
            obtainStyledAttributes.recycle();
        }
    }

    /**
     * Accepts a null view and skips calls that would not change anything; 0 is VISIBLE and 4 is
     * INVISIBLE.
     */
    public static void setVisibilityIfChanged(ImageView imageView, int visibility) {
        if (imageView != null && imageView.getVisibility() != visibility) {
            imageView.setVisibility(visibility);
        }
    }

    /**
     * needleView must have been resolved before this runs, because it is dereferenced without a
     * null check whenever the arc angle changes.
     */
    public final void showTarget(float arcAngle, boolean altMode, float distance, int count, float pointerAngle, boolean pointerHidden) {
        boolean drawArc = arcAngle != 0.0f;
        this.flags[4] = drawArc;
        this.flags[7] = altMode;
        // In alternate mode no arc is drawn; the distance and count are kept for the circle that
        // onDraw draws.
        if (altMode) {
            this.flags[4] = false;
            this.values[0] = distance;
            this.values[1] = (float) count;
            // flags[0] records which icon set is showing, so the four visibility swaps happen only
            // when the mode flips.
            if (this.flags[0]) {
                setVisibilityIfChanged(this.normalIconView, 4);
                setVisibilityIfChanged(this.altIconView, 0);
                setVisibilityIfChanged(this.needleView, 4);
                setVisibilityIfChanged(this.altOverlayView, 0);
                this.flags[0] = false;
            }
        } else {
            this.flags[4] = true;
            if (!this.flags[0]) {
                setVisibilityIfChanged(this.normalIconView, 0);
                setVisibilityIfChanged(this.altIconView, 4);
                setVisibilityIfChanged(this.needleView, 0);
                setVisibilityIfChanged(this.altOverlayView, 4);
                this.flags[0] = true;
            }
        }
        // The sweep is stored even in alternate mode, where the needle is returned to 0 degrees
        // instead of following it.
        this.values[4] = arcAngle;
        if (arcAngle != this.values[2]) {
            if (!this.flags[7]) {
                this.needleView.animate().cancel();
                this.needleView.animate().rotation(arcAngle);
            } else {
                this.needleView.animate().cancel();
                this.needleView.animate().rotation(0.0f);
            }
            // values[2] also gives the direction in which onDraw offsets the circle.
            this.values[2] = arcAngle;
        }
        // Outside this distance, or when asked to, the pointer is hidden and its stored angle is
        // left unchanged.
        if (distance <= 1852.0f && !pointerHidden) {
            setVisibilityIfChanged(this.pointerView, 0);
            if (pointerAngle != this.values[5]) {
                this.pointerView.animate().cancel();
                this.pointerView.animate().rotation(pointerAngle);
            } else {
                this.pointerView.animate().cancel();
                this.pointerView.animate().rotation(this.values[5]);
            }
            this.values[5] = pointerAngle;
        } else {
            setVisibilityIfChanged(this.pointerView, 4);
        }
        // Redraw only when some input differs from the previous call, which avoids needless
        // invalidation when readings repeat.
        if (arcAngle != this.lastArcAngle || altMode != this.lastAltMode || distance != this.angle || count != this.lastCount || pointerAngle != this.lastPointerAngle || pointerHidden != this.lastPointerHidden) {
            this.lastArcAngle = arcAngle;
            this.angle = distance;
            this.lastPointerAngle = pointerAngle;
            this.lastAltMode = altMode;
            this.lastPointerHidden = pointerHidden;
            this.lastCount = count;
            invalidate();
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Lookups go through the root view, so the siblings can sit anywhere in the window's
        // hierarchy; initial visibilities follow the alternate-mode flag.
        if (this.altIconId != -1) {
            this.altIconView = getRootView().findViewById(this.altIconId);
            setVisibilityIfChanged(this.altIconView, this.flags[7] ? 0 : 4);
        }
        if (this.normalIconId != -1) {
            this.normalIconView = getRootView().findViewById(this.normalIconId);
            setVisibilityIfChanged(this.normalIconView, this.flags[7] ? 4 : 0);
        }
        if (this.dialId != -1) {
            setVisibilityIfChanged((ImageView) getRootView().findViewById(this.dialId), this.flags[2] ? 0 : 4);
        }
        if (this.needleId != -1) {
            this.needleView = getRootView().findViewById(this.needleId);
            setVisibilityIfChanged(this.needleView, this.flags[7] ? 4 : 0);
        }
        if (this.pointerId != -1) {
            // The pointer gets no visibility here; showTarget decides it.
            this.pointerView = getRootView().findViewById(this.pointerId);
        }
        if (this.altOverlayId != -1) {
            this.altOverlayView = getRootView().findViewById(this.altOverlayId);
            setVisibilityIfChanged(this.altOverlayView, this.flags[7] ? 0 : 4);
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // One-time setup on the first draw, when onMeasure has already filled dims. Any mode,
        // angles or counts set by showTarget before this point are reset to normal mode and zero.
        if (!this.flags[3]) {
            this.paints = new Paint[2];
            this.flags[0] = true;
            this.flags[4] = false;
            this.flags[7] = false;
            this.values[0] = (float) 0;
            this.values[1] = (float) 0;
            this.values[2] = 0.0f;
            this.values[4] = 0.0f;
            this.values[5] = 0.0f;
            AccelerateDecelerateInterpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
            for (int index = 0; index < this.paints.length; index++) {
                this.paints[index] = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            ConnectionCounter.setupPaint(this.paints[0], ContextCompat.getColor(this.context, R.color.bussola_arc), Paint.Style.STROKE, ConnectionCounter.dpToPx(10.0f, this.context));
            ConnectionCounter.setupPaint(this.paints[1], ContextCompat.getColor(this.context, R.color.bussola_fill), Paint.Style.FILL_AND_STROKE, 1);
            if (this.needleView != null) {
                // The needle is made square, 5 dp smaller than the radius; the pointer spans the
                // full view height.
                this.needleView.getLayoutParams().height = this.dims[4] - ConnectionCounter.dpToPx((float) 5, this.context);
                this.needleView.getLayoutParams().width = this.dims[4] - ConnectionCounter.dpToPx((float) 5, this.context);
            }
            if (this.pointerView != null) {
                this.pointerView.getLayoutParams().height = this.dims[1];
                this.pointerView.getLayoutParams().width = this.dims[4] - ConnectionCounter.dpToPx((float) 5, this.context);
            }
            if (this.needleView != null) {
                this.needleView.animate().setInterpolator(accelerateDecelerateInterpolator);
                // Both rotations ease in and out over 900 ms.
                this.needleView.animate().setDuration(900);
            }
            if (this.pointerView != null) {
                this.pointerView.animate().setInterpolator(accelerateDecelerateInterpolator);
                this.pointerView.animate().setDuration(900);
            }
            this.flags[3] = true;
            // Forces a second pass so the first real frame is drawn with the new paints.
            invalidate();
        }
        if (this.flags[1]) {
            if (this.flags[4]) {
                // 270 degrees is the top of the oval, so a positive sweep runs clockwise from
                // twelve o'clock.
                canvas.drawArc(this.arcRect, 270.0f, this.values[4], false, this.paints[0]);
            }
            if (this.flags[7]) {
                float done = this.values[0];
                // The circle moves out and shrinks as done grows: done 3 and count 1 give ratio
                // 0.75, a centre 0.75 radius from the middle and a circle radius of 0.25 radius.
                float ratio = done / (done + this.values[1]);
                float remaining = 1.0f - ratio;
                float offset = ((float) this.dims[4]) * ratio;
                // Subtracting 90 degrees makes needle angle 0 point straight up (cos 0, sin -1 in
                // screen coordinates), matching the needle's rotation.
                canvas.drawCircle((float) (((double) this.dims[2]) + (((double) offset) * Math.cos(Math.toRadians((double) (this.values[2] - 90.0f))))), (float) (((double) this.dims[3]) + (((double) offset) * Math.sin(Math.toRadians((double) (this.values[2] - 90.0f))))), remaining * ((float) this.dims[4]), this.paints[1]);
            }
        }
        super.onDraw(canvas);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The desired size is the suggested minimum plus padding, resolved against the parent's
        // measure specs.
        int desiredWidth = getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight();
        int desiredHeight = getSuggestedMinimumHeight() + getPaddingTop() + getPaddingBottom();
        int width = ConnectionCounter.resolveSize(desiredWidth, widthMeasureSpec);
        int height = ConnectionCounter.resolveSize(desiredHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
        this.dims[0] = width;
        this.dims[1] = height;
        this.dims[2] = width / 2;
        this.dims[3] = height / 2;
        // For example, 400 by 300 pixels with a 52-pixel margin gives a radius of 150 - 52 = 98.
        this.dims[4] = (Math.min(height, width) / 2) - this.dims[5];
        float inset = this.values[3];
        RectF rect = new RectF();
        // The arc oval is the radius square around the centre, pulled in by the inset on every
        // side.
        rect.left = (this.dims[0] / 2 - this.dims[4]) + inset;
        rect.top = (this.dims[1] / 2 - this.dims[4]) + inset;
        rect.right = (this.dims[0] / 2 + this.dims[4]) - inset;
        rect.bottom = (this.dims[1] / 2 + this.dims[4]) - inset;
        this.arcRect = rect;
    }

    @Override
    public final void onVisibilityChanged(View view, int visibility) {
        super.onVisibilityChanged(view, visibility);
        // onDraw draws nothing unless the view is VISIBLE.
        this.flags[1] = visibility == 0;
    }
}
