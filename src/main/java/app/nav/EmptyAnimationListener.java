/*
 * Animation listener whose start, repeat and end callbacks all do nothing, for APIs that require a
 * listener.
 */
package app.nav;

import android.view.animation.Animation;

public final class EmptyAnimationListener implements Animation.AnimationListener {
    @Override public final void onAnimationEnd(Animation animation) {}
    @Override public final void onAnimationRepeat(Animation animation) {}
    @Override public final void onAnimationStart(Animation animation) {}
}
