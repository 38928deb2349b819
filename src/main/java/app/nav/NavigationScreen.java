/*
 * Drives the navigation screen. The constructor installs listeners on the session and on the
 * shared Forker instance, builds the map panel from the session database and reads tuning numbers
 * from that database. It then fills a five-row data list, loads the current leg and starts a
 * Chronometer with a NavigationUpdater listener. updateTabs shows one of four panels by currentTab
 * and calls that panel's refresher, which records the panel in sectionIndex and acts only while
 * the panel is visible. setDataRow redraws only rows that are on screen. release stops the timer
 * and tone and frees the map; the fields are public so callbacks and updaters can read and change
 * them directly.
 */
package app.nav;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Location;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.dialog.DismissTask;
import app.model.Boa;
import app.model.ChatConfig;
import app.model.RaceInfo;
import app.model.VrtlDatabase;
import app.nav2.SpeedHistory;
import app.nav2.WaypointTracker;
import app.navigation.NavSession;
import app.navigation.NavigationUpdater;
import app.quavovia.MainPanel;
import app.quavovia.RaceView;
import app.tone.DistanceAlarm;
import com.lanrorix.inregata.Forker;
import com.lanrorix.inregata.R;
import com.lanrorix.inregata.Views.BussolaView;
import com.lanrorix.inregata.Views.CompassView;
import com.lanrorix.inregata.Views.VirtuaMap;
import core.Chronometer;
import app.prefs.PrefsHolder;
import quavovia.view.StyledListAdapter;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;

public final class NavigationScreen {

   public int mode;
   /**
    * Last refreshed panel: updateTabs resets it to 0, the dashboard sets 1, updateMap sets 2 and
    * handleNavState sets 3.
    */
   public int sectionIndex;
   public Button[] tabButtons;
   public WaypointTracker tracker;
   /**
    * Number of Boas minus one, shown as the total in the leg label.
    */
   public int legCount;
   /**
    * Five rows built by initList: a blank row, Dist., ETE, VMG and VEL, always addressed by index
    * 0 to 4.
    */
   public ArrayList<ChatConfig> rows;
   public final long chronoPeriod;
   /**
    * Number of the current Boa; it stays -1 until loadRoute runs.
    */
   public int legIndex;
   public ListView listView;
   public StyledListAdapter rowAdapter;
   public final SpeedHistory speedHistory;
   public final BussolaView compassDial;
   public Boa nextBoa;
   public final int minRouteUpdate;
   public boolean showStartTime;
   /**
    * Dashboard mode read by updateDashboard: 0 shows the leg label in row 4 and 3 shows the speed.
    */
   public int tab;
   public final int updateLatency;
   /**
    * Selects the list handleNavState shows: 0 notifications, 1 results, 2 history, 3 track list.
    */
   public int action;
   /**
    * Either a saved boatmp value or the absolute value of the Boa's tmp. When it is 0, the leg
    * label ends with mt. instead of a time.
    */
   public long storedBoatTime;
   public Location lastLocation;
   public ObjectAnimator rotationAnimator;
   public TextView statusText;
   public final CompassView compassView;
   public RaceInfo race;
   public final View rootView;
   public boolean blindMode;
   public int currentTab;
   public boolean muteAlarm;
   public boolean running;
   public boolean finished;
   public boolean selected;
   public int counter;
   /**
    * Eight time slots, all filled with the timer's time at start. updateMap compares slot 0 with
    * slot 4 to space out track refreshes.
    */
   public final long[] timestamps;
   public final int maxDashView;
   public RaceView raceView;
   public boolean dataDirty;
   public Chronometer timer;
   public DistanceAlarm beeper;
   public boolean firstRun;
   public boolean navigating;
   /**
    * Set once handleNavState has filled its list, which blocks refilling. updateTabs clears it
    * when panel 3 is shown again.
    */
   public boolean pendingLoad;
   public final float speedFactor;
   public boolean beeping;
   /**
    * Makes the next visible updateMap pass refresh the track and re-read map data, whatever the
    * time gap.
    */
   public boolean refreshing;
   public final int srvTimeStore;
   public final NavSession session;
   public boolean hasStoredBoat;
   public final int minBoaMode;
   /**
    * Makes handleNavState reload even while pendingLoad is set.
    */
   public boolean reloadNeeded;
   public Boa currentBoa;
   public boolean closing;
   public MainPanel mapPanel;
   public final Forker forker;


