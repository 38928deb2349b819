/*
 * Runnable that records one navigation sample: it takes the activity's last location, or four
 * zeros without one, and the primary speeder's average speed, then stores a NavDataRecord with a
 * time and heading and saves both speeders. A fixMode of "fake" uses the race start time, an
 * eight-field zero heading and the mode "start"; otherwise the heading joins both speeders' stats.
 */
package app.nav;

import android.location.Location;

import app.model.VrtlDatabase;
import app.nav2.NavDataRecord;

import com.lanrorix.inregata.Forker;

public final class PositionSendTask implements Runnable {
   public final Forker forker;
   public final String fixMode;
   public final int legId;
   public final String timeSpec;
   public final String tag;

   public PositionSendTask(Forker forker, String fixMode, int legId, String timeSpec, String tag) {
      this.forker = forker;
      this.fixMode = fixMode;
      this.legId = legId;
      this.timeSpec = timeSpec;
      this.tag = tag;
   }

   @Override
   public final void run() {
      String tagValue = this.tag;
      Forker activity = this.forker;
      Location location = activity.lastLocation;
      double[] fix = location != null
            ? new double[]{location.getLatitude(), activity.lastLocation.getLongitude(), activity.lastLocation.getSpeed(), activity.lastLocation.getBearing()}
            : new double[]{0.0D, 0.0D, 0.0D, 0.0D};
      String mode = this.fixMode;
      boolean fake = mode.equalsIgnoreCase("fake");
      if(fix.length != 0) {
         String code = activity.session.raceInfo.getField(0);
         String time;
         String heading;
         if(fake) {
            time = activity.session.raceInfo.startTime;
            heading = "0|0|0|0|0|0|0|0";
            mode = "start";
         } else {
            heading = activity.secondarySpeeder.formatStats() + "|" + activity.primarySpeeder.formatStats();
            time = "0";
         }

         float speed = activity.primarySpeeder.speedAverage;
         VrtlDatabase database = activity.db;
         NavDataRecord record = new NavDataRecord(fix, speed, mode, this.legId, database);

         // A failure here is swallowed, and a failing record save also skips both speeder saves.
         try {
            // Outside fake mode the time is always "0", so timeSpec is what gets stored and parsed
            // into deltaNav.
            if(time.equals("0")) {
               time = this.timeSpec;
            }

            record.croText = code + " " + time;
            record.deltaNav = (int)FormatUtils.parseTimeMillis(time, 0L);
            record.gpTimeBase = tagValue;
            record.heading = heading;
            record.save();
            activity.primarySpeeder.save(false, activity.db);
            activity.secondarySpeeder.save(true, activity.db);
         } catch (Exception e) {
         }
      }
   }
}
