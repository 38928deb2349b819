/*
 * Drives a four-page screen inside the Forker activity. The constructor stops the GPS service,
 * builds the MainPanel, writes its start keys, wires the buttons, starts the chronometer and then
 * beeps or restores the last send status. The state field picks the page refreshTabs shows, and
 * each page's update method acts only while its page is visible. buildReport assembles a sectioned
 * text report and sends it through a MailSession on a new thread, while setSendStatus shows the
 * send progress and stores it under sumsent.
 */
package app.nav;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.lanrorix.inregata.Forker;
import com.lanrorix.inregata.R;
import com.lanrorix.inregata.GPSservice;

import anim.BlinkTask;
import core.Chronometer;
import app.chat.TrimStringsConsumer;
import app.model.BoatPosition;
import app.model.RaceInfo;
import app.model.VrtlDatabase;
import app.navigation.NavSession;
import app.navigation.NavigationUpdater;
import app.quavovia.MainPanel;
import app.quavovia.RaceView;
import app.quavovia.ResultReport;
import sms.mail.DispatchTask;
import sms.mail.MailSession;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.stream.IntStream;

public final class QuavoviaController {
   public final int maxViewDash;
   public long blinkDelayMs;
   public Chronometer chrono;
   public RaceInfo raceData;
   public boolean paused;
   public boolean stopped;
   public final int latencyMs;
   /**
    * Page shown by refreshTabs: 0 summary_page, 1 dashboard, 2 map_page, 3 magicsquare; any other
    * value leaves all four hidden.
    */
   public int state;
   public final Forker forker;
   public final NavSession session;
   public final View root;
   public MainPanel mapPanel;
   public Handler uiHandler;
   public int phase;
   /**
    * True once handleLegTick has filled the magicsquare page, so later ticks leave it alone until
    * refreshTabs clears it.
    */
   public boolean mainSet;
   /**
    * Picks the list handleLegTick shows, 0 to 3.
    */
   public int step;
   public TextView timerView;
   public boolean showStartTime;
   public Button[] tabButtons;
   public final ToneGenerator beeper;
   public final long[] timestamps;
   public RaceView raceView;
   /**
    * Baseline read from cronosum, or the elapsed time saved there when that key is 0; passed to
    * RaceView.updateProgress.
    */
   public int cronoSum;
   public BlinkTask blinkTask;


