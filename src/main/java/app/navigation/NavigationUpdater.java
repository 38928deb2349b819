/*
 * Runs each screen's periodic refresh from a shared Chronometer: the owner builds one
 * NavigationUpdater per screen and calls dispatchTick, which casts target according to kind and
 * runs that screen's update inline or through updateBoatState and updateRoadState. Each branch
 * reads the clock parts and milliseconds once per tick. It then gates each job, such as the clock
 * label, server sends, the blink reset and the navigation refresh, on its own timestamps slot, so
 * every job keeps its own interval. The navigation refresh feeds the latest fix into a
 * WaypointTracker, fills rows and views, then acts on at most one pending request flag. Every path
 * that stops or releases a screen sets the flag tested at the top of its branch, so later ticks
 * return at once.
 */
package app.navigation;

import core.Chronometer;

import app.nav.AnimationCallback;
import app.nav.NavigationScreen;
import app.nav.RaceScreen;
import app.nav.NavController;
import app.nav.FormatUtils;
import app.nav.RoutePanel;
import app.nav.QuavoviaController;
import app.nav.ActionRunnable;

import app.quavovia.MainPanel;

import app.model.Boa;
import app.model.ChatConfig;
import app.model.RaceInfo;

import app.nav2.WaypointTracker;
import app.nav2.CompassData;
import app.nav2.SpeedHistory;

import app.tone.HandlerTimerTask;
import app.tone.TonePlayer;
import app.tone.ToneSession;


import app.prefs.PrefsHolder;

import android.content.SharedPreferences;
import android.location.Location;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;


import com.lanrorix.inregata.Forker;
import com.lanrorix.inregata.R;

import java.text.DecimalFormat;
import java.util.Timer;

/**
 * Dispatches one clock tick to the screen object held in target, choosing the update routine by
 * kind.
 */
public final class NavigationUpdater
{
    /**
     * Selects the branch in dispatchTick: 2 is a RoutePanel, 3 a NavigationScreen, 4 a RaceScreen,
     * 5 a NavController, and any other value is treated as a QuavoviaController.
     */
    public final int kind;

    /**
     * The screen object for this updater, cast in dispatchTick to the type that kind selects; a
     * cast to the wrong type throws ClassCastException at the first tick.
     */
    public final Object target;