   public NavigationScreen(Forker forker, View view, SpeedHistory speedHistory, NavSession session) {
      this.mapPanel = null;
      this.mode = 0;
      this.legIndex = -1;
      this.sectionIndex = 0;
      this.action = 0;
      this.pendingLoad = false;
      this.reloadNeeded = false;
      this.dataDirty = false;
      this.muteAlarm = false;
      this.timestamps = new long[8];
      this.legCount = 0;
      this.listView = null;
      this.storedBoatTime = 0L;
      this.hasStoredBoat = false;
      this.blindMode = false;
      this.rotationAnimator = null;
      this.raceView = null;
      this.tabButtons = null;
      this.running = false;
      this.firstRun = true;
      this.navigating = false;
      this.beeping = false;
      this.refreshing = false;
      this.closing = false;
      this.showStartTime = false;
      this.forker = forker;
      this.rootView = view;
      this.speedHistory = speedHistory;
      this.session = session;
      this.race = session.raceInfo;
      // Both the session and the shared Forker instance get a listener bound to this screen.
      session.listener = new NavigationScreenListener(this);
      Forker.getInstance().listener = new NavigationScreenListener(this);
      View mapView = view.findViewById(R.id.mapview);
      RaceInfo info = this.race;
      VrtlDatabase database = session.database;
      this.mapPanel = new MainPanel(forker, mapView, database, info);
      // The tuning values are read once by key from the database and stay fixed for the screen's
      // lifetime.
      this.updateLatency = database.getXmlNum("update_ui_latency_ms");
      this.minBoaMode = this.mapPanel.database.getXmlNum("min_activate_boamode");
      this.minRouteUpdate = this.mapPanel.database.getXmlNum("min_routenav_update");
      this.maxDashView = this.mapPanel.database.getXmlNum("max_view_orapart_dash");
      this.speedFactor = this.mapPanel.database.getMinDistArrivo();
      this.srvTimeStore = this.mapPanel.database.getXmlNum("srv_time_store_nav");
      this.chronoPeriod = this.mapPanel.database.getXmlNum("crono_period");
      this.initList();
      this.race = session.raceInfo;
      this.loadRoute();
      SharedPreferences.Editor editor = this.mapPanel.helper.editor;
      // Resets last5min every time the screen is built. commit writes the change synchronously.
      editor.putBoolean("last5min", false);
      editor.commit();
      this.tab = 0;
      this.tracker = new WaypointTracker();
      this.compassView = (CompassView)view.findViewById(R.id.wheel);
      this.compassDial = (BussolaView)view.findViewById(R.id.bussolavirtualight);
      DistanceAlarm oldBeeper = this.beeper;
      if(oldBeeper != null) {
         oldBeeper.stopTone();
      }

      int maxVolume = this.mapPanel.database.getXmlNum("max_beep_volume");
      int minRange = this.mapPanel.database.getXmlNum("min_range_detect");
      int beepTime = this.mapPanel.database.getXmlNum("time_beep_last");
      this.beeper = new DistanceAlarm(maxVolume, minRange, beepTime);
      // loadRoute must have set currentBoa, otherwise this throws.
      this.beeper.baseDistance = this.currentBoa.range;
      MainPanel panel = this.mapPanel;
      if(panel.map == null) {
         panel.initMap();
      }

      // The array order decides the tab index: index 0, 1 and 2 are what selectTab and each
      // TabClickHandler refer to.
      this.tabButtons = new Button[]{(Button)view.findViewById(R.id.policy), (Button)view.findViewById(R.id.senders), (Button)view.findViewById(R.id.bergs)};
      this.selectTab(0);
      this.tabButtons[0].setOnClickListener(new TabClickHandler(this, 0));
      this.tabButtons[1].setOnClickListener(new TabClickHandler(this, 1));
      this.tabButtons[2].setOnClickListener(new TabClickHandler(this, 2));
      ((ListView)view.findViewById(R.id.word_list)).setOnItemClickListener(new ItemClickHandler(0, this));
      // The clock view gets a TabClickHandler with index 3, outside the range of the three tab
      // buttons.
      view.findViewById(R.id.clock_green).setOnClickListener(new TabClickHandler(this, 3));
      this.statusText = (TextView)view.findViewById(R.id.clock_green);
      Chronometer oldTimer = this.timer;
      if(oldTimer != null) {
         oldTimer.stop();
         this.timer.setListener(null);
         this.timer = null;
      }

      this.timer = new Chronometer();
      // The timer starts from the map panel's race time and ticks every crono_period. Every
      // timestamp is set to its current time before the listener is attached.
      this.timer.start(this.mapPanel.getRaceTime(), true);
      this.timer.setPeriod(this.chronoPeriod);
      Arrays.fill(this.timestamps, this.timer.getTime());
      this.timer.setListener(new NavigationUpdater(3, this));
      this.currentTab = 0;
      this.updateTabs();
      this.firstRun = false;
      // The notice is shown only while the stored navtoast value is not 1 and the start time
      // parses to zero or more. Saving navtoast as 1 below keeps it from showing again.
      if(this.mapPanel.database.getXmlNum("navtoast") != 1 && FormatUtils.parseTimeMillis(session.raceInfo.startTime, 0L) >= 0L) {
         this.beeper.onDistance(1.0D);
         String title = this.loadString(R.string.start_time_title);
         String message = this.loadString(R.string.start_time_message) + session.raceInfo.startTime;
         AlertDialog.Builder builder = new AlertDialog.Builder(forker, R.style.appTheme);
         builder.setTitle(title);
         builder.setMessage(message);
         builder.setIcon(R.drawable.alert);
         AlertDialog dialog = builder.create();
         dialog.show();
         // close the start-time notice automatically after five seconds
         Timer dismissTimer = new Timer();
         dismissTimer.schedule(new DismissTask(dialog, dismissTimer), 5000L);
         this.mapPanel.database.saveXmlKey("navtoast", 1, 1);
         Forker.getInstance().sendRequest("sta", "", false);
      }

      Forker.getInstance().checkUserTime();
   }

