package app.nav;

import android.location.Location;

import com.lanrorix.inregata.Forker;

import app.quavovia.RaceUpdateListener;

/**
 * Turns race and activity events into flags on the controller. Most flags are read on a later UI
 * refresh rather than acting at once.
 */
public final class RaceEventListener implements RaceUpdateListener,
        ForkerCallback {

    public final NavController panel;

    public RaceEventListener(NavController panel) {
        this.panel = panel;
    }

    @Override
    public void onRefresh() {
        NavController panel = this.panel;
        // The timer is not restarted while the controller is still initializing.
        if (!panel.initializing) panel.restartTimer();
        FormatUtils.log("resume start");
    }

    @Override
    public void onStartTimeChanged() {
        Forker.getInstance().postUiUpdate(true);
        panel.stopRequested = true;
    }

    @Override
    public void onBuoyChanged() {
        Forker.getInstance().postUiUpdate(true);
        panel.running = true;
    }

    @Override
    public void onCourseChanged() {
        panel.restartRequested = true;
    }

    @Override
    public void onLocation(Location loc) {
        panel.lastLocation = loc;
    }

    @Override
    public void onStopRequested() {
        panel.finished = true;
    }

    @Override
    public void onClear() {
        panel.release();
    }

    @Override
    public void onBoatStatusChanged() {
        Forker.getInstance().postUiUpdate(true);
        panel.refreshRequested = true;
    }

    /**
     * count is used directly as the screen index to display.
     */
    @Override
    public void onSignal(int count) {
        panel.screenIndex = count;
        panel.showCurrentScreen();
    }
}
