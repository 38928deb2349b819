/*
 * Turns horizontal flings into navigator calls: a rightward fling calls onGestureEnd and a
 * leftward one onGestureStart. Scrolls are never consumed, and onDown claims the event only while
 * the navigator is disabled.
 */
package app.quavovia;

import app.nav.SwipeTouchListener;

import android.view.GestureDetector;
import android.view.MotionEvent;

public final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    public final SwipeTouchListener navigator;

    public SwipeGestureListener(SwipeTouchListener navigator) {
        this.navigator = navigator;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        // True only while navigator.enabled is false.
        return !this.navigator.enabled;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        return super.onDoubleTap(e);
    }

    @Override
    public final void onLongPress(MotionEvent e) {
        super.onLongPress(e);
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        return super.onSingleTapUp(e);
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {
            float diffY = e2.getY() - e1.getY();
            float diffX = e2.getX() - e1.getX();
            // Horizontal travel must exceed vertical travel and 100 px, with horizontal speed
            // above 100 px/s. Example: diffX -150, diffY 20, velocityX -300 calls onGestureStart.
            if (Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) > 100.0f && Math.abs(velocityX) > 100.0f) {
                if (diffX > 0.0f) {
                    this.navigator.onGestureEnd();
                } else {
                    this.navigator.onGestureStart();
                }
                return true;
            }
        } catch (Exception exception) {
            // Any failure is printed, and the fling is reported as not consumed.
            exception.printStackTrace();
        }
        return false;
    }
}