   public QuavoviaController(Forker forker, View root, NavSession session) {
      this.state = 0;
      this.mapPanel = null;
      this.phase = 1;
      this.mainSet = false;
      this.step = 0;
      this.timerView = null;
      this.showStartTime = false;
      this.beeper = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
      this.timestamps = new long[2];
      this.raceView = null;
      this.tabButtons = null;
      this.stopped = false;
      this.paused = false;
      this.cronoSum = 0;
      this.forker = forker;
      this.root = root;
      this.session = session;
      this.raceData = session.raceInfo;
      // Both the session and the Forker singleton get their own NavCallbacks bound to this
      // controller.
      session.listener = new NavCallbacks(this);
      Forker.getInstance().listener = new NavCallbacks(this);
      Context context = forker.getApplicationContext();
      forker.stopService(new Intent(context, GPSservice.class));
      Forker.getInstance().removeCallbacks();
      View panelView = root.findViewById(R.id.mapview);
      RaceInfo race = this.raceData;
      VrtlDatabase database = session.database;
      this.mapPanel = new MainPanel(forker, panelView, database, race);
      database.saveXmlKey("statoregata", 5, 0);
      this.mapPanel.database.saveXmlKey("locker", 0, 1);
      // These reads go through mapPanel.database, so the panel must be built first.
      this.latencyMs = this.mapPanel.database.getXmlNum("update_ui_latency_ms");
      this.maxViewDash = this.mapPanel.database.getXmlNum("max_view_orapart_dash");
      this.mapPanel.database.saveXmlKey("butritiro", 0, 0);
      this.mapPanel.database.saveXmlKey("aniscri", 0, 0);
      MainPanel panel = this.mapPanel;
      if(panel.map == null) {
         panel.initMap();
      }

      this.raceData = session.raceInfo;
      // Runs before tabButtons is assigned, which works only because state is 0 here; page 3 would
      // call selectTab on the buttons.
      this.refreshTabs();
      this.tabButtons = new Button[]{(Button)root.findViewById(R.id.policy), (Button)root.findViewById(R.id.senders), (Button)root.findViewById(R.id.bergs)};
      // Codes 0 to 4 pick the QuavoviaClickListener action: 0 the clock, 1 to 3 the tabs, 4 the
      // done button.
      root.findViewById(R.id.clock_green).setOnClickListener(new QuavoviaClickListener(this, 0));
      this.tabButtons[0].setOnClickListener(new QuavoviaClickListener(this, 1));
      this.tabButtons[1].setOnClickListener(new QuavoviaClickListener(this, 2));
      this.tabButtons[2].setOnClickListener(new QuavoviaClickListener(this, 3));
      root.findViewById(R.id.send_status).setOnLongClickListener(new ReportLongClickListener(this));
      root.findViewById(R.id.done_button).setOnClickListener(new QuavoviaClickListener(this, 4));
      // initChrono resets state to 0 and refreshes the tabs again.
      this.initChrono();
      Forker.getInstance().checkUserTime();
      // With sumsound at 0 a tone plays and ActionRunnable(2) runs 2 seconds later; otherwise the
      // stored sumsent value picks the sent or not-sent status.
      if(this.mapPanel.database.getXmlNum("sumsound") == 0) {
         this.beeper.startTone(ToneGenerator.TONE_DTMF_7);
         Looper mainLooper = Looper.getMainLooper();
         new Handler(mainLooper).postDelayed(new ActionRunnable(2, this), 2000L);
      } else if(this.mapPanel.database.getXmlNum("sumsent") == 1) {
         this.setSendStatus(1);
      } else {
         this.setSendStatus(3);
      }
   }

   // 0 = sending, 1 = sent, 2 = send failed, 3 = not sent
   public final void setSendStatus(int btnSend) {
      View rootView = this.root;
      TextView statusText = (TextView)rootView.findViewById(R.id.send_status);
      Button sendButton = (Button)rootView.findViewById(R.id.send_button);
      Button doneButton = (Button)rootView.findViewById(R.id.done_button);
      Forker activity = this.forker;
      // Case 1 stores 1 under sumsent and the others store 0, which lets the constructor show the
      // sent status again on the next start.
      switch(btnSend) {
      case 0:
         this.mapPanel.database.saveXmlKey("sumsent", 0, 0);
         statusText.setText("Invio dati regata in corso..");
         statusText.setVisibility(View.VISIBLE);
         // Both buttons are hidden while sending, so neither can be pressed until a later status
         // shows one.
         sendButton.setVisibility(View.INVISIBLE);
         doneButton.setVisibility(View.INVISIBLE);
         Animation sendingAnimation = AnimationUtils.loadAnimation(activity, R.anim.blinker);
         statusText.setAnimation(sendingAnimation);
         return;
      case 1:
         statusText.setText("Dati inviati con successo!");
         statusText.setAnimation(null);
         sendButton.setVisibility(View.INVISIBLE);
         doneButton.setVisibility(View.VISIBLE);
         this.mapPanel.database.saveXmlKey("sumsent", 1, 0);
         Animation sentAnimation = AnimationUtils.loadAnimation(activity, R.anim.blinker);
         statusText.setAnimation(sentAnimation);
         return;
      case 2:
         statusText.setText("Invio dati regata fallito");
         statusText.setAnimation(null);
         statusText.setVisibility(View.VISIBLE);
         sendButton.setVisibility(View.VISIBLE);
         doneButton.setVisibility(View.INVISIBLE);
         this.mapPanel.database.saveXmlKey("sumsent", 0, 0);
         Animation failedAnimation = AnimationUtils.loadAnimation(activity, R.anim.blinker);
         statusText.setAnimation(failedAnimation);
         // Failed and not-sent states make the send button blink through startBlink.
         this.startBlink();
         return;
      case 3:
         statusText.setText("Dati regata non inviati");
         statusText.setAnimation(null);
         statusText.setVisibility(View.VISIBLE);
         sendButton.setVisibility(View.VISIBLE);
         doneButton.setVisibility(View.INVISIBLE);
         this.mapPanel.database.saveXmlKey("sumsent", 0, 0);
         Animation notSentAnimation = AnimationUtils.loadAnimation(activity, R.anim.blinker);
         statusText.setAnimation(notSentAnimation);
         this.startBlink();
      default:
      }
   }