   /**
    * Looks up a string resource through the Forker context. The concatenation guarantees that a
    * String object is returned.
    */
   public final String loadString(int id) {
      return "" + this.forker.getString(id);
   }

   /**
    * Starts or stops the spinning icon. Starting tilts the icon to 20 degrees and keeps the
    * animator so a later stop can cancel it. Stopping when no animator is stored only clears the
    * field.
    */
   public final void setRotating(boolean rotating) {
      View view = this.rootView;
      if(rotating) {
         ImageView icon = (ImageView)view.findViewById(R.id.spin_icon);
         icon.setRotation(20.0F);
         ObjectAnimator animator = FormatUtils.createSpinAnimator(icon);
         this.rotationAnimator = animator;
         animator.start();
      } else {
         Animator animator = this.rotationAnimator;
         if(animator != null) {
            animator.cancel();
            view.findViewById(R.id.spin_icon).setRotationY(0.0F);
         }

         this.rotationAnimator = null;
      }
   }

   /**
    * Picks the leg to navigate from the database status. With boaIndex -1 it takes Boa number 0;
    * otherwise it takes the Boa whose number is the status Boa's nextNumber. Example: status 2
    * whose Boa has nextNumber 3 gives legIndex 3, currentBoa Boa 3 and nextBoa Boa 3's successor.
    * The leg time and blind mode then come from that Boa's saved entries if they exist, else from
    * its tmp.
    */
   public final void loadRoute() {
      VrtlDatabase database = this.mapPanel.database;
      int[] route = new int[]{0, 0, 0};
      int lastLeg = database.countBoas() - 1;
      int statusLeg = database.getStatus().boaIndex;
      Boa leg;
      if(statusLeg == -1) {
         // statusLeg is -1 here, so the lookup asks for number 0.
         leg = database.findBoaByField("num", statusLeg + 1);
      } else {
         leg = database.findBoaByField("num", database.findBoaByField("num", statusLeg).nextNumber);
      }

      int number = leg.number;
      route[0] = number;
      route[1] = leg.nextNumber;
      route[2] = lastLeg;
      this.legIndex = number;
      this.currentBoa = this.mapPanel.database.findBoaByField("num", number);
      this.nextBoa = this.mapPanel.database.findBoaByField("num", route[1]);
      this.legCount = route[2];
      this.hasStoredBoat = false;
      String key = String.valueOf(this.currentBoa.id);
      // A saved boatmp entry takes priority over the Boa's own tmp. Its blind flag comes from
      // preferences and, when set, starts the spin icon. The early return skips the tmp branch.
      if(this.mapPanel.database.getXmlEntry("boatmp" + key) != null) {
         this.storedBoatTime = this.mapPanel.database.getXmlNum("boatmp" + key);
         PrefsHolder helper = this.mapPanel.helper;
         SharedPreferences preferences = helper.preferences;
         boolean blind = preferences.getBoolean("blindtmp" + key, false);
         this.blindMode = blind;
         this.hasStoredBoat = true;
         if(blind) {
            this.setRotating(true);
         }
         return;
      }

      // Without a saved entry, the sign of tmp carries the mode. Example: tmp -90 gives
      // storedBoatTime 90 and blindMode true.
      this.storedBoatTime = Math.abs(this.currentBoa.tmp);
      if(this.currentBoa.tmp < 0) {
         this.blindMode = true;
      } else {
         this.blindMode = false;
      }
   }