    /**
     * Stores the pair as given; nothing here ties kind to the runtime type of target, so a
     * mismatch only shows when dispatchTick first casts it.
     */
    public NavigationUpdater(int kind, Object target)
    {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Called once per clock tick. clock.getParts() gives a long array whose entries 0, 1 and 2 the
     * road screen reads as hours, minutes and seconds and whose entry 4 every branch compares with
     * -1, 0 or 1. clock.getTime() gives the millisecond value that each interval gate compares
     * against its slot.
     */
    public void dispatchTick(Chronometer clock)
    {
        switch (kind)
        {
            case 2:
            {
                // kind 2 must carry a RoutePanel, or this cast throws.
                RoutePanel panel = (RoutePanel) target;
                // Set by the start, stop and exit paths below; once true, every later tick returns
                // here before touching views or the timer.
                if (panel.finished)
                {
                    return;
                }
                // Read once and reused for the label, awaitingStart and the timer row, so all
                // three see the same clock reading within a tick.
                long[] arrTimes = clock.getParts();
                if (panel.phase == 1)
                {
                    // The clock view is looked up once and cached in titleView; the label is only
                    // written while phase is 1.
                    if (panel.titleView == null)
                    {
                        panel.titleView = (TextView) panel.root.findViewById(R.id.clock_green);
                    }
                    TextView textMode = panel.titleView;
                    // While showStartTime is set the label is field 3 of the session's race info;
                    // otherwise it is the elapsed timer formatted with parts[4] passed as the int
                    // argument.
                    String label = panel.showStartTime ? panel.session.raceInfo.getField(3) :
                            FormatUtils.formatElapsed(panel.timer.getElapsed(), (int) arrTimes[4], true);
                    textMode.setText(label);
                }
                // Recomputed every tick: true only when parts[4] equals 1 and speed, the
                // crossTrackRate stored by the previous refresh, is positive. Clearing it further
                // down therefore lasts for the rest of this tick only.
                panel.awaitingStart = arrTimes[4] == 1 && panel.speed > 0.0;
                // Every gate below compares this value with its own slot and stores it there when
                // it fires, so slots 0, 5, 6 and 7 run on independent schedules.
                long timerMillis = clock.getTime();
                // Without a fix, only the clock label above is updated this tick.
                if (panel.lastLocation != null)
                {
                    // Slot 5 throttles the countdown row; e.g. with starterRowTime 1000 and slot 5
                    // at 40000, a tick at 40999 is skipped and one at 41000 redraws the row and
                    // stores 41000.
                    if ((timerMillis - panel.timestamps[5] >= panel.starterRowTime))
                    {
                        panel.timestamps[5] = timerMillis;
                        // Row 3 gets the prefix TMR while parts[4] is negative and CRO otherwise,
                        // followed by the two formatted duration parts.
                        String[] timeStrings = FormatUtils.formatDurationParts(arrTimes, arrTimes[4]);
                        panel.infoRows.get(3).setTexts(arrTimes[4] < 0 ? "TMR" : "CRO", timeStrings[0], timeStrings[1]);
                        // A list child index is the adapter position minus the first visible
                        // position, e.g. position 3 with first visible 1 is child 2; a null child
                        // means row 3 is off screen and is left to the adapter notification in the
                        // refresh.
                        View view = panel.infoList.getChildAt(3 - panel.infoList.getFirstVisiblePosition());
                        if (view != null)
                        {
                            // Passing the existing child as convertView rebinds it in place; the
                            // returned view is not used.
                            panel.infoAdapter.getView(3, view, panel.infoList);
                        }
                    }

                    // Slot 7 throttles the periodic "nav" send. As on the navigation screen it
                    // runs before the refresh below, which may stop the timer.
                    if ((timerMillis - panel.timestamps[7] >= panel.srvTimeStore))
                    {
                        // Sends the current boa id, timer label, the nav tag and the boa name
                        // through the Forker singleton's sender.
                        panel.timestamps[7] = timerMillis;
                        Forker.getInstance().startSender(panel.currentBoa.id, panel.timer.getLabel(), "nav", panel.currentBoa.name);
                    }

                    // Slot 0 gates the main navigation refresh; it is stamped only at the end of
                    // this block, so the start path, which returns early, leaves it unchanged.
                    if ((timerMillis - panel.timestamps[0] >= panel.uiLatencyMs))
                    {
                        // Feeds the fix, the current boa's parsed coordinates, its range and
                        // selectedIndex into the tracker; every distance, bearing and speed read
                        // below comes from this update.
                        panel.tracker.update
                                (
                                        panel.lastLocation,
                                        Boa.parseCoordinate(panel.currentBoa.latitude),
                                        Boa.parseCoordinate(panel.currentBoa.longitude),
                                        panel.currentBoa.range,
                                        panel.selectedIndex
                                );
                        // lineLength and brglp from the current boa are copied into the compass
                        // before setData, refresh and compute run.
                        CompassData compass = panel.compass;
                        Boa boa = panel.currentBoa;
                        compass.offsetDeg = boa.lineLength;
                        compass.magneticVariation = boa.brglp;
                        float bearing = panel.tracker.current.getBearing();
                        float speed = panel.tracker.getSpeedKnots();
                        float distance = panel.tracker.distance();
                        WaypointTracker tracker = panel.tracker;
                        // Location.bearingTo returns -180 to 180 degrees; negatives are shifted by
                        // 360 so the compass gets 0 to 360, e.g. -45 becomes 315.
                        float bearingTo = tracker.current.bearingTo(tracker.target);
                        compass.setData(bearing, speed, distance, bearingTo < 0.0F ? bearingTo + 360.0F : bearingTo);
                        // speed is read before this refresh and compute run, and the next tick's
                        // awaitingStart test uses it.
                        panel.speed = panel.compass.crossTrackRate;
                        panel.compass.refresh();
                        // compute gets the tracker distance and current crossTrackRate, with the
                        // fixed values -999999, false and 999 where the road screen passes its
                        // stored delta, penaltyPending and signed heading offset.
                        panel.compass.compute
                                (
                                        panel.tracker.distance(),
                                        -999999L,
                                        panel.compass.crossTrackRate,
                                        false,
                                        999f
                                );
                        // Entries 2, 3 and 4 of getRows fill boa rows 1 and 2; row 2 shows entry 4
                        // on both sides around the line length followed by " mt.".
                        String[] row = panel.compass.getRows();
                        panel.setBoaRow(1, row[2], " ", row[3]);
                        panel.setBoaRow(2, row[4], "< " + panel.currentBoa.lineLength + " mt. >", row[4]);
                        // Row 0 shows only brglp with a degree sign and an arrow, with empty side
                        // cells.
                        panel.setBoaRow(0, "", panel.currentBoa.brglp + "\u00B0 >", "");

                        // Entries 0 and 1 of displayValues fill the speed row beside the speed
                        // label.
                        String[] speedParts = panel.compass.displayValues;
                        panel.setDataRow(0, panel.stringOf(R.string.label_data_speed), speedParts[0], speedParts[1]);

                        // Row 1 pairs the quote label and speedText with the ETA label; row 2 then
                        // shows etaText alone in the middle cell.
                        panel.setDataRow(1, panel.stringOf(R.string.label_data_quote), panel.compass.speedText,
                                panel.stringOf(R.string.label_data_ETA));

                        panel.setDataRow(2, "", panel.compass.etaText, "");

                        SpeedHistory history = panel.history;
                        // A start is recorded only when awaitingStart held this tick, the compass
                        // reports offCourse and the race penalty is exactly 0.
                        if (panel.awaitingStart && panel.compass.offCourse && panel.race.penalty == 0d)
                        {
                            // The start fires when trackSideLabel and sideLabel differ, ignoring
                            // case; equal labels clear awaitingStart, which is recomputed at the
                            // top of the next tick.
                            if (!panel.compass.trackSideLabel.equalsIgnoreCase(panel.compass.sideLabel))
                            {
                                // The label is captured once so endTime and elapsedMs come from
                                // the same reading; the start record is sent before the race
                                // fields change.
                                String label = panel.timer.getLabel();
                                Forker.getInstance().startSender(panel.currentBoa.id, panel.timer.getLabel(), "start", panel.currentBoa.name);

                                panel.race.endTime = label;
                                panel.race.boaIndex = panel.selectedIndex;
                                // speedKnots scales stats[5] by 1.94384, the metres-per-second to
                                // knots factor; odometer takes peakSpeed and distance the top
                                // speed in knots.
                                panel.race.speedKnots = history.stats[5] * 1.94384F;
                                panel.race.odometer = history.peakSpeed;
                                panel.race.distance = history.getTopSpeedKnots();
                                // Converts the captured label to milliseconds, with 0 as the
                                // fallback argument.
                                panel.race.elapsedMs = FormatUtils.parseTimeMillis(label, 0L);
                                // The race is saved through the session, then handed to Forker and
                                // to the map panel's trip, in that order.
                                panel.session.saveInfo(panel.race, false);
                                Forker.getInstance().setState(panel.race);
                                MainPanel mainPanel = panel.mapPanel;
                                RaceInfo race = panel.race;
                                // A null mapPanel would throw on this assignment; the catch lets
                                // the stop sequence go on regardless.
                                try
                                {
                                    mainPanel.trip = race;
                                } catch (Exception ignored)
                                {
                                }
                                // Setting finished before stopping the timer makes every later
                                // tick return at the top of this branch.
                                panel.finished = true;
                                // Writes 5 under the statoregata key; the navigation screen writes
                                // 3 or 4, the race screen 4 and the road screen 2 under the same
                                // key when they end.
                                panel.mapPanel.database.saveXmlKey("statoregata", 5, 0);
                                panel.stopTimer();

                                Forker.getInstance().updateStatusView();
                                // The stopped panel is used no more in this tick.
                                return;

                            } else
                            {
                                panel.awaitingStart = false;
                            }
                        }

                        // Both adapters are notified after all row setters, so their lists redraw
                        // with this tick's values.
                        panel.infoAdapter.notifyDataSetChanged();
                        panel.boatAdapter.notifyDataSetChanged();

                        // Phase 1 rebuilds the panel and speed graph, phase 2 updates map data and
                        // phase 3 shows the panel; any other phase skips this step.
                        switch (panel.phase)
                        {
                            case 1:
                                if (panel.phase == 1)
                                {
                                    // ensurePanel is called before raceView is read, so showSpeed
                                    // gets peak, ceiling, floor and average from the speed
                                    // history.
                                    panel.ensurePanel();
                                    panel.raceView.showSpeed(history.peakSpeed, history.speedCeiling, history.speedFloor, history.speedAverage);
                                }
                                if (panel.phase == 2)
                                {
                                    panel.mapPanel.updateOdometer(FormatUtils.formatFloat(1, history.peakSpeed));
                                }
                                panel.phase = 1;

                                // The battery view is refreshed unless the dashboard is INVISIBLE,
                                // so both VISIBLE and GONE pass this test.
                                if (panel.root.findViewById(R.id.dashboard).getVisibility() != View.INVISIBLE)
                                {
                                    Forker.getInstance().updateBattery();
                                }

                                panel.refreshPanel();
                                break;

                            case 2:
                                panel.updateMapData();
                                break;

                            case 3:
                                panel.showPanel();
                        }

                        // The null check skips the POI call when no map is set, such as between a
                        // teardown and initMap.
                        if (panel.mapPanel.map != null)
                        {
                            panel.mapPanel.map.setBoaPOI(-1);
                        }

                        // The race is reloaded from the session once when any of these four
                        // requests is set, before its branch runs; exitRequested alone does not
                        // reload it.
                        if (panel.resetRequested || panel.refreshRequested || panel.stopRequested || panel.reloadRequested)
                        {
                            panel.race = panel.session.loadData(false);
                        }

                        // Only the first set request, in the order reset, refresh, stop, reload,
                        // exit, is handled per refresh; the others stay set until a later refresh
                        // reaches them.
                        if (panel.resetRequested)
                        {
                            panel.resetRequested = false;
                            panel.pending = true;
                            panel.updateMap = true;

                            // Reset looks up the current boa by selectedIndex and the next route
                            // as boa number 1, then rebuilds the tracker, compass and map from
                            // them.
                            int currentBoa = panel.selectedIndex;
                            panel.currentBoa = panel.mapPanel.database.findBoaByField("num", currentBoa);
                            panel.nextRoute = panel.mapPanel.database.findBoaByField("num", 1);
                            // The provider string is only a label for the synthetic location,
                            // whose coordinates come from nextRoute.
                            panel.fakeLocation = new Location("1aboa");
                            panel.fakeLocation.setLatitude(Boa.parseCoordinate(panel.nextRoute.latitude));
                            panel.fakeLocation.setLongitude(Boa.parseCoordinate(panel.nextRoute.longitude));
                            panel.tracker = new WaypointTracker();
                            View compassView = panel.root.findViewById(R.id.skin_iv);
                            panel.compass = new CompassData(compassView);
                            // The old map's listener is detached and the reference dropped before
                            // initMap builds a new map.
                            panel.mapPanel.map.setCustomEventListener(null);
                            panel.mapPanel.map = null;
                            panel.mapPanel.initMap();

                        } else if (panel.refreshRequested)
                        {
                            // Refresh pushes the reloaded race and the session start time into
                            // raceView and rebuilds its grid; without a raceView it only clears
                            // the request and sets pending.
                            panel.pending = true;
                            panel.refreshRequested = false;
                            if (panel.raceView != null)
                            {
                                panel.raceView.race = panel.race;
                                panel.raceView.setStartTime(panel.session.getStartTime());
                                panel.raceView.updateGrid(true);
                                panel.mapPanel.refreshResults();
                            }

                        } else if (panel.stopRequested)
                        {
                            // Stop ends the panel without saving the race, stops the timer and
                            // resets Forker state with true.
                            panel.pending = true;
                            panel.stopRequested = false;
                            panel.finished = true;
                            panel.stopTimer();
                            Forker.getInstance().resetState(true);

                        } else if (panel.reloadRequested)
                        {
                            // Reload loads the race a second time, drops raceView and lets
                            // ensurePanel build it again.
                            panel.pending = true;
                            panel.reloadRequested = false;
                            panel.race = panel.session.loadData(false);
                            panel.raceView = null;
                            panel.ensurePanel();

                        } else if (panel.exitRequested)
                        {
                            // Exit is checked last, so any other pending request is handled first;
                            // it finishes the panel and shuts Forker down.
                            panel.exitRequested = false;
                            panel.finished = true;

                            panel.stopTimer();
                            Forker.getInstance().shutdown();
                        }

                        // Stamped with this tick's timerMillis, so the next refresh waits
                        // uiLatencyMs from the start of this tick.
                        panel.timestamps[0] = timerMillis;
                    }

                    // Slot 6 ends the start-time display: when it fires while showStartTime is
                    // set, the flag is cleared and blinking stops, so the label goes back to
                    // elapsed time. The slot advances whether or not the flag is set, so the start
                    // time can stay up for at most one interval.
                    if ((timerMillis - panel.timestamps[6] >= panel.maxDashViews))
                    {
                        panel.timestamps[6] = timerMillis;
                        if (panel.showStartTime)
                        {
                            panel.showStartTime = false;
                            // raceView is expected to exist whenever showStartTime is set; otherwise
                            // this throws.
                            panel.raceView.setBlinking(false);
                        }
                    }
                }
                break;
            }

            case 3:
            {
                NavigationScreen scr = (NavigationScreen) target;
                // Set by the last-leg, selected and closing paths; once true, every tick returns
                // here.
                if (scr.finished)
                {
                    return;
                }
                long[] timerArr = clock.getParts();
                // The clock view is cached in statusText on first use and written only while
                // sectionIndex is 1.
                if (scr.sectionIndex == 1)
                {
                    if (scr.statusText == null)
                    {
                        scr.statusText = (TextView) scr.rootView.findViewById(R.id.clock_green);
                    }
                    TextView textMode = scr.statusText;
                    String label = scr.showStartTime ? scr.session.raceInfo.getField(3) :
                            FormatUtils.formatElapsed(scr.timer.getElapsed(), (int) timerArr[4], true);
                    textMode.setText(label);
                }
                long timerMillis = clock.getTime();
                // Without a fix, no wait handling, send, blink reset or refresh runs.
                if (scr.lastLocation != null)
                {
                    // hasStoredBoat marks a wait at the current boa; storedBoatTime is the
                    // elapsed-timer value at which the wait ends.
                    if (scr.hasStoredBoat)
                    {
                        long currentElapsed = scr.timer.getElapsed();
                        long waitUntil = scr.storedBoatTime;
                        // When the wait is over, the boatmp database key and the blindtmp
                        // preference for this boa are removed, tmp moves into extmp and becomes 0,
                        // and rotation and the dashboard are restored.
                        if (currentElapsed >= waitUntil)
                        {
                            String currentBoaId = String.valueOf(scr.currentBoa.id);
                            scr.mapPanel.database.deleteXmlKey("boatmp" + currentBoaId);

                            PrefsHolder prefs = scr.mapPanel.helper;
                            String blindKey = "blindtmp" + currentBoaId;
                            SharedPreferences.Editor editor = prefs.editor;
                            // A failure while removing the preference is swallowed so the boa
                            // update and flag reset still run.
                            try
                            {
                                editor.remove(blindKey);
                                editor.commit();
                            } catch (Exception ignored)
                            {
                            }
                            Boa boa = scr.currentBoa;
                            boa.extmp = boa.tmp;
                            boa.tmp = 0;
                            scr.mapPanel.database.updateBoa(boa);
                            scr.storedBoatTime = 0L;
                            scr.hasStoredBoat = false;
                            scr.setRotating(false);
                            scr.updateDashboard();

                        } else
                        {
                            // Otherwise the remaining wait is shown in the TMR row, row 2 in blind
                            // mode and row 3 otherwise; e.g. waitUntil 600000 with 540000 elapsed
                            // leaves 60000 ms.
                            long remainingTime = waitUntil - scr.timer.getElapsed();
                            String[] timeParts = FormatUtils.formatTimeParts(-1, remainingTime);
                            if (scr.blindMode)
                            {
                                scr.setDataRow(2, "TMR", timeParts[0], timeParts[1]);
                            } else
                            {
                                scr.setDataRow(3, "TMR", timeParts[0], timeParts[1]);
                            }
                        }

                    }

                    // Slot numbers differ from the route panel: here slot 6 throttles the nav
                    // record and slot 5 the blink reset.
                    if (timerMillis - scr.timestamps[6] >= scr.srvTimeStore)
                    {
                        scr.timestamps[6] = timerMillis;
                        scr.sendRecord("nav");
                    }

                    // Clears the start-time display and blinking once the interval passes; the
                    // slot advances whether or not showStartTime was set.
                    if (timerMillis - scr.timestamps[5] >= scr.maxDashView)
                    {
                        scr.timestamps[5] = timerMillis;
                        if (scr.showStartTime)
                        {
                            scr.showStartTime = false;
                            scr.raceView.setBlinking(false);
                        }
                    }

                    // Unlike the route panel, slot 0 is stamped as the refresh starts, so the
                    // last-leg path, which returns early, still advances it.
                    if (timerMillis - scr.timestamps[0] >= scr.updateLatency)
                    {
                        scr.timestamps[0] = timerMillis;
                        // Same tracker update as the route panel, with legIndex as the last
                        // argument.
                        scr.tracker.update
                                (
                                        scr.lastLocation,
                                        Boa.parseCoordinate(scr.currentBoa.latitude),
                                        Boa.parseCoordinate(scr.currentBoa.longitude),
                                        scr.currentBoa.range,
                                        scr.legIndex
                                );

                        // A running wait selects the reduced display below; otherwise full
                        // navigation, leg completion and boa rounding run.
                        boolean depMode = scr.hasStoredBoat;
                        SpeedHistory history = scr.speedHistory;
                        if (!depMode)
                        {
                            // rightVisible only decides whether the dial and rows are drawn; the
                            // leg checks after it run either way.
                            View rightPanel = scr.rootView.findViewById(R.id.charts);
                            boolean rightVisible = rightPanel.getVisibility() == View.VISIBLE;
                            float distance = scr.tracker.distance();
                            int safetyRadius = scr.currentBoa.range;
                            float radius = safetyRadius;
                            // True when the distance to the edge of the boa's circle is under
                            // minBoaMode; e.g. distance 60, range 50 and minBoaMode 20 give 10,
                            // which is under 20.
                            boolean deadZone = (distance - radius) < scr.minBoaMode;
                            int deviation = scr.tracker.deviation();
                            WaypointTracker tracker = scr.tracker;
                            // The tracker's reusable fakeLocation is moved to the next boa, so
                            // trueBearing is the bearing from the current target to the next one.
                            double latitude = Boa.parseCoordinate(scr.nextBoa.latitude);
                            double longitude = Boa.parseCoordinate(scr.nextBoa.longitude);
                            Location reference = tracker.fakeLocation;
                            reference.setLatitude(latitude);
                            reference.setLongitude(longitude);
                            float trueBearing = tracker.target.bearingTo(reference);
                            // Entries 0 and 1 of formatParts fill the speed row and entry 2 is
                            // parsed as a number below; formatTarget gives the texts for rows 2
                            // and 3.
                            String[] speedParts = scr.tracker.formatParts(0L);
                            String[] boaData = scr.tracker.formatTarget();
                            if (rightVisible)
                            {

                                // The dial's last angle is trueBearing minus the current heading,
                                // e.g. a next-leg bearing of 120 with heading 90 gives 30.
                                scr.compassDial.showTarget
                                        (
                                                deviation,
                                                deadZone,
                                                distance,
                                                safetyRadius,
                                                -scr.tracker.current.getBearing() + trueBearing,
                                                false
                                        );
                                // The compass view turns by minus the heading, so it stays aligned
                                // while the boat turns.
                                scr.compassView.rotate(-scr.tracker.current.getBearing());
                                // The pass-between text shows inside the dead zone when the
                                // deviation is within asin(range / distance) in degrees; e.g.
                                // range 50 at distance 100 gives 30, so a deviation of 20
                                // qualifies. If range exceeds distance, asin gives NaN and the
                                // test is false.
                                if (deadZone && Math.toDegrees(Math.asin(radius / distance)) > Math.abs(deviation))
                                {
                                    String hazardText = scr.loadString(R.string.label_display_passBETWEENBUOYPROAS);
                                    // Positive deviations get a "+ " prefix, negatives "- ", and
                                    // zero shows the text bare.
                                    if (deviation > 0) hazardText = "+ ".concat(hazardText);
                                    scr.setDataRow(0, "", deviation < 0 ? "- " + hazardText : hazardText, "");

                                } else
                                {
                                    // The pattern prints signed whole degrees, e.g. 12 as "+ 12°"
                                    // and -5 as "- 5°"; zero is replaced by a plain "0°".
                                    DecimalFormat degreeFormat = new DecimalFormat("+ #\u00B0;- #\u00B0");
                                    String out = degreeFormat.format(deviation);
                                    if (deviation == 0) out = "0\u00B0";
                                    scr.setDataRow(0, "", out, "");
                                }

                                scr.setRowValues(1, scr.loadString(R.string.label_data_speed), speedParts[0], speedParts[1]);

                                scr.setRowValues(2, "", boaData[1], boaData[2]);

                                scr.setRowValues(3, "", boaData[0], "");
                                scr.updateDashboard();
                            }

                            // On the last leg the screen ends either way: 3 is written when
                            // distance is at least speedFactor and 4 otherwise, then a final nav
                            // record is sent and the screen released.
                            if (scr.legIndex == scr.legCount)
                            {
                                if (distance >= scr.speedFactor)
                                {
                                    scr.finished = true;
                                    scr.mapPanel.database.saveXmlKey("statoregata", 3, 0);
                                    scr.sendRecord("nav");

                                    scr.release();
                                    Forker.getInstance().updateStatusView();

                                } else
                                {
                                    scr.finished = true;
                                    scr.mapPanel.database.saveXmlKey("statoregata", 4, 0);
                                    scr.sendRecord("nav");

                                    scr.release();
                                    Forker.getInstance().updateStatusView();
                                }
                                // The released screen is used no more in this tick.
                                return;

                            } else
                            {
                                // The parsed value is only used when entry 1 contains "mt.", where
                                // it feeds the beeper and the range test.
                                float speedKnots = Float.parseFloat(speedParts[2]);
                                if (speedParts[1].contains("mt."))
                                {
                                    // The beeper gets this value while entry 1 contains "mt.", and
                                    // 9999 otherwise and when a wait starts.
                                    scr.beeper.onDistance(speedKnots);

                                    // Inside the boa's range the code either starts a wait or
                                    // rounds the boa and moves to the next leg.
                                    if (speedKnots < radius)
                                    {

                                        // A wait starts only if storedBoatTime is positive and no
                                        // boatmp entry exists for this boa; the entry written here
                                        // keeps a second wait from starting for the same boa.
                                        if (scr.storedBoatTime > 0L && scr.mapPanel.database.getXmlEntry("boatmp" + scr.currentBoa.id) == null)
                                        {
                                            long currentTimer = scr.timer.getElapsed();
                                            // The wait lasts |tmp| minutes past the current
                                            // elapsed time; e.g. tmp -3 with 120000 elapsed gives
                                            // 300000, and the negative tmp also turns on blind
                                            // mode.
                                            scr.storedBoatTime = Math.abs(scr.currentBoa.tmp) * 60000L + currentTimer;
                                            scr.blindMode = scr.currentBoa.tmp < 0;
                                            // The end time is stored, cast to int, under boatmp
                                            // with flag 1, and blind mode under blindtmp, the same
                                            // keys removed when the wait ends.
                                            scr.mapPanel.database.saveXmlKey("boatmp" + scr.currentBoa.id, (int) scr.storedBoatTime, 1);

                                            PrefsHolder prefs = scr.mapPanel.helper;
                                            String blindKey = "blindtmp" + scr.currentBoa.id;
                                            boolean blind = scr.blindMode;
                                            SharedPreferences.Editor editor = prefs.editor;
                                            editor.putBoolean(blindKey, blind);
                                            editor.commit();
                                            scr.beeper.onDistance(9999.0);

                                            scr.hasStoredBoat = true;
                                            // In blind mode the dial is cleared with zero angles
                                            // and 9999 for distance and radius, and the view
                                            // rotates until the wait ends.
                                            if (scr.blindMode)
                                            {
                                                scr.compassDial.showTarget
                                                        (
                                                                0f,
                                                                false,
                                                                9999.0f,
                                                                9999,
                                                                0f,
                                                                false
                                                        );
                                                scr.setRotating(true);
                                            }

                                        } else
                                        {

                                            // Rounding: a boa record is sent, and the race gets
                                            // the leg index, speeds and elapsed time from the same
                                            // label before it is saved and handed to Forker and
                                            // the map panel.
                                            String label = scr.timer.getLabel();
                                            scr.sendRecord("boa");
                                            scr.race.boaIndex = scr.legIndex;
                                            scr.race.speedKnots = history.stats[5] * 1.94384F;
                                            scr.race.odometer = history.peakSpeed;
                                            scr.race.distance = history.getTopSpeedKnots();
                                            scr.race.elapsedMs = FormatUtils.parseTimeMillis(label,
                                                    0L);

                                            scr.session.saveInfo(scr.race, false);
                                            Forker.getInstance().setState(scr.race);
                                            MainPanel mainPanel = scr.mapPanel;
                                            RaceInfo race = scr.race;
                                            try
                                            {
                                                mainPanel.trip = race;
                                            } catch (Exception ignored)
                                            {
                                            }
                                            // Slot 3 takes the timer's time at the moment of
                                            // rounding.
                                            scr.timestamps[3] = scr.timer.getTime();
                                            Forker.getInstance().flushSpeeders(1);

                                            // selectBoa must run before reading currentBoa.range,
                                            // so the beeper uses the new buoy's radius.
                                            scr.loadRoute();
                                            scr.beeper.baseDistance = scr.currentBoa.range;
                                            Forker forker = Forker.getInstance();

                                            // ActionRunnable 0 on Forker is posted to the main
                                            // looper to run 5000 ms later.
                                            Handler handler = new Handler(Looper.getMainLooper());
                                            handler.postDelayed(new ActionRunnable(0, forker), 5000L);

                                            // The progress_wheel view plays anim1, and
                                            // AnimationCallback 0 bound to this screen is set as
                                            // its listener.
                                            View effect = (ImageView) scr.rootView.findViewById
                                                    (
                                                            R.id.progress_wheel
                                                    );

                                            Animation anim = AnimationUtils.loadAnimation
                                                    (
                                                            scr.forker.getApplicationContext(),
                                                            R.anim.anim1
                                                    );

                                            effect.startAnimation(anim);
                                            anim.setAnimationListener(new AnimationCallback(0, scr));

                                            // Rows 0 and 4 get flags false, true, false; setting
                                            // mode to 0 also makes the counter below reset to 0.
                                            scr.rows.get(0).setFlags(false, true, false);
                                            scr.rows.get(4).setFlags(false, true, false);
                                            scr.mode = 0;
                                        }
                                    }

                                } else
                                {
                                    // Any unit other than "mt." sends 9999 to the beeper.
                                    scr.beeper.onDistance(9999.0);
                                }
                            }

                        } else
                        {
                            // During a wait only the charts view is drawn: blind mode blanks the
                            // rows and shows ATTESA, otherwise the dial and speed stay live with
                            // ATTESA in row 2.
                            View rightPanel = scr.rootView.findViewById(R.id.charts);
                            boolean visible = rightPanel.getVisibility() == View.VISIBLE;
                            if (scr.blindMode)
                            {
                                if (visible)
                                {
                                    scr.setRowValues(0, " ", "ATTESA", " ");
                                    scr.setRowValues(1, " ", " ", " ");
                                    scr.setRowValues(3, " ", "", " ");
                                    scr.updateDashboard();
                                }

                            } else
                            {
                                if (visible)
                                {
                                    // Same dial, dead-zone and deviation steps as the navigation
                                    // path, without the range test and leg completion.
                                    float distance = scr.tracker.distance();
                                    int safetyRadius = scr.currentBoa.range;
                                    float radius = safetyRadius;
                                    boolean deadZone = (distance - radius) < scr.minBoaMode;
                                    int deviation = scr.tracker.deviation();
                                    WaypointTracker tracker = scr.tracker;
                                    double latitude = Boa.parseCoordinate(scr.nextBoa.latitude);
                                    double longitude = Boa.parseCoordinate(scr.nextBoa.longitude);
                                    Location reference = tracker.fakeLocation;
                                    reference.setLatitude(latitude);
                                    reference.setLongitude(longitude);
                                    float trueBearing = tracker.target.bearingTo(reference);
                                    scr.compassDial.showTarget(deviation, deadZone, distance, safetyRadius, -scr.tracker.current.getBearing() + trueBearing, false);
                                    scr.compassView.rotate(-scr.tracker.current.getBearing());
                                    if (deadZone && Math.toDegrees(Math.asin(radius / distance)) > Math.abs(deviation))
                                    {
                                        String hazardText = scr.loadString(R.string.label_display_passBETWEENBUOYPROAS);
                                        if (deviation > 0) hazardText = "+ ".concat(hazardText);
                                        scr.setDataRow(0, "", deviation < 0 ? "- " + hazardText : hazardText, "");

                                    } else
                                    {
                                        DecimalFormat degreeFormat = new DecimalFormat("+ #\u00B0;- #\u00B0");
                                        String out = degreeFormat.format(deviation);
                                        if (deviation == 0) out = "0\u00B0";
                                        scr.setDataRow(0, "", out, "");
                                    }

                                    String[] speedParts = scr.tracker.formatParts(0L);
                                    scr.setRowValues(1, scr.loadString(R.string.label_data_speed), speedParts[0], speedParts[1]);
                                    scr.setRowValues(2, " ", "ATTESA", " ");
                                    scr.updateDashboard();
                                }

                            }

                        }

                        // The row list is notified once after every row setter in this refresh.
                        scr.rowAdapter.notifyDataSetChanged();

                        // Section 1 rebuilds the icon and speed graph, section 2 updates the map
                        // and section 3 handles the navigation state; other values skip this step.
                        switch (scr.sectionIndex)
                        {
                            case 1:
                                if (scr.sectionIndex == 1)
                                {
                                    scr.loadIcon();
                                    scr.raceView.showSpeed
                                            (
                                                    history.peakSpeed,
                                                    history.speedCeiling,
                                                    history.speedFloor,
                                                    history.speedAverage
                                            );
                                }
                                if (scr.sectionIndex == 2)
                                {
                                    scr.mapPanel.updateOdometer(FormatUtils.formatFloat(1, history.peakSpeed));
                                }
                                scr.sectionIndex = 1;

                                if (scr.rootView.findViewById(R.id.dashboard).getVisibility() != View.INVISIBLE)
                                {
                                    Forker.getInstance().updateBattery();
                                }

                                scr.refreshMap();
                                break;

                            case 2:
                                scr.updateMap();
                                break;

                            case 3:
                                scr.handleNavState();
                        }

                        if (scr.mapPanel.map != null)
                        {
                            scr.mapPanel.map.setBoaPOI(-1);
                        }

                        // counter counts refreshes with mode non-zero. Modes under 3 drop to 0
                        // after more than 20 and any mode after more than 7200; e.g. mode 1 resets
                        // on the 21st refresh and mode 3 on the 7201st. Exceptions here, including
                        // from updateDashboard, are swallowed.
                        try
                        {
                            if (scr.mode != 0)
                            {

                                scr.counter++;

                            } else
                            {

                                scr.counter = 0;
                            }
                            if (scr.counter > 20 && scr.mode < 3)
                            {
                                scr.mode = 0;
                                scr.updateDashboard();
                                scr.counter = 0;

                            }
                            if (scr.counter > 7200)
                            {
                                scr.mode = 0;
                                scr.updateDashboard();
                                scr.counter = 0;
                            }

                        } catch (Exception ignored)
                        {
                        }

                        // The race is reloaded once when any of these four requests is set;
                        // closing alone does not reload it.
                        if (scr.navigating || scr.beeping || scr.selected || scr.refreshing)
                        {
                            scr.race = scr.session.loadData(false);
                        }

                        // Only the first set request, in the order navigating, beeping, selected,
                        // refreshing, closing, is handled per refresh.
                        if (scr.navigating)
                        {
                            scr.navigating = false;
                            scr.reloadNeeded = true;
                            scr.dataDirty = true;

                            // The boatmp key is removed before loadRoute, and range is read only
                            // after it, so the beeper takes the new boa's radius.
                            scr.mapPanel.database.deleteXmlKey("boatmp" + scr.currentBoa.id);
                            scr.loadRoute();
                            scr.tracker = new WaypointTracker();
                            scr.beeper.baseDistance = scr.currentBoa.range;
                            scr.mapPanel.map.setCustomEventListener(null);
                            scr.mapPanel.map = null;
                            scr.mapPanel.initMap();

                        } else if (scr.beeping)
                        {
                            // Pushes the reloaded race and session start time into raceView and
                            // rebuilds its grid when raceView exists.
                            scr.reloadNeeded = true;
                            scr.beeping = false;
                            if (scr.raceView != null)
                            {
                                scr.raceView.race = scr.race;
                                scr.raceView.setStartTime(scr.session.getStartTime());
                                scr.raceView.updateGrid(true);
                                scr.mapPanel.refreshResults();
                            }

                        } else if (scr.selected)
                        {
                            // Ends the screen: the tone stops, the screen is released and Forker
                            // state is reset with true.
                            scr.reloadNeeded = true;
                            scr.selected = false;
                            scr.finished = true;

                            scr.beeper.stopTone();
                            scr.release();

                            Forker.getInstance().resetState(true);

                        } else if (scr.refreshing)
                        {
                            // Loads the race again, drops raceView and lets loadIcon rebuild the
                            // section.
                            scr.reloadNeeded = true;
                            scr.refreshing = false;
                            scr.race = scr.session.loadData(false);
                            scr.raceView = null;
                            scr.loadIcon();

                        } else if (scr.closing)
                        {
                            // Checked last; finishes the screen, releases it and shuts Forker
                            // down.
                            scr.closing = false;
                            scr.finished = true;
                            scr.release();
                            Forker.getInstance().shutdown();
                        }
                    }
                }
                break;
            }

            case 4:
                // The race screen's tick, with the same clock, send and refresh pattern.
                updateBoatState(clock);
                break;

            case 5:
                // The road screen's tick, which adds the countdown flags and tones.
                updateRoadState(clock);
                break;

            default:
            {
                // Quavovia controller: only the clock, the view refresh and the exit request.
                QuavoviaController controller = (QuavoviaController) target;
                // stopped plays the role of the finished flag here; only the paused path sets it.
                if (!controller.stopped)
                {
                    long[] ticks = clock.getParts();

                    // The clock view is looked up again on each tick until it is found.
                    if (controller.timerView == null)
                    {
                        controller.timerView = (TextView) controller.root.findViewById(R.id.clock_green);
                    }

                    // Written only while the view is VISIBLE, whatever the phase.
                    if (controller.timerView != null && controller.timerView.getVisibility() == View.VISIBLE)
                    {
                        controller.timerView.setText(controller.showStartTime ? controller.session.raceInfo.getField(3) : FormatUtils.formatElapsed(controller.chrono.getElapsed(), (int) ticks[4], true));
                    }

                    long currentMarker = clock.getTime();
                    // Slot 0 gates the display refresh and the paused check.
                    if (currentMarker - controller.timestamps[0] >= controller.latencyMs)
                    {
                        controller.timestamps[0] = currentMarker;
                        // Both phase tests run, each with its own work; other phases do neither.
                        if (controller.phase == 1)
                        {
                            controller.ensureSessionHelper();
                            controller.updateDisplay();
                        }
                        if (controller.phase == 2)
                        {
                            controller.updateBoatPosition();
                        }
                        // paused is the only exit: it sets stopped, releases the controller and
                        // shuts Forker down.
                        if (controller.paused)
                        {
                            controller.stopped = true;
                            controller.release();
                            Forker.getInstance().shutdown();
                        }
                    }
                    // Unlike the other screens, setBlinking(false) runs whenever this gate fires,
                    // whether or not showStartTime was set.
                    if (currentMarker - controller.timestamps[1] >= controller.maxViewDash)
                    {
                        controller.timestamps[1] = currentMarker;
                        if (controller.showStartTime)
                        {
                            controller.showStartTime = false;
                        }
                        controller.raceView.setBlinking(false);
                    }
                }
            }
        }
    }

    /**
     * Race-screen tick: the same clock label, nav send and blink reset as the navigation screen,
     * then a refresh that ends the race once the distance to the current leg is within scale, and
     * otherwise updates the display section, the mode timeout and one pending request. enabled is
     * this screen's done flag.
     */
    private void updateBoatState(Chronometer clock)
    {
        RaceScreen screen = (RaceScreen) target;
        // Set by each ending path; once true, every tick returns here.
        if (screen.enabled)
        {
            return;
        }
        long[] arrTimes = clock.getParts();
        if (screen.screenIndex == 1)
        {
            if (screen.tempo == null)
            {
                screen.tempo = (TextView) screen.rootView.findViewById(R.id.clock_green);
            }
            TextView textMode = screen.tempo;
            // While showStartTime is set, the status shows the start time in place of the clock.
            String label = screen.showStartTime ? screen.session.raceInfo.getField(3) :
                    FormatUtils.formatElapsed(screen.timer.getElapsed(), (int) arrTimes[4], true);
            textMode.setText(label);
        }
        long timerMillis = clock.getTime();
        // Each of the three gates tests for a fix in its own condition; slot 6 throttles the nav
        // send.
        if ((screen.lastLocation != null) && (timerMillis - screen.phaseTimes[6] >= screen.storeTimeNav))
        {
            screen.phaseTimes[6] = timerMillis;
            Forker.getInstance().startSender
                    (
                            screen.currentLeg.id,
                            screen.timer.getLabel(),
                            "nav",
                            screen.currentLeg.name
                    );
        }
        if ((screen.lastLocation != null) && (timerMillis - screen.phaseTimes[5] >= screen.maxViewPart))
        {
            screen.phaseTimes[5] = timerMillis;
            if (screen.showStartTime)
            {
                screen.showStartTime = false;
                screen.raceView.setBlinking(false);
            }
        }
        // Slot 0 is stamped as the refresh starts, so the early return when the race ends still
        // advances it.
        if ((screen.lastLocation != null) && (timerMillis - screen.phaseTimes[0] >= screen.updateInterval))
        {
            screen.phaseTimes[0] = timerMillis;
            screen.position.update
                    (
                            screen.lastLocation,
                            Boa.parseCoordinate(screen.currentLeg.latitude),
                            Boa.parseCoordinate(screen.currentLeg.longitude),
                            screen.currentLeg.range,
                            screen.legIndex
                    );
            View rightPanel = screen.rootView.findViewById(R.id.charts);
            boolean rightVisible = rightPanel.getVisibility() == View.VISIBLE;
            float distance = screen.position.distance();
            int safetyRadius = screen.currentLeg.range;
            int deviation = screen.position.deviation();
            WaypointTracker tracker = screen.position;
            double latitude = Boa.parseCoordinate(screen.nextLeg.latitude);
            double longitude = Boa.parseCoordinate(screen.nextLeg.longitude);
            Location reference = tracker.fakeLocation;
            reference.setLatitude(latitude);
            reference.setLongitude(longitude);
            // The next leg's bearing from the current target, later shown relative to the heading
            // on the dial.
            float trueBearing = tracker.target.bearingTo(reference);
            {
                String[] row = screen.position.formatParts(0L);
                String[] boaData = screen.position.formatTarget();
                if (rightVisible)
                {
                    // The dial is given no dead zone here, and true as its last argument where the
                    // navigation screen passes false.
                    screen.bussola.showTarget
                            (
                                    deviation,
                                    false,
                                    distance,
                                    safetyRadius,
                                    -screen.position.current.getBearing() + trueBearing,
                                    true
                            );
                    screen.ruota.rotate(-screen.position.current.getBearing());
                    DecimalFormat degreeFormat = new DecimalFormat("+ #\u00B0;- #\u00B0");
                    String out = degreeFormat.format(deviation);
                    if (deviation == 0) out = "0\u00B0";
                    screen.setRow(0, "", out, "");
                    screen.setRowText(1, "" + screen.forker.getString(R.string.label_data_speed), row[0], row[1]);
                    screen.setRowText(2, "", boaData[1], boaData[2]);
                    screen.setRowText(3, "", boaData[0], "");
                    screen.updateSpeedRow();
                }
                // Reaching scale ends the race, e.g. scale 30 at distance 25: a nav record is
                // sent, 4 is written under statoregata and the screen is stopped.
                if (distance <= screen.scale)
                {
                    screen.enabled = true;
                    Forker.getInstance().startSender
                            (
                                    screen.currentLeg.id,
                                    screen.timer.getLabel(),
                                    "nav",
                                    screen.currentLeg.name
                            );
                    screen.enabled = true;
                    screen.mapPanel.database.saveXmlKey("statoregata", 4, 0);
                    screen.stop();
                    Forker.getInstance().updateStatusView();
                    // The stopped screen is used no more in this tick.
                    return;
                }
            }
            // Notified after the rows above have been set.
            screen.adapter.notifyDataSetChanged();
            switch (screen.screenIndex)
            {
                case 1:
                    // history is only used in section 1 here.
                    SpeedHistory history = screen.speedHistory;
                    if (screen.screenIndex == 1)
                    {
                        screen.ensureOverlay();
                        screen.raceView.showSpeed
                                (
                                        history.peakSpeed,
                                        history.speedCeiling,
                                        history.speedFloor,
                                        history.speedAverage
                                );
                    }
                    if (screen.screenIndex == 2)
                    {
                        screen.mapPanel.updateOdometer(FormatUtils.formatFloat(1, history.peakSpeed));
                    }
                    screen.screenIndex = 1;
                    if (screen.rootView.findViewById(R.id.dashboard).getVisibility()
                            != View.INVISIBLE)
                    {
                        Forker.getInstance().updateBattery();
                    }
                    screen.refreshOverlay();
                    break;
                case 2:
                    screen.updateMapView();
                    break;
                case 3:
                    screen.applyState();
                    break;
            }

            if (screen.mapPanel.map != null)
            {
                screen.mapPanel.map.setBoaPOI(-1);
            }
            try
            {
                // Same timeout as the navigation screen: states under 3 reset after more than 20
                // refreshes and any state after more than 7200, with exceptions swallowed.
                if (screen.state != 0)
                {
                    screen.counter += 1;
                } else
                {
                    screen.counter = 0;
                }
                if ((screen.counter > 20) && (screen.state < 3))
                {
                    screen.state = 0;
                    screen.updateSpeedRow();
                    screen.counter = 0;
                }
                if (screen.counter > 7200)
                {
                    screen.state = 0;
                    screen.updateSpeedRow();
                    screen.counter = 0;
                }
            } catch (Exception ignored)
            {
            }
            // raceInfo is reloaded once when any of these four requests is set; stopPending alone
            // does not reload it.
            if (screen.locked || screen.hidden || screen.finished || screen.started)
            {
                screen.raceInfo = screen.session.loadData(false);
            }
            // Only the first set request is handled per refresh. locked removes the boatmp key,
            // selects legs before reading range, and rebuilds the tracker and map.
            if (screen.locked)
            {
                screen.locked = false;
                screen.wait = true;
                screen.reset = true;
                screen.mapPanel.database.deleteXmlKey("boatmp" + screen.currentLeg.id);
                screen.selectLegs();
                screen.position = new WaypointTracker();
                screen.beeper.baseDistance = screen.currentLeg.range;
                screen.mapPanel.map.setCustomEventListener(null);
                screen.mapPanel.map = null;
                screen.mapPanel.initMap();
            } else
                if (screen.hidden)
            {
                // Pushes the reloaded race and start time into raceView and rebuilds its grid when
                // raceView exists.
                screen.wait = true;
                screen.hidden = false;
                if (screen.raceView != null)
                {
                    screen.raceView.race = screen.raceInfo;
                    screen.raceView.setStartTime(screen.session.getStartTime());
                    screen.raceView.updateGrid(true);
                    screen.mapPanel.refreshResults();
                }
            } else
                    if (screen.finished)
            {
                // Here finished is a request: it is cleared, enabled is set, the screen stops and
                // Forker state is reset with true.
                screen.wait = true;
                screen.finished = false;
                screen.enabled = true;
                screen.stop();
                Forker.getInstance().resetState(true);
            } else
                        if (screen.started)
            {
                // Reloads raceInfo again, drops raceView and lets ensureOverlay rebuild it.
                screen.wait = true;
                screen.started = false;
                screen.raceInfo = screen.session.loadData(false);
                screen.raceView = null;
                screen.ensureOverlay();
            } else
                            if (screen.stopPending)
            {
                // Checked last; stops the screen and shuts Forker down.
                screen.stopPending = false;
                screen.enabled = true;
                screen.stop();
                Forker.getInstance().shutdown();
            }
        }
    }

    /**
     * Start-line screen tick. Before testing for a fix it derives countdown flags from the clock
     * parts, plays the staged countdown tones and latches last5min and penaltyDone. With a fix it
     * updates the timer row and sends, computes the compass with a signed heading offset, runs the
     * pre-start delta beeps and detects the start crossing, which ends the screen. loaded is the
     * done flag.
     */
    private void updateRoadState(Chronometer clock)
    {
        NavController screen = (NavController) target;
        // Set by the start, stop and finish paths; once true, every tick returns here.
        if (screen.loaded)
        {
            return;
        }
        long[] arrTimes = clock.getParts();
        if (screen.stateStep == 1)
        {
            if (screen.toggleView == null)
            {
                screen.toggleView = (TextView) screen.rootView.findViewById(R.id.clock_green);
            }
            TextView textMode = screen.toggleView;
            String label = screen.showStartTime ? screen.session.raceInfo.getField(3) :
                    FormatUtils.formatElapsed(screen.timer.getElapsed(), (int) arrTimes[4], true);
            textMode.setText(label);
        }

        // True only at exactly 0:00:00 on the clock parts.
        screen.blinking = (arrTimes[0] == 0 && arrTimes[1] == 0 && arrTimes[2] == 0);

        // True in the last six minutes while parts[4] is -1, or at 0:00:00; e.g. 0:05:30 with -1
        // is locked, 0:06:00 is not.
        screen.locked = (arrTimes[0] == 0 && arrTimes[1] < 6 && arrTimes[4] == -1)
                || screen.blinking;

        // paused holds at 0:00:00 and whenever parts[4] is 1; it suppresses the timer row and the
        // highlight sync below.
        screen.paused = screen.blinking || arrTimes[4] == 1;

        // Arms the crossing check below: parts[4] must be 1 and the last stored crossTrackRate
        // positive.
        screen.speedUpdating = (arrTimes[4] == 1 && screen.speedHistoryValue > 0.0);

        // Folds parts[4] to -1 below -1, 0 for exactly -1 and 1 for anything above -1, including
        // 0.
        int tmrState = arrTimes[4] < -1 ? -1 : (arrTimes[4] == -1 ? 0 : 1);

        // starting needs parts[4] at -1, zero hours, fewer minutes than minBurntime and a positive
        // speedHistoryValue; it selects the delta display and beeps.
        screen.starting = (tmrState == 0 && arrTimes[0] == 0
                && (arrTimes[1] < screen.minBurntime && screen.speedHistoryValue > 0.0));

        // True in the last minute while parts[4] is -1; each such tick runs handleAction(1) at
        // once.
        screen.penaltyPending = (tmrState == 0 && arrTimes[0] == 0 && arrTimes[1] < 1);

        if (screen.penaltyPending)
        {
            screen.handleAction(1);
        }
        // While paused and row 3 is not animating, row 3 is replaced by the fault label and marked
        // once.
        if ((screen.paused) && (screen.blinking || arrTimes[4] == 1)
                && !screen.dataRows.get(3).animateName)
        {
            screen.setDataRow(3, "", screen.stringOf(R.string.label_data_fault), "");
            if (!screen.dataRows.get(3).marked)
            {
                ChatConfig dataRow = screen.dataRows.get(3);
                dataRow.marked = true;
            }
        }
        // Tones only play while locked and a beeper exists.
        if (screen.locked)
        {
            ToneSession beeper = screen.beeper;
            if (beeper != null)
            {
                long hours = arrTimes[0];
                long minutes = arrTimes[1];
                long seconds = arrTimes[2];
                int stage = beeper.level;
                // countdown signals at 5, 4, 1 and 0 minutes before the start
                if (stage != 4 && hours == 0L && seconds == 0L)
                {
                    int volume = beeper.volume;
                    // level records the last stage played, so each stage fires once: 5 minutes
                    // needs level 0, 4 at most 1, 1 at most 2 and 0 at most 3. Only second 0 of
                    // the minute triggers; e.g. 0:04:00 with level 1 sets level 2.
                    if (minutes == 5L && stage == 0)
                    {
                        beeper.stop();
                        // The generator is recreated per signal after release.
                        ToneGenerator generator = beeper.tone = new ToneGenerator(AudioManager.STREAM_MUSIC, volume);
                        // The first three stages repeat, every 4000, 4000 and 8000 ms; the final
                        // stage does not. Each tone is DTMF 7 lasting 200 ms.
                        beeper.repeating = true;
                        beeper.level = 1;
                        beeper.intervalMs = 4000L;
                        beeper.durationMs = 200L;
                        generator.startTone(ToneGenerator.TONE_DTMF_7);
                        beeper.start();
                    } else if (minutes == 4L && stage <= 1)
                    {
                        beeper.stop();
                        ToneGenerator generator = beeper.tone = new ToneGenerator(AudioManager.STREAM_MUSIC, volume);
                        beeper.repeating = true;
                        beeper.level = 2;
                        beeper.intervalMs = 4000L;
                        beeper.durationMs = 200L;
                        generator.startTone(ToneGenerator.TONE_DTMF_7);
                        beeper.start();
                    } else if (minutes == 1L && stage <= 2)
                    {
                        beeper.stop();
                        ToneGenerator generator = beeper.tone = new ToneGenerator(AudioManager.STREAM_MUSIC, volume);
                        beeper.repeating = true;
                        beeper.level = 3;
                        beeper.intervalMs = 8000L;
                        beeper.durationMs = 200L;
                        generator.startTone(ToneGenerator.TONE_DTMF_7);
                        beeper.start();
                    } else if (minutes == 0L && stage <= 3)
                    {
                        beeper.stop();
                        ToneGenerator generator = beeper.tone = new ToneGenerator(AudioManager.STREAM_MUSIC, volume);
                        beeper.repeating = false;
                        beeper.level = 4;
                        beeper.intervalMs = 4000L;
                        beeper.durationMs = 200L;
                        generator.startTone(ToneGenerator.TONE_DTMF_7);
                        beeper.start();
                    }
                }
            }
        }
        // Latched once: under 5 minutes with parts[4] at -1, or whenever parts[4] is 1. Slot 7
        // takes timer.values[8], the preference is committed and a nav record sent.
        if (!screen.last5min && (arrTimes[0] == 0
                && arrTimes[1] < 5 && arrTimes[4] == -1
                || arrTimes[4] == 1))
        {
            screen.timestamps[7] = screen.timer.values[8];
            screen.last5min = true;

            SharedPreferences.Editor edit = screen.mapPanel.helper.editor;
            edit.putBoolean("last5min", true);
            edit.commit();
            screen.sendRecord("nav");
        }
        // Latched once under 11 minutes with parts[4] at -1, or when parts[4] is 1.
        if (!screen.penaltyDone && (arrTimes[0] == 0 && arrTimes[1] < 11
                && arrTimes[4] == -1
                || arrTimes[4] == 1))
        {
            screen.penaltyDone = true;
        }
        long timerMillis = clock.getTime();
        if (screen.lastLocation != null)
        {
            // The timer row is refreshed on slot 5's interval but skipped while paused, when row 3
            // holds the fault label.
            if ((timerMillis - screen.timestamps[5] >= screen.starterRowTime))
            {
                screen.timestamps[5] = timerMillis;
                if (!screen.paused)
                {
                    String[] stringVals = FormatUtils.formatDurationParts(arrTimes, arrTimes[4]);
                    screen.dataRows.get(3).setTexts
                            (
                                    arrTimes[4] < 0 ? "TMR" : "CRO",
                                    stringVals[0],
                                    stringVals[1]
                            );
                    View view = screen.leftList.getChildAt(3 - screen.leftList.getFirstVisiblePosition());
                    if (view != null)
                    {
                        screen.dataAdapter.getView(3, view, screen.leftList);
                    }
                }
            }

            // Slot 7 still holds the latch time, so the first dash send is timed from it. As on
            // the navigation screen the send runs before the refresh below, which may release the
            // screen.
            if ((timerMillis - screen.timestamps[7] >= screen.maxViewDash))
            {
                screen.timestamps[7] = timerMillis;
                // The slot advances on each interval, but a record is only sent after last5min has
                // latched.
                if (screen.last5min)
                {
                    screen.sendRecord("nav");
                }
            }

            // Slot 0 gates the full refresh and is stamped at its end, so the start path, which
            // returns early, leaves it unchanged.
            if ((timerMillis - screen.timestamps[0] >= screen.updateLatencyMs))
            {
                // When not paused, rows 3 and 1 follow the countdown beeper and the delta beep
                // timer: flags true, false, true while the tone plays, the beeper also repeating
                // or the timer running, and all false once it stops.
                if (!screen.paused)
                {
                    boolean beepHighlighted = screen.dataRows.get(3).animateName;
                    boolean lineHighlighted = screen.dataRows.get(1).animateName;
                    ToneSession beeper = screen.beeper;
                    if (beeper.playing && beeper.repeating && !beepHighlighted)
                    {
                        screen.dataRows.get(3).setFlags(true, false, true);
                    }
                    if (!screen.beeper.playing && beepHighlighted)
                    {
                        screen.dataRows.get(3).setFlags(false, false, false);
                    }

                    TonePlayer beepTimer = screen.beepTimer;
                    if (beepTimer.playing && beepTimer.running && !lineHighlighted)
                    {
                        screen.dataRows.get(1).setFlags(true, false, true);
                    }
                    if (!screen.beepTimer.playing && lineHighlighted)
                    {
                        screen.dataRows.get(1).setFlags
                                (
                                        false,
                                        false,
                                        false
                                );
                    }
                }

                // Feeds the fix and the current boa into timerHelper with boaIndex; the compass
                // and offset below read its results.
                screen.timerHelper.update
                        (
                                screen.lastLocation,
                                Boa.parseCoordinate(screen.currentBoa.latitude),
                                Boa.parseCoordinate(screen.currentBoa.longitude),
                                screen.currentBoa.range,
                                screen.boaIndex
                        );
                CompassData compass = screen.compassView;
                Boa boa = screen.currentBoa;
                compass.offsetDeg = boa.lineLength;
                compass.magneticVariation = boa.brglp;
                float bearing = screen.timerHelper.current.getBearing();
                float speed = screen.timerHelper.getSpeedKnots();
                float distance = screen.timerHelper.distance();
                WaypointTracker tracker = screen.timerHelper;
                float bearingTo = tracker.current.bearingTo(tracker.target);
                compass.setData(bearing, speed, distance, bearingTo < 0.0F ? bearingTo + 360.0F : bearingTo);
                // signed angle between the heading and the direction of the last location
                Location lastLocation = screen.boaLocation;
                float bearingToLast = tracker.current.bearingTo(lastLocation);
                // delta is the heading minus the 0 to 360 bearing to boaLocation; offset folds
                // |delta| into 0 to 180, e.g. heading 10 and bearing 350 give delta -340, abs 340,
                // offset 20.
                float delta = tracker.current.getBearing() - (bearingToLast < 0.0F ? bearingToLast + 360.0F : bearingToLast);
                float abs = Math.abs(delta);
                float offset = abs < 180.0F ? abs : 360.0F - abs;
                int degrees = (int) offset;
                // The sign is negative when delta lies in (0, 180) or below -180, that is the
                // bearing is counter-clockwise of the heading; |delta| of exactly 180 or under 1
                // stays positive. In the example -340 is below -180, so the offset is -20.
                float signedOffset = abs != 180.0F && !(abs < 1.0F) && (delta > 0.0F && delta < 180.0F || delta < -180.0F) ? degrees * -1
                        : degrees;
                // Stored before compute runs; the next tick's speedUpdating and starting tests
                // read it.
                screen.speedHistoryValue = screen.compassView.crossTrackRate;
                screen.compassView.refresh();
                // compute gets the speedHistoryDelta stored on an earlier tick, the penaltyPending
                // flag and the signed offset.
                screen.compassView.compute
                        (
                                screen.timerHelper.distance(),
                                screen.speedHistoryDelta,
                                screen.compassView.crossTrackRate,
                                screen.penaltyPending,
                                signedOffset
                        );
                String[] row = screen.compassView.getRows();
                screen.setBoaRow(1, row[2], " ", row[3]);
                screen.setBoaRow(2, row[4], "< " + screen.currentBoa.lineLength + " mt. >", row[4]);
                screen.setBoaRow(0, "", screen.currentBoa.brglp + "\u00B0 >", "");
                String label = screen.stringOf(R.string.label_data_speed);
                String[] data = screen.compassView.displayValues;
                screen.setDataRow(0, label, data[0], data[1]);
                // Outside the starting window the delta beeps stop and row 1 shows the quote and
                // ETA labels.
                if (!screen.starting)
                {
                    screen.beepTimer.stop();
                    screen.setDataRow
                            (
                                    1,
                                    screen.stringOf(R.string.label_data_quote),
                                    screen.compassView.speedText,
                                    screen.stringOf(R.string.label_data_ETA)
                            );
                } else
                {
                    // etaSeconds is truncated to int and parsed back to a long.
                    String etaText = "" + (int) screen.compassView.etaSeconds;
                    boolean metersMode = screen.compassView.okPressed;
                    long[] timerParts = screen.timer.getParts();
                    long parsed = Long.parseLong(etaText);
                    long seconds = timerParts[2];
                    long minutes = timerParts[1];
                    // Time left on the clock minus the ETA, in ms, ignoring hours; e.g. 0:00:45
                    // with an ETA of 30 gives 1000 × (45 − 30) = 15000.
                    long speedMillis = 1000L * (60L * minutes + seconds - parsed);
                    if (metersMode)
                    {
                        // Delta beeps need okPressed, a positive delta, zero minutes and fewer
                        // than 50 seconds; otherwise the beep timer stops.
                        if ((speedMillis > 0L) && (seconds >= 0L && seconds < 50L)
                                && minutes == 0L)
                        {
                            TonePlayer beepTimer = screen.beepTimer;
                            // level is the delta over |timer.values[1]|, e.g. 15000 / 25000 = 0.6.
                            // At least 0.6 beeps every 350 ms, between 0.2 and 0.6 every 500 ms
                            // and at most 0.2 every 600 ms. A zero divisor gives infinity and the
                            // 350 ms band.
                            double frac = beepTimer.level = (double) Math.abs(speedMillis)
                                    / Math.abs(screen.timer.values[1]);
                            int volume = beepTimer.volume;
                            if (frac >= 0.6 && beepTimer.step != 1)
                            {
                                // step keeps a band from being rebuilt while it stays the same;
                                // each rebuild stops the old timer, makes a new Timer and
                                // ToneGenerator, and schedules HandlerTimerTask 0 with equal delay
                                // and period.
                                beepTimer.stop();
                                beepTimer.timer = new Timer();
                                beepTimer.running = true;
                                beepTimer.step = 1;
                                beepTimer.tone = new ToneGenerator(AudioManager.STREAM_MUSIC, volume);
                                beepTimer.period = 350L;
                                beepTimer.delay = 350L;
                                beepTimer.repeats = 3;
                                beepTimer.toneLength = 200;
                                HandlerTimerTask task = new HandlerTimerTask(0, beepTimer);
                                beepTimer.timer.schedule(task, beepTimer.delay, beepTimer.period);
                            }
                            double ratio = beepTimer.level;
                            if (ratio > 0.2 && ratio < 0.6 && beepTimer.step != 2)
                            {
                                beepTimer.stop();
                                beepTimer.timer = new Timer();
                                beepTimer.running = true;
                                beepTimer.step = 2;
                                beepTimer.tone = new ToneGenerator(AudioManager.STREAM_MUSIC, volume);
                                beepTimer.period = 500L;
                                beepTimer.delay = 500L;
                                beepTimer.repeats = 3;
                                beepTimer.toneLength = 200;
                                HandlerTimerTask task = new HandlerTimerTask(0, beepTimer);
                                beepTimer.timer.schedule(task, beepTimer.delay, beepTimer.period);
                            }
                            if (beepTimer.level <= 0.2 && beepTimer.step != 3)
                            {
                                beepTimer.stop();
                                beepTimer.timer = new Timer();
                                beepTimer.running = true;
                                beepTimer.step = 3;
                                beepTimer.tone = new ToneGenerator(AudioManager.STREAM_MUSIC, volume);
                                beepTimer.period = 600L;
                                beepTimer.delay = 600L;
                                beepTimer.repeats = 3;
                                beepTimer.toneLength = 200;
                                HandlerTimerTask task = new HandlerTimerTask(0, beepTimer);
                                beepTimer.timer.schedule(task, beepTimer.delay, beepTimer.period);
                            }

                        } else
                        {
                            screen.beepTimer.stop();
                        }
                    } else
                    {
                        screen.beepTimer.stop();
                    }
                    // Kept for the next tick's compute call.
                    screen.speedHistoryDelta = speedMillis;
                    String eta = screen.compassView.etaText;
                    String[] etaParts = new String[2];
                    etaParts[0] = eta;
                    etaParts[1] = "";
                    // When an ETA is known, row 1 shows the delta with its sign; formatTimeParts
                    // gets -1 or 1 by sign, and non-negative values get a "+" prefix. Otherwise
                    // the raw ETA text is shown.
                    if (!eta.contains("--:--"))
                    {
                        etaParts = FormatUtils.formatTimeParts
                                (
                                        speedMillis < 0L ? -1 : 1,
                                        speedMillis
                                );
                        if (speedMillis >= 0L)
                        {
                            etaParts[0] = "+" + etaParts[0];
                        }
                    }
                    screen.setDataRow(1, screen.stringOf(R.string.label_data_delta),
                            etaParts[0], etaParts[1]);
                }
                screen.setDataRow(2, "", screen.compassView.etaText, "");

                // A completed start ends the tick, skipping the crossing-side penalty handling and
                // all that uses the released screen.
                {
                    // With parts[4] at 1, a positive rate, offCourse and no penalty, differing
                    // side labels mean the line was crossed: handleAction 2 with the timer label,
                    // loaded, 2 under statoregata, speeders reset and release. Equal labels clear
                    // speedUpdating.
                    if (screen.speedUpdating)
                    {
                        if (screen.compassView.offCourse && screen.navData.penalty == 0.0)
                        {
                            if (!screen.compassView.trackSideLabel
                                    .equalsIgnoreCase(screen.compassView.sideLabel))
                            {
                                screen.handleAction
                                        (
                                                2,
                                                screen.timer.getLabel()
                                        );
                                screen.loaded = true;
                                screen.mapPanel.database.saveXmlKey("statoregata", 2, 0);

                                Forker.getInstance().resetSpeeders();
                                screen.release();
                                Forker.getInstance().updateStatusView();
                                return;
                            }
                            screen.speedUpdating = false;
                        }
                    }
                    // A crossing during the last minute runs handleAction(0), being on course runs
                    // handleAction(1), and a crossing outside the last minute runs neither.
                    boolean crossed = screen.compassView.offCourse;
                    if (crossed && screen.penaltyPending)
                    {
                        screen.handleAction(0);
                    } else
                    {
                        if (!crossed)
                        {
                            screen.handleAction(1);
                        }
                    }
                }
                screen.dataAdapter.notifyDataSetChanged();
                screen.boaAdapter.notifyDataSetChanged();

                // Section 1 calls refreshNavigation before raceView is read and again at the end;
                // only section 2 tags the map POI here.
                switch (screen.stateStep)
                {
                    case 1:
                        SpeedHistory history = screen.speedHistory;
                        if (screen.stateStep == 1)
                        {
                            screen.refreshNavigation();
                            screen.raceView.showSpeed
                                    (
                                            history.peakSpeed,
                                            history.speedCeiling,
                                            history.speedFloor,
                                            history.speedAverage
                                    );
                        }
                        if (screen.stateStep == 2)
                        {
                            screen.mapPanel.updateOdometer(FormatUtils.formatFloat(1, history.peakSpeed));
                        }
                        screen.stateStep = 1;
                        if (screen.rootView.findViewById(R.id.dashboard).getVisibility()
                                != View.INVISIBLE)
                        {
                            Forker.getInstance().updateBattery();
                        }
                        screen.refreshNavigation();
                        break;
                    case 2:
                        screen.updateMapView();
                        if (screen.mapPanel.map != null)
                        {
                            screen.mapPanel.map.setBoaPOI(-1);
                        }
                        break;
                    case 3:
                        screen.handleNavMode();
                        break;
                }
                // navData is reloaded once when any of these four requests is set; finished alone
                // does not reload it.
                if (screen.running || screen.stopRequested || screen.refreshRequested
                        || screen.restartRequested)
                {
                    screen.navData = screen.session.loadData(false);
                }
                // Only the first set request, in the order refresh, running, stop, restart,
                // finished, is handled per refresh.
                if (screen.refreshRequested)
                {
                    screen.forceUpdate = true;
                    screen.refreshRequested = false;
                    if (screen.raceView != null)
                    {
                        screen.raceView.race = screen.navData;
                        screen.raceView.setStartTime(screen.session.getStartTime());
                        screen.raceView.updateGrid(true);
                        screen.mapPanel.refreshResults();
                    }
                } else
                    if (screen.running)
                {
                    // Rebuilds the boa info, tracker, compass and map, then drops raceView and
                    // refreshes navigation.
                    screen.running = false;
                    screen.forceUpdate = true;
                    screen.dataStale = true;
                    screen.loadBoaInfo();
                    screen.timerHelper = new WaypointTracker();
                    View compassView = screen.rootView.findViewById(R.id.skin_iv);
                    screen.compassView = new CompassData(compassView);
                    screen.mapPanel.map.setCustomEventListener(null);
                    screen.mapPanel.map = null;
                    screen.mapPanel.initMap();
                    screen.raceView = null;
                    screen.refreshNavigation();
                } else
                    if (screen.stopRequested)
                {
                    screen.forceUpdate = true;
                    screen.stopRequested = false;
                    screen.loaded = true;
                    screen.beeper.stop();
                    screen.release();
                    Forker.getInstance().resetState(true);
                } else
                        if (screen.restartRequested)
                {
                    // Like running, but it also clears the row 3 and row 1 highlights and reloads
                    // navData a second time.
                    screen.forceUpdate = true;
                    screen.restartRequested = false;
                    screen.dataRows.get(3).setFlags(false, false, false);
                    screen.dataRows.get(1).setFlags(false, false, false);
                    screen.loadBoaInfo();
                    screen.navData = screen.session.loadData(false);
                    screen.timerHelper = new WaypointTracker();
                    View compassView = screen.rootView.findViewById(R.id.skin_iv);
                    screen.compassView = new CompassData(compassView);
                    screen.mapPanel.map.setCustomEventListener(null);
                    screen.mapPanel.map = null;
                    screen.mapPanel.initMap();
                    screen.raceView = null;
                    screen.refreshNavigation();
                } else
                            if (screen.finished)
                {
                    // Here finished is a request: it sets loaded, releases the screen and shuts
                    // Forker down.
                    screen.finished = false;
                    screen.loaded = true;
                    screen.release();
                    Forker.getInstance().shutdown();
                }
                // Stamped with this tick's timerMillis, so the next refresh waits updateLatencyMs
                // from the start of this tick.
                screen.timestamps[0] = timerMillis;
            }
            // Slot 6 ends the start-time display after minRouteUpdate, clearing the flag and
            // blinking if it was set.
            if ((timerMillis - screen.timestamps[6] >= screen.minRouteUpdate))
            {
                screen.timestamps[6] = timerMillis;
                if (screen.showStartTime)
                {
                    screen.showStartTime = false;
                    screen.raceView.setBlinking(false);
                }
            }
        }
    }
}