   /**
    * Stops the send-failed blink. Every failure is swallowed, so a missing chronometer also skips
    * releasing the map.
    */
   public final void release() {
      try {
         if(this.uiHandler != null) {
            this.uiHandler.removeCallbacks(this.blinkTask);
         }
         this.chrono.stop();
         this.chrono.setListener(null);
         // Nulling chrono makes updateDisplay skip its work after release.
         this.chrono = null;
         this.mapPanel.releaseMap();
      } catch (Exception e) {
      }
   }

   /**
    * Creates raceView if needed, then pushes the start time and progress only while a chronometer
    * exists.
    */
   public final void updateDisplay() {
      this.ensureSessionHelper();
      if(this.chrono != null) {
         this.raceView.setStartTime(this.session.getStartTime());
         this.raceView.updateProgress(this.cronoSum, this.chrono.isRunning());
      }
   }

   /**
    * Starts a new chronometer at the panel's race time with the stored crono_period, attaches a
    * NavigationUpdater as listener and returns to page 0.
    */
   public final void initChrono() {
      this.timerView = (TextView)this.root.findViewById(R.id.clock_green);
      // A refresh replaces the chronometer, so the one it replaces is stopped first.
      if(this.chrono != null) {
         this.chrono.stop();
      }
      Chronometer chronometer = this.chrono = new Chronometer();
      MainPanel panel = this.mapPanel;
      chronometer.start(panel.getRaceTime(), true);
      this.chrono.setPeriod(panel.database.getXmlNum("crono_period"));
      // A stored 0 means no baseline yet, so the current elapsed time is saved and used; later
      // starts reuse the saved value.
      if((this.cronoSum = panel.database.getXmlNum("cronosum")) == 0) {
         panel.database.saveXmlKey("cronosum", (int)this.chrono.getElapsed(), 1);
         this.cronoSum = (int)this.chrono.getElapsed();
      }

      this.chrono.setListener(new NavigationUpdater(6, this));
      this.state = 0;
      this.refreshTabs();
   }

   /**
    * Builds raceView only once, so regatalun is read at that time and later changes to it are not
    * picked up.
    */
   public final void ensureSessionHelper() {
      if(this.raceView == null) {
         RaceInfo race = this.raceData;
         String raceLength = this.mapPanel.database.getXmlTst("regatalun");
         Forker activity = this.forker;
         View rootView = this.root;
         this.raceView = new RaceView(activity, race, rootView, raceLength);
      }
   }

   /**
    * Hides all four pages, passes state to the activity's dots, then shows the page for state and
    * runs its update; page 3 sets step to 3 and clears mainSet so handleLegTick shows the track
    * list.
    */
   public final void refreshTabs() {
      MainPanel panel = this.mapPanel;
      int[] tabViews = new int[]{R.id.summary_page, R.id.dashboard, R.id.map_page, R.id.magicsquare};

      for(int i = 0; i < 4; i++) {
         this.root.findViewById(tabViews[i]).setVisibility(View.INVISIBLE);
      }

      Forker.getInstance().updateDots(this.state);
      int current = this.state;
      switch(current) {
      case 0:
         this.root.findViewById(tabViews[current]).setVisibility(View.VISIBLE);
         panel.showResults(R.id.result_list, true);
         break;
      case 1:
         this.phase = 1;
         this.root.findViewById(tabViews[current]).setVisibility(View.VISIBLE);
         this.updateBoatView();
         this.updateDisplay();
         break;
      case 2:
         this.phase = 2;
         this.root.findViewById(tabViews[current]).setVisibility(View.VISIBLE);
         if(panel != null) {
            panel.map.getData();
            panel.map.consumeTrack();
         }

         this.updateBoatPosition();
         break;
      case 3:
         this.root.findViewById(tabViews[current]).setVisibility(View.VISIBLE);
         this.step = 3;
         this.mainSet = false;
         this.selectTab(0);
         this.handleLegTick();
         break;
      default:
         break;
      }
   }