   /**
    * Stops the timer, silences the alarm and frees the map inside one try block. An exception in
    * any step skips the steps after it and is swallowed; a second call, for example, fails at the
    * now-null timer.
    */
   public final void release() {
      try {
         this.timer.stop();
         this.timer.setListener(null);
         this.timer = null;
         DistanceAlarm alarm = this.beeper;
         if(alarm != null) {
            alarm.stopTone();
         }

         this.mapPanel.releaseMap();
      } catch (Exception ignored) {
      }
   }

   /**
    * Ensures the RaceView exists. While a timer exists, it pushes the session start time, the
    * elapsed time and the running state into the view.
    */
   public final void refreshMap() {
      this.loadIcon();
      if(this.timer != null) {
         this.raceView.setStartTime(this.session.getStartTime());
         this.raceView.updateProgress(this.timer.getElapsed(), this.timer.isRunning());
      }

   }

   /**
    * Builds the RaceView only once, so the regatalun logo is read only when the view is first
    * created.
    */
   public final void loadIcon() {
      if(this.raceView == null) {
         RaceInfo info = this.race;
         String logo = this.mapPanel.database.getXmlTst("regatalun");
         Forker owner = this.forker;
         View view = this.rootView;
         this.raceView = new RaceView(owner, info, view, logo);
      }
   }

   /**
    * Hides all four panels, shows the one at currentTab and then refreshes it. currentTab must be
    * 0 to 3, or the array index throws.
    */
   public final void updateTabs() {
      int[] panelIds = new int[]{R.id.charts, R.id.dashboard, R.id.map_page, R.id.magicsquare};

      for(int index = 0; index < 4; ++index) {
         this.rootView.findViewById(panelIds[index]).setVisibility(View.INVISIBLE);
      }

      Forker.getInstance().updateDots(this.currentTab);
      this.sectionIndex = 0;
      this.rootView.findViewById(panelIds[this.currentTab]).setVisibility(View.VISIBLE);
      int current = this.currentTab;
      // Tab 0 gets no refresh. Tab 1 updates the battery and the RaceView, tab 2 refreshes the
      // map, and tab 3 reloads the nav list.
      if(current != 1) {
         if(current != 2) {
            if(current == 3) {
               this.pendingLoad = false;
               // If the notifications panel is visible, action becomes 0 and tab button 1 is
               // selected; otherwise action becomes 3 and button 0 is selected. Clearing
               // pendingLoad above lets handleNavState reload.
               if(this.rootView.findViewById(R.id.notifications_panel).getVisibility() == View.VISIBLE) {
                  this.action = 0;
               } else {
                  this.action = 3;
               }

               this.selectTab(this.action == 0 ? 1 : 0);
               this.handleNavState();
            }
         } else if(this.mapPanel.map != null) {
            this.updateMap();
            this.mapPanel.map.getData();
            this.mapPanel.map.consumeTrack();
         }
      } else {
         this.sectionIndex = 1;
         if(this.rootView.findViewById(R.id.dashboard).getVisibility() != View.INVISIBLE) {
            Forker.getInstance().updateBattery();
         }

         this.refreshMap();
      }

   }

