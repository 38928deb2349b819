/*
 * Forwards race-update and Forker callbacks to a NavigationScreen, mostly by raising flags that
 * the screen's own update cycle acts on. Start-time, buoy and boat-status changes also post a UI
 * update through the Forker singleton. A signal switches the screen's tab, and a clear releases
 * the screen.
 */
package app.nav;

import android.location.Location;

import com.lanrorix.inregata.Forker;

import app.navigation.NavigationUpdater;
import app.quavovia.RaceUpdateListener;

import java.util.Arrays;

public final class NavigationScreenListener implements RaceUpdateListener, ForkerCallback {
    public final NavigationScreen owner;

    public NavigationScreenListener(NavigationScreen owner) {
        this.owner = owner;
    }

    @Override
    public void onRefresh() {
        // Runs only while firstRun is false, and leaves it false. It stops the timer, restarts it
        // from the map panel's race time with chronoPeriod, sets every timestamp slot to the new
        // time and installs a NavigationUpdater of kind 3.
        if (!owner.firstRun) {
            owner.race = owner.session.raceInfo;
            owner.timer.stop();
            owner.timer.start(owner.mapPanel.getRaceTime(), true);
            owner.timer.setPeriod(owner.chronoPeriod);
            long time = owner.timer.getTime();
            Arrays.fill(owner.timestamps, time);
            owner.timer.setListener(new NavigationUpdater(3, owner));
            owner.firstRun = false;
        }
    }

    @Override
    public void onStartTimeChanged() {
        Forker.getInstance().postUiUpdate(true);
        this.owner.selected = true;
    }

    @Override
    public void onBuoyChanged() {
        Forker.getInstance().postUiUpdate(true);
        this.owner.navigating = true;
    }

    @Override
    public void onCourseChanged() {
        this.owner.refreshing = true;
    }

    @Override
    public void onLocation(Location location) {
        this.owner.lastLocation = location;
    }

    @Override
    public void onStopRequested() {
        this.owner.closing = true;
    }

    @Override
    public void onClear() {
        this.owner.release();
    }

    @Override
    public void onBoatStatusChanged() {
        Forker.getInstance().postUiUpdate(true);
        this.owner.beeping = true;
    }

    @Override
    public void onSignal(int signal) {
        this.owner.currentTab = signal;
        this.owner.updateTabs();
    }
}
