/*
 * Forwards race-update and Forker callbacks to a RoutePanel by setting its request flags and
 * storing the latest location. Start-time, buoy and boat-status changes also post a UI update
 * through Forker. A clear stops the panel's timer and releases its map, and a signal sets the page
 * and redraws it through showPhase.
 */
package app.nav;

import android.location.Location;

import com.lanrorix.inregata.Forker;

import app.navigation.NavigationUpdater;
import app.quavovia.RaceUpdateListener;

import java.util.Arrays;

public final class RouteListener implements RaceUpdateListener, ForkerCallback {
    public final RoutePanel owner;

    public RouteListener(RoutePanel owner) {
        this.owner = owner;
    }

    @Override
    public void onRefresh() {
        // Runs while initialized is false, which is how the RoutePanel constructor leaves it, and
        // does not change it. So each refresh restarts the timer from the map's race time and
        // resets every timestamp slot.
        if (!owner.initialized) {
            owner.race = owner.session.raceInfo;
            owner.timer.stop();
            owner.timer.start(owner.mapPanel.getRaceTime(), true);
            owner.timer.setPeriod(owner.cronoPeriod);
            long time = owner.timer.getTime();
            Arrays.fill(owner.timestamps, time);
            owner.timer.setListener(new NavigationUpdater(2, owner));
            owner.initialized = false;
        }
    }

    @Override
    public void onStartTimeChanged() {
        Forker.getInstance().postUiUpdate(true);
        this.owner.stopRequested = true;
    }

    @Override
    public void onBuoyChanged() {
        Forker.getInstance().postUiUpdate(true);
        this.owner.resetRequested = true;
    }

    @Override
    public void onCourseChanged() {
        this.owner.reloadRequested = true;
    }

    @Override
    public void onLocation(Location location) {
        this.owner.lastLocation = location;
    }

    @Override
    public void onStopRequested() {
        this.owner.exitRequested = true;
    }

    @Override
    public void onClear() {
        this.owner.stopTimer();
    }

    @Override
    public void onBoatStatusChanged() {
        Forker.getInstance().postUiUpdate(true);
        this.owner.refreshRequested = true;
    }

    @Override
    public void onSignal(int signal) {
        this.owner.page = signal;
        this.owner.showPhase();
    }
}
