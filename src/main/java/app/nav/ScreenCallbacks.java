/*
 * Passes race and Forker events to a RaceScreen by setting its public fields. The start-time, buoy
 * and boat-status events also post a UI update through the shared Forker instance first. onSignal
 * stores the phase and redraws it at once, and onClear stops the screen.
 */
package app.nav;

import android.location.Location;

import app.navigation.NavigationUpdater;
import app.quavovia.RaceUpdateListener;
import com.lanrorix.inregata.Forker;

import java.util.Arrays;

public final class ScreenCallbacks implements RaceUpdateListener, ForkerCallback {

   public final RaceScreen owner;


   public ScreenCallbacks(RaceScreen owner) {
      this.owner = owner;
   }

   @Override
   public void onRefresh() {
      RaceScreen screen = this.owner;
      // Runs only while init is false. It reloads raceInfo from the session and restarts the timer
      // from the map panel's race time with the crono period. It then resets every phase time to
      // now and attaches a NavigationUpdater built with argument 4.
      if(!screen.init) {
         screen.raceInfo = screen.session.raceInfo;
         screen.timer.stop();
         screen.timer.start(screen.mapPanel.getRaceTime(), true);
         screen.timer.setPeriod(screen.cronoPeriod);
         long now = screen.timer.getTime();
         Arrays.fill(screen.phaseTimes, now);
         screen.timer.setListener(new NavigationUpdater(4, screen));
         screen.init = false;
      }

   }

   @Override
   public void onStartTimeChanged() {
      Forker.getInstance().postUiUpdate(true);
      this.owner.finished = true;
   }

   @Override
   public void onBuoyChanged() {
      Forker.getInstance().postUiUpdate(true);
      this.owner.locked = true;
   }

   @Override
   public void onCourseChanged() {
      this.owner.started = true;
   }

   @Override
   public void onLocation(Location location) {
      this.owner.lastLocation = location;
   }

   @Override
   public void onStopRequested() {
      this.owner.stopPending = true;
   }

   @Override
   public void onClear() {
      this.owner.stop();
   }

   @Override
   public void onBoatStatusChanged() {
      Forker.getInstance().postUiUpdate(true);
      this.owner.hidden = true;
   }

   @Override
   public void onSignal(int phase) {
      RaceScreen screen = this.owner;
      screen.status = phase;
      screen.showPhase();
   }
}