   /**
    * Writes sections #CLA, #BAC, #TNV, #MSG and #END from the first status row and the stored boat
    * positions, then sends the text as a MailSession body with the message report as its only
    * attachment, on a new thread with an UpdateHandler on the main looper.
    */
   public final void buildReport() {
      StringBuilder report = new StringBuilder("#CLA\n");
      String[] header = new String[11];
      // Reloads the race data from the first status entry, so the status list must not be empty.
      this.raceData = this.mapPanel.database.getStatusList().get(0);
      long startMillis = FormatUtils.parseTimeMillis(this.raceData.startTime, 0L);
      long endMillis = FormatUtils.parseTimeMillis(this.raceData.endTime, 0L);
      // Index 5 holds the duration endMillis minus startMillis, and the float fields are truncated
      // to three decimals.
      header[0] = String.valueOf(this.raceData.categoryId);
      header[1] = String.valueOf(this.raceData.boatNumber);
      header[2] = String.valueOf(this.raceData.category);
      header[3] = String.valueOf(startMillis);
      header[4] = String.valueOf(endMillis);
      header[5] = String.valueOf(endMillis - startMillis);
      header[6] = String.valueOf(this.raceData.penalty);
      header[7] = FormatUtils.formatFloat(3, this.raceData.speedKnots);
      header[8] = FormatUtils.formatFloat(3, this.raceData.distance);
      header[9] = FormatUtils.formatFloat(3, this.raceData.odometer);
      header[10] = String.valueOf(this.raceData.boaIndex);
      report.append(FormatUtils.joinPipe(header));

      ArrayList<BoatPosition> positions = this.mapPanel.database.navHelper.query("boa", "start", "nav");
      float sum1 = 0.0F;
      float sum2 = 0.0F;
      float sum3 = 0.0F;
      for(int i = 0; i < positions.size(); i++) {
         // Rows are padded to 12 values, so a short row adds 0 to the sums of columns 1 to 3.
         float[] values = FormatUtils.parseFloatArray(positions.get(i).trackCsv, 12, 3);
         sum1 += values[1];
         sum2 += values[2];
         sum3 += values[3];
      }

      String[] averages = new String[3];
      // With no positions the sums are divided by one, so the averages are 0.
      float average1 = sum1 / (float)Math.max(positions.size(), 1);
      float average2 = sum2 / (float)Math.max(positions.size(), 1);
      float average3 = sum3 / (float)Math.max(positions.size(), 1);
      averages[0] = FormatUtils.formatFloat(3, average1);
      averages[1] = FormatUtils.formatFloat(3, average2);
      averages[2] = FormatUtils.formatFloat(3, average3);
      report.append("|");
      report.append(averages[0]);
      report.append("|");
      report.append(averages[1]);
      report.append("|");
      report.append(averages[2]);
      report.append("\n#BAC\n");

      ArrayList<BoatPosition> startPositions = this.mapPanel.database.navHelper.query("boa", "start");
      for(int i = 0; i < startPositions.size(); i++) {
         BoatPosition position = startPositions.get(i);
         // The newline rides in the last part, so the line ends with it and no trailing pipe.
         report.append(FormatUtils.joinPipe(position.boatName, position.lat, position.code, position.lon, position.trackCsv, position.elapsed + "\n"));
      }

      report.append("#TNV\n");
      ArrayList<BoatPosition> navPositions = this.mapPanel.database.navHelper.query("boa", "start", "nav");
      for(int i = 0; i < navPositions.size(); i++) {
         BoatPosition position = navPositions.get(i);
         // Same query as the averages loop, with the fields in a different order.
         report.append(FormatUtils.joinPipe(position.boatName, String.valueOf(position.elapsed), position.lon, position.trackCsv, position.lat, position.code + "\n"));
      }

      StringBuilder messages = report.append("#MSG\n");
      VrtlDatabase database = this.mapPanel.database;
      messages.append(new ResultReport(database, this.raceData, false).buildReport()).append("\n#END");
      VrtlDatabase mailDatabase = this.mapPanel.database;
      String reportText = report.toString();
      String[] attachments = new String[1];
      // The message report is built a second time here for the attachment.
      attachments[0] = new ResultReport(this.mapPanel.database, this.raceData, false).buildReport();
      MailSession session = new MailSession(this.forker, mailDatabase, reportText, "cla", attachments);
      Looper mainLooper = Looper.getMainLooper();
      UpdateHandler handler = new UpdateHandler(this, mainLooper, session);
      DispatchTask task = new DispatchTask(session, 0, handler);
      new Thread(task).start();
   }

