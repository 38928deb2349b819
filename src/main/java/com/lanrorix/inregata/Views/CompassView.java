/*
 * Rotates a compass image smoothly toward a target heading. rotate records the target, and onDraw
 * advances the heading one step per frame, using wall-clock time between frames and an update rule
 * that mixes the current heading, its recent change and a pull toward the target. While an update
 * is pending, each draw invalidates again, so steps keep coming as long as the view is visible.
 */
package com.lanrorix.inregata.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import widget.BaseImageView;

import java.util.Calendar;

public class CompassView extends BaseImageView {
    public boolean needsUpdate = false;
    public float heading;
    public float targetHeading;
    public long frameTime;
    public long prevFrameTime;
    /**
     * prevHeading and the frame times carry the previous step so the next step can continue its
     * motion.
     */
    public float prevHeading;
    public float lastRotation;
    public boolean visible;

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    private long getTimex() {
        return Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Targets within 0.1 degrees of the current one are ignored, but the update flag is still set.
     */
    public final void rotate(float newHeading) {
        if (Math.abs(targetHeading - newHeading) > 0.1f) {
            targetHeading = newHeading;
            invalidate();
        }
        needsUpdate = true;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.visible) {
            if (needsUpdate) {
                float frameDelta;
                long timex = getTimex();
                // Gaps longer than 0.25 s are capped, and frameTime is moved back to match, so a
                // stalled view does not jump.
                if (((float) (timex - this.frameTime)) / 1000.0f > 0.25f) {
                    this.frameTime = timex - Math.round(250.0f);
                    frameDelta = 0.25f;
                } else {
                    frameDelta = ((float) (timex - this.frameTime)) / 1000.0f;
                }
                float elapsed = (float) (this.frameTime - this.prevFrameTime);
                float timeDelta;
                if (elapsed / 1000.0f > 0.25f) {
                    timeDelta = 0.25f;
                } else {
                    timeDelta = elapsed / 1000.0f;
                }
                // Shorter frames give larger weights, so each step moves a similar amount over
                // real time.
                float delta = 0.1f / frameDelta / timeDelta;
                float prodFrame = 10.0f / frameDelta;
                // Sine of the angle between target and current heading, scaled
                float rotationSpeed = (float) (Math.sin(Math.toRadians(this.targetHeading)) * Math.cos(Math.toRadians(this.heading)) - Math.cos(Math.toRadians(this.targetHeading)) * Math.sin(Math.toRadians(this.heading))) * 1000.0f;
                float currentHeading = heading;
                // For example, with heading 0, prevHeading 0, target 90 and both gaps at 0.25 s:
                // delta is 1.6, prodFrame is 40, the pull is 1000, and the new heading is 1000 /
                // 41.6, about 24 degrees.
                float newHeading = (prodFrame * currentHeading + (2.0f * currentHeading - prevHeading) * delta + rotationSpeed) / (delta + prodFrame);
                this.prevHeading = currentHeading;
                this.heading = newHeading;
                this.prevFrameTime = this.frameTime;
                this.frameTime = timex;
                // The view rotation is updated only after a move of at least 0.1 degrees.
                if (!(Math.abs(this.lastRotation - newHeading) < 0.1f)) {
                    this.lastRotation = this.heading;
                    this.setRotation(this.lastRotation);
                }
            } else {
                this.setRotation(this.heading);
            }
            // Re-invalidating here keeps onDraw stepping every frame.
            if (needsUpdate) {
                invalidate();
            }
        }
    }

    @Override
    public final void onVisibilityChanged(View view, int i) {
        super.onVisibilityChanged(view, i);
        // Steps run only while the view is VISIBLE.
        this.visible = i == View.VISIBLE;
    }
}
