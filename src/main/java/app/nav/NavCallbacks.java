/*
 * Forwards race and service events to a QuavoviaController. A refresh reinitialises its
 * chronometer, a stop request only sets paused, a clear releases it, and a signal stores the value
 * as its state before refreshing the tabs. Every other event is ignored.
 */
package app.nav;

import android.location.Location;

import app.quavovia.RaceUpdateListener;

public final class NavCallbacks implements RaceUpdateListener, ForkerCallback {
    public final QuavoviaController owner;

    public NavCallbacks(QuavoviaController owner) {
        this.owner = owner;
    }

    @Override
    public void onRefresh() {
        owner.initChrono();
    }

    @Override
    public void onBuoyChanged() {
    }

    @Override
    public void onCourseChanged() {
    }

    @Override
    public void onStartTimeChanged() {
    }

    @Override
    public void onLocation(Location l) {
    }

    @Override
    public void onStopRequested() {
        owner.paused = true;
    }

    @Override
    public void onClear() {
        owner.release();
    }

    @Override
    public void onBoatStatusChanged() {
    }

    @Override
    public void onSignal(int value) {
        owner.state = value;
        owner.refreshTabs();
    }

}