   /**
    * Removes any blink task still queued on the old handler before posting a new one, so the
    * earlier task is not left running; blinkDelayMs is reset to 300 on each start.
    */
   public final void startBlink() {
      Button sendButton = (Button)this.root.findViewById(R.id.send_button);
      Handler handler = this.uiHandler;
      if(handler != null) {
         BlinkTask task = this.blinkTask;
         if(task != null) {
            handler.removeCallbacks(task);
         }
      }

      this.blinkDelayMs = 300L;
      this.uiHandler = new Handler(Looper.getMainLooper());
      this.blinkTask = new BlinkTask(this, sendButton);
      this.uiHandler.post(this.blinkTask);
   }

   /**
    * index must be 0 to 2 and tabButtons already set; the chosen button is marked selected with
    * white text.
    */
   public final void selectTab(int index) {
      this.tabButtons[index].setSelected(true);
      this.tabButtons[index].setTextColor(ContextCompat.getColor(this.forker, R.color.white));
      // the other tabs are handled by the consumer
      IntStream.range(0, 3).filter(new NotEqualsPredicate(index)).forEach(new TrimStringsConsumer(6, this));
   }

   /**
    * Acts only while the dashboard is visible; the battery is updated even without a mapPanel, and
    * showSpeed gets 0 as its last value.
    */
   public final void updateBoatView() {
      if(this.root.findViewById(R.id.dashboard).getVisibility() != View.INVISIBLE) {
         Forker.getInstance().updateBattery();
         if(this.mapPanel != null) {
            this.ensureSessionHelper();
            RaceView view = this.raceView;
            RaceInfo race = this.raceData;
            view.showSpeed(race.odometer, race.distance, race.speedKnots, 0.0F);
         }
      }
   }

   /**
    * Acts only while map_page is visible; the odometer is truncated to one decimal and setBoaPOI
    * gets -1.
    */
   public final void updateBoatPosition() {
      if(this.root.findViewById(R.id.map_page).getVisibility() != View.INVISIBLE) {
         MainPanel panel = this.mapPanel;
         if(panel.map != null && panel != null) {
            panel.updateOdometer(FormatUtils.formatFloat(1, this.raceData.odometer));
            this.mapPanel.map.setBoaPOI(-1);
         }
      }
   }

   /**
    * Acts only while magicsquare is visible: step picks notifications (0), results in history_list
    * (1), history (2) or the track list (3). mainSet turns true even with no mapPanel or an
    * unknown step, so nothing more is shown until refreshTabs clears it.
    */
   public final void handleLegTick() {
      if(this.root.findViewById(R.id.magicsquare).getVisibility() != View.INVISIBLE) {
         this.ensureSessionHelper();
         if(!this.mainSet) {
            MainPanel panel = this.mapPanel;
            if(panel != null) {
               switch(this.step) {
               case 0:
                  panel.showNotifications();
                  break;
               case 1:
                  panel.showResults(R.id.history_list);
                  break;
               case 2:
                  panel.showHistory();
                  break;
               case 3:
                  panel.showTrackList();
                  break;
               default:
                  break;
               }
            }

            this.mainSet = true;
         }
      }
   }
}