   /**
    * Every row gets the same style arrays: sizes 32, 64 and 32, lime green and no animation flags.
    */
   public final void initList() {
      float[] sizes = new float[]{32.0F, 64.0F, 32.0F};
      int[] colors = new int[]{R.color.limegreen, R.color.limegreen, R.color.limegreen};
      int[] animations = new int[]{R.anim.policy, R.anim.senders, R.anim.policy};
      boolean[] animate = new boolean[]{false, false, false};
      int[] styles = new int[]{0, 0, 0};
      this.listView = (ListView)this.rootView.findViewById(R.id.word_list);
      this.rows = new ArrayList<>();
      this.rows.add(new ChatConfig(" ", "0.0", " ", animate, styles, colors, sizes, animations));
      this.rows.add(new ChatConfig("Dist.", "0.0", "mt.", animate, styles, colors, sizes, animations));
      this.rows.add(new ChatConfig("ETE", "--:--", "sec", animate, styles, colors, sizes, animations));
      this.rows.add(new ChatConfig("VMG", "0.0", "Kts", animate, styles, colors, sizes, animations));
      this.rows.add(new ChatConfig("VEL", "0.0", "Kts", animate, styles, colors, sizes, animations));
      StyledListAdapter adapter = new StyledListAdapter(this.forker, this.rows);
      this.rowAdapter = adapter;
      this.listView.setAdapter(adapter);
      // Position 4 is the VEL row, the last one.
      this.listView.setSelection(4);
   }

   /**
    * Marks the chosen button selected with white text and every other of the three buttons
    * unselected with lime green text. selected must be 0 to 2.
    */
   public final void selectTab(int selected) {
      this.tabButtons[selected].setSelected(true);
      TextView button = this.tabButtons[selected];
      Forker owner = this.forker;
      button.setTextColor(ContextCompat.getColor(owner, R.color.white));

      for(int index = 0; index < 3; ++index) {
         if(index != selected) {
            this.tabButtons[index].setSelected(false);
            this.tabButtons[index].setTextColor(ContextCompat.getColor(owner, R.color.limegreen));
         }
      }

   }

   /**
    * Rewrites row 4 by tab. Tab 0 gives the leg label in normal 26-size text, tab 3 gives the
    * tracker speed in bold 64-size text, and any other tab leaves the row alone.
    */
   public final void updateDashboard() {
      int current = this.tab;
      if(current != 0) {
         if(current == 3) {
            this.rows.get(4).textStyle = Typeface.BOLD;
            this.rows.get(4).textSize = 64.0F;
            String speed = String.valueOf(this.tracker.getSpeedKnots());
            // A speed printed without a decimal point gets .0 appended, so 5 shows as 5.0 while
            // 5.25 stays as it is.
            this.setDataRow(4, "VEL", !speed.contains(".") ? speed.concat(".0") : speed, "Kts");
         }
      } else {
         // The T part uses the Boa's own tmp, not storedBoatTime. Example: leg 3 of 7, range 50,
         // tmp -120 and blind mode give 3 di 7 R50 T120 C after the label, with the Boa name on
         // the next line. A storedBoatTime of 0 ends the line with mt. instead.
         String text = this.loadString(R.string.leg_label) + " " + this.legIndex + " di " + this.legCount + " R" + this.currentBoa.range
               + (this.storedBoatTime != 0L ? " T" + Math.abs(this.currentBoa.tmp) + (this.blindMode ? " C" : " N") : " mt.")
               + "\n" + this.currentBoa.name;
         this.rows.get(4).textStyle = Typeface.NORMAL;
         this.rows.get(4).textSize = 26.0F;
         this.setDataRow(4, "", "\n" + text, "");
      }
   }

