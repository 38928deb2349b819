/*
 * Passes each touch event to a GestureDetector whose SwipeGestureListener receives this object,
 * and moves Forker's index up in onGestureStart and down in onGestureEnd. Every mode, including
 * the default, makes the same call, so the mode does not change behaviour. enabled is the first
 * flag, or false for an empty array, and is not read here.
 */
package app.nav;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.lanrorix.inregata.Forker;

import app.quavovia.SwipeGestureListener;

public final class SwipeTouchListener implements android.view.View.OnTouchListener {
    public final Forker forker;
    public final boolean enabled;
    public final GestureDetector gestureDetector;
    public final int mode;

    /**
     * forker receives the index changes, while context is used only to build the GestureDetector;
     * a null flags array throws NullPointerException when its length is read.
     */
    public SwipeTouchListener(Forker forker, Forker context, boolean[] flags, int mode) {
        this.mode = mode;
        this.forker = forker;
        gestureDetector = new GestureDetector(context, new SwipeGestureListener(this));
        if (flags.length > 0) {
            enabled = flags[0];
        } else {
            enabled = false;
        }
    }

    public final void onGestureStart() {
        switch (mode) {
            case 0:
                forker.incrementIndex();
                break;
            case 1:
                forker.incrementIndex();
                break;
            case 2:
                forker.incrementIndex();
                break;
            case 3:
                forker.incrementIndex();
                break;
            case 4:
                forker.incrementIndex();
                break;
            case 5:
                forker.incrementIndex();
                break;
            case 6:
                forker.incrementIndex();
                break;
            case 7:
                forker.incrementIndex();
                break;
            case 8:
                forker.incrementIndex();
                break;
            default:
                forker.incrementIndex();
                break;
        }
    }

    public final void onGestureEnd() {
        switch (mode) {
            case 0:
                forker.decrementIndex();
                break;
            case 1:
                forker.decrementIndex();
                break;
            case 2:
                forker.decrementIndex();
                break;
            case 3:
                forker.decrementIndex();
                break;
            case 4:
                forker.decrementIndex();
                break;
            case 5:
                forker.decrementIndex();
                break;
            case 6:
                forker.decrementIndex();
                break;
            case 7:
                forker.decrementIndex();
                break;
            case 8:
                forker.decrementIndex();
                break;
            default:
                forker.decrementIndex();
                break;
        }
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // The detector's return value is passed straight back as the touch listener's result.
        return gestureDetector.onTouchEvent(motionEvent);
    }
}
