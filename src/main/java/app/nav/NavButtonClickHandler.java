/*
 * Routes taps on a RoutePanel's clock title and its three tab buttons. Kind 0 toggles start-time
 * blinking. Kinds 1 to 3 set subPhase, highlight a tab and call showPanel, which then draws the
 * track list, notifications or results.
 */
package app.nav;

import android.view.View;

public final class NavButtonClickHandler implements View.OnClickListener {
    public final int kind;
    public final RoutePanel owner;

    public NavButtonClickHandler(RoutePanel owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                owner.showStartTime = !owner.showStartTime;
                owner.timestamps[6] = owner.timer.getTime();
                owner.raceView.setBlinking(owner.showStartTime);
                return;
            case 1:
                owner.subPhase = 3;
                owner.selectTab(0);
                owner.routeShown = false;
                // routeShown must be false before showPanel runs, or showPanel skips drawing the
                // list.
                owner.showPanel();
                return;
            case 2:
                owner.subPhase = 0;
                owner.routeShown = false;
                owner.selectTab(1);
                owner.showPanel();
                return;
            default:
                owner.subPhase = 1;
                owner.routeShown = false;
                owner.selectTab(2);
                owner.showPanel();
                return;
        }
    }
}
