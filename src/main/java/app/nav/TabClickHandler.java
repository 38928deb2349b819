/*
 * Maps taps on a NavigationScreen's tabs and clock to screen state. Each tab kind sets action,
 * clears pendingLoad and highlights its tab before handleNavState runs, so that call sees the new
 * values.
 */
package app.nav;

import android.view.View;

/**
 * kinds 0 to 2 choose tabs 0 to 2 with action 3, 0 and 1; any other kind toggles showStartTime and
 * stamps slot 5.
 */
public final class TabClickHandler implements View.OnClickListener {
    public final int kind;
    public final NavigationScreen owner;

    public TabClickHandler(NavigationScreen owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                owner.action = 3;
                owner.selectTab(0);
                owner.pendingLoad = false;
                owner.handleNavState();
                return;
            case 1:
                owner.action = 0;
                owner.pendingLoad = false;
                owner.selectTab(1);
                owner.handleNavState();
                return;
            case 2:
                owner.action = 1;
                owner.pendingLoad = false;
                owner.selectTab(2);
                owner.handleNavState();
                return;
            default:
                // Needs the screen's timer and raceView to be set. The toggled flag is passed to
                // setBlinking right away.
                owner.showStartTime = !owner.showStartTime;
                owner.timestamps[5] = owner.timer.getTime();
                owner.raceView.setBlinking(owner.showStartTime);
                return;
        }
    }
}