   /**
    * Acts only while the map page is visible and a map exists. It clears the Boa POI, refreshes
    * the track when the timestamp gap allows it or data is dirty, marks the tracker position and
    * shows the peak speed to one decimal.
    */
   public final void updateMap() {
      MainPanel panel = this.mapPanel;
      this.sectionIndex = 2;
      if(this.rootView.findViewById(R.id.map_page).getVisibility() != View.INVISIBLE) {
         VirtuaMap map = panel.map;
         if(map != null) {
            map.setBoaPOI(-1);
            long[] times = this.timestamps;
            // Example: with minRouteUpdate 5000, slot 0 at 12000 and slot 4 at 6000, the gap of
            // 6000 triggers a refresh. Slot 4 becomes 12000, so the next refresh waits until slot
            // 0 reaches 17000.
            if(times[0] - times[4] >= (long)this.minRouteUpdate || this.dataDirty) {
               panel.map.consumeTrack();
               times[4] = times[0];
               // Dirty data also re-reads the map data and consumes the track again. The flag then
               // clears, so this runs once per marking.
               if(this.dataDirty) {
                  panel.map.getData();
                  panel.map.consumeTrack();
                  this.dataDirty = false;
               }
            }

            VirtuaMap target = panel.map;
            double latitude = this.tracker.latitude;
            // coordinates are truncated to 7 decimal places
            double digits = 7;
            // Math.floor rounds down, so negative coordinates move away from zero: -12.34567891
            // becomes -12.345679, not -12.3456789.
            double roundedLatitude = Math.floor(Math.pow(10.0D, digits) * latitude) / Math.pow(10.0D, digits);
            double longitude = this.tracker.longitude;
            double roundedLongitude = Math.floor(Math.pow(10.0D, digits) * longitude) / Math.pow(10.0D, digits);
            target.boaLat = roundedLatitude;
            target.boaLon = roundedLongitude;
            target.boaMarked = true;
            panel.updateOdometer(FormatUtils.formatFloat(1, this.speedHistory.peakSpeed));
         }
      }
   }

   /**
    * Acts only while the magicsquare panel is visible. It ensures the RaceView exists, then fills
    * the list chosen by action once and sets pendingLoad. An action outside 0 to 3, or a null map
    * panel, shows nothing but still marks the load as done.
    */
   public final void handleNavState() {
      this.sectionIndex = 3;
      if(this.rootView.findViewById(R.id.magicsquare).getVisibility() != View.INVISIBLE) {
         this.loadIcon();
         if(!this.pendingLoad || this.reloadNeeded) {
            MainPanel panel = this.mapPanel;
            if(panel != null) {
               int current = this.action;
               if(current != 0) {
                  if(current != 1) {
                     if(current != 2) {
                        if(current == 3) {
                           panel.showTrackList();
                        }
                     } else {
                        panel.showHistory();
                     }
                  } else {
                     panel.showResults(R.id.history_list);
                  }
               } else {
                  panel.showNotifications();
               }
            }

            this.reloadNeeded = false;
            this.pendingLoad = true;
         }
      }
   }

   /**
    * Updates one row's texts with rules per row, and text is always replaced. Rows 0, 1 and 3 keep
    * their old name and description when the new ones are empty. Row 2 keeps only its name, row 4
    * takes all three values, and any other index changes nothing. Unlike setDataRow, it does not
    * redraw the row.
    */
   public final void setRowValues(int row, String name, String text, String description) {
      if(row != 0 && row != 1) {
         if(row == 2) {
            if(!name.isEmpty()) {
               this.rows.get(row).name = name;
            }

            this.rows.get(row).text = text;
            this.rows.get(row).description = description;
            return;
         }

         if(row != 3) {
            if(row == 4) {
               this.rows.get(row).name = name;
               this.rows.get(row).text = text;
               this.rows.get(row).description = description;
            }

            return;
         }
      }

      if(!name.isEmpty()) {
         this.rows.get(row).name = name;
      }

      this.rows.get(row).text = text;
      if(!description.isEmpty()) {
         this.rows.get(row).description = description;
      }

   }

   /**
    * Stores the texts in the row model, then has the adapter rebind the existing child view in
    * place. Example: with first visible position 2, row 4 maps to child 2.
    */
   public final void setDataRow(int row, String name, String text, String description) {
      this.rows.get(row).setTexts(name, text, description);
      // Only visible rows have a child view, counted from the first visible row; off-screen rows
      // update when they next scroll into view.
      View child = this.listView.getChildAt(row - this.listView.getFirstVisiblePosition());
      if(child != null) {
         this.rowAdapter.getView(row, child, this.listView);
      }

   }

   /**
    * Sends the current Boa's number and name, the timer label and the given status to the Forker
    * sender. The timer must not be null, and release sets it to null.
    */
   public final void sendRecord(String status) {
      Forker instance = Forker.getInstance();
      String time = this.timer.getLabel();
      Boa leg = this.currentBoa;
      instance.startSender(leg.number, time, status, leg.name);
   }
}
