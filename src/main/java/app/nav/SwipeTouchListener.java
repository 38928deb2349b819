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
                forker.handleGestureStart();
                break;
            case 1:
                forker.handleGestureStart();
                break;
            case 2:
                forker.handleGestureStart();
                break;
            case 3:
                forker.handleGestureStart();
                break;
            case 4:
                forker.handleGestureStart();
                break;
            case 5:
                forker.handleGestureStart();
                break;
            case 6:
                forker.handleGestureStart();
                break;
            case 7:
                forker.handleGestureStart();
                break;
            case 8:
                forker.handleGestureStart();
                break;
            default:
                forker.handleGestureStart();
                break;
        }
    }

    public final void onGestureEnd() {
        switch (mode) {
            case 0:
                forker.handleGestureEnd();
                break;
            case 1:
                forker.handleGestureEnd();
                break;
            case 2:
                forker.handleGestureEnd();
                break;
            case 3:
                forker.handleGestureEnd();
                break;
            case 4:
                forker.handleGestureEnd();
                break;
            case 5:
                forker.handleGestureEnd();
                break;
            case 6:
                forker.handleGestureEnd();
                break;
            case 7:
                forker.handleGestureEnd();
                break;
            case 8:
                forker.handleGestureEnd();
                break;
            default:
                forker.handleGestureEnd();
                break;
        }
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return gestureDetector.onTouchEvent(motionEvent);
    }
}
