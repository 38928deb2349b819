/*
 * Runs the main race screen: onCreate opens the shared VrtlDatabase, loads the stored race state
 * into a NavSession, registers broadcast receivers for GPS, SMS, battery, server-check and dialog
 * intents, builds two SpeedHistory trackers, inflates the pages and schedules three ForkerTicker
 * runnables on a main-thread Handler. The integer under the "statoregata" key chooses which page
 * and controller updateStatusView shows. resetState, shutdown and handleWarning rewrite that key
 * or the state and then refresh the view or finish. The race state, the speed histories and the
 * page index are mostly changed inside synchronized methods, and a static weak reference exposes
 * the newest instance. onDestroy saves the histories unless restarting is set, unregisters every
 * receiver, and when restarting relaunches the app's launch activity and exits the process.
 */
package com.lanrorix.inregata;

import prefs.ButtonListener;
import app.prefs.PrefsHolder;

import app.navigation.NavigationUpdater;
import app.navigation.NavSession;

import app.nav.NavigationScreen;
import app.nav.RaceScreen;
import app.nav.NavController;
import app.nav.QuavoviaController;
import app.nav.FormatUtils;
import app.nav.SwipeTouchListener;
import app.nav.ForkerTicker;
import app.nav.ForkerCallback;
import app.nav.RoutePanel;
import app.nav.ForkerEventReceiver;
import app.nav.ForkerClickListener;
import app.nav.ViewFadeTask;
import app.nav.PositionSendTask;

import app.model.VrtlDatabase;

import app.model.RaceInfo;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.nav2.SpeedHistory;

import mail.PositionSender;
import sms.mail.SendTask;

import app.quavovia.ResultReport;
import app.quavovia.RaceUpdateListener;
import app.quavovia.RaceMessageProcessor;
import app.quavovia.ReportTask;

import app.dialog.DismissTask;

import com.lanrorix.inregata.Views.BatteryView;

import app.client.ClientContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;

import app.util.ReceiverCompat;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

public class Forker extends ClientContext {

    // ── Fields ───────────────────────────────────────────────────────────────

    public static WeakReference activeInstance;

    /**
     * Obtained from VrtlDatabase.getInstance in onCreate and closed in onDestroy, so no method
     * here may use it after destruction.
     */
    public VrtlDatabase db;
    /**
     * Receives onSignal when the page index changes, onRefresh on resume and onClear on destroy.
     * It may be null, and each call site checks for that.
     */
    public ForkerCallback listener = null;
    /**
     * Set only by shutdown. When true, onDestroy skips saving the speed histories and relaunches
     * the app instead of just ending.
     */
    public boolean restarting = false;
    public boolean warningShown = false;

    /**
     * After onCreate this is the same object as session.raceInfo. setState replaces only this
     * field, so from then on the two can diverge.
     */
    public RaceInfo state;
    public NavSession session;

    /**
     * Both intervals come from database keys in onCreate and serve only as the delay before the
     * first run of the matching ticker.
     */
    public long updateCheckMs;
    public long sendEmailIntervalMs;

    public ForkerEventReceiver srvCheckReceiver = null;
    public Location lastLocation;

    public SpeedHistory primarySpeeder;
    public SpeedHistory secondarySpeeder = null;
    /**
     * Cycles through 0..3 via incrementIndex and decrementIndex, and is forced back to 0 by every
     * updateStatusView.
     */
    public int selectedIndex = 0;

    public PrefsHolder prefsHolder;

    /**
     * Holds the view id of the page shown last. bindTouchListeners uses it to decide which extra
     * touch target to wire.
     */
    public int layoutId = 0;

    /**
     * Tied to the main looper, so the tickers posted here run on the UI thread. removeCallbacks
     * drops their pending posts.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public ForkerTicker initRunnable;
    public ForkerTicker emailRunnable;
    public ForkerTicker updateCheckRunnable;

    public ForkerEventReceiver batteryReceiver = null;
    public int lastStatus = -1;

    /**
     * Both values are copied into batteryView by updateBattery.
     */
    public int batteryLevel = 0;
    public boolean charging = false;

    public ForkerEventReceiver dialogReceiver = null;
    public ForkerEventReceiver gpsReceiver = null;
    public int gpsSignalStatus = -1;

    public ForkerEventReceiver smsReceiver = null;
    public BatteryView batteryView = null;

    /**
     * Starts as the primary history's top speed in knots and is zeroed by resetSpeeders.
     */
    public float speedValue;
    /**
     * Counts handleWarning calls since the last applied outcome. Values 1 to 3 only ask; the
     * fourth call applies the result and, for results 0 to 3, resets the count to 0.
     */
    public int warningCount = 0;

    // ── Static accessor ──────────────────────────────────────────────────────

    public static Forker getInstance() {
        // Casts the weakly held object back to this class; the cast cannot fail because only this
        // class stores itself there.
        return (Forker) activeInstance.get();
    }

    // ── Layout helpers ────────────────────────────────────────────────────────

    public final void inflateLayout(int resId) {
        // Removes the child tagged "tagremove" before attaching the new layout, so calls replace
        // the previous page rather than stacking pages, as long as each inflated layout carries
        // that tag.
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_rel_layout);
        View old = mainLayout.findViewWithTag("tagremove");
        mainLayout.removeView(old);
        LayoutInflater inflater = LayoutInflater.from(this);
        if (inflater != null) {
            inflater.inflate(resId, mainLayout, true);
        }
    }

    /**
     * Clearing the marker is signalled only by passing any argument; the boolean value itself is
     * never read, so resetState(false) also clears the penalty and its flag.
     */
    public final synchronized void resetState(boolean... clearMarker) {
        // Clears the stored race and the navigation helper first, then zeroes the in-memory
        // counters, so the saveInfo below persists an already emptied state.
        db.resetRace();
        db.navHelper.clear();
        state.boaIndex = -1;
        state.startTime = "";
        state.endTime = "";
        state.elapsedMs = 0;
        state.speedKnots = 0.0f;
        state.odometer = 0.0f;
        state.distance = 0.0f;
        if (clearMarker.length > 0) {
            state.penalty = 0;
            state.penaltyMillis = 0;
            // Assumes the official start (dgstart) holds at least one "!" separator; otherwise the index 1 lookup
            // throws ArrayIndexOutOfBoundsException after the database has already been reset.
            state.setField(state.dgStart.split("!")[1], 3);
        }
        // The session and state share one object after onCreate, so this writes the values just
        // reset.
        session.saveInfo(state, false);
        SharedPreferences.Editor editor = prefsHolder.editor;
        editor.putBoolean("last5min", false);
        // commit writes synchronously, so last5min is false on disk before the page is rebuilt.
        editor.commit();
        // statoregata 1 makes updateStatusView inflate page_race_control with a NavController, so
        // every reset lands on that page.
        db.saveXmlKey("statoregata", 1, 0);
        updateStatusView();
    }

    // ── Navigation ───────────────────────────────────────────────────────────

    public final void incrementIndex() {
        // While the locker key is 1, paging is frozen and listeners hear nothing.
        if (db.getXmlNum("locker") == 1) return;
        selectedIndex++;
        // Wraps forward: from 3 the index becomes 4 and is set back to 0, and the listener is told
        // 0.
        if (selectedIndex > 3) selectedIndex = 0;
        if (listener != null) {
            listener.onSignal(selectedIndex);
        }
    }

    public final void decrementIndex() {
        if (db.getXmlNum("locker") == 1) return;
        selectedIndex--;
        // Wraps backward: from 0 the index becomes -1 and is set to 3.
        if (selectedIndex < 0) selectedIndex = 3;
        if (listener != null) {
            listener.onSignal(selectedIndex);
        }
    }


    /**
     * A non-empty label is sent as is; an empty label makes a fresh ResultReport from the current
     * state the payload. text always goes to PositionSender as its last argument.
     */
    public final void sendRequest(String text, String label, boolean withDelay) {

        String payload;
        if (!label.isEmpty()) {
            payload = label;
        } else {
            payload = new ResultReport(db, state, false).buildReport();
        }

        PositionSender sender;
        // The branches differ only in the number given to SendTask: withDelay false passes 1, true
        // passes 0. Either way the send runs on a new thread and this method returns at once.
        if (!withDelay) {

            sender = new PositionSender(this, db, payload, text);
            Thread delaySender = new Thread(new SendTask(sender, 1));
            delaySender.start();
        } else {

            sender = new PositionSender(this, db, payload, text);
            Thread instantSender = new Thread(new SendTask(sender, 0));
            instantSender.start();
        }
    }

    /**
     * Builds the report from the current state. For example, replyText "D:" sends "D:*" followed
     * by the report, while an empty replyText sends the report alone. Both go out with text "rpy"
     * and withDelay true.
     */
    public final void sendReply(String replyText) {
        String status = new ResultReport(db, state, false).buildReport();
        String message = replyText.isEmpty() ? status : replyText + "*" + status;
        sendRequest("rpy", message, true);
    }

    /**
     * With animate true the stored locker flag is flipped and saved before drawing. With false the
     * icon and dots container only follow the stored value. INVISIBLE keeps the dots' space in the
     * layout.
     */
    public final void toggleLocker(boolean animate) {
        boolean locked = db.getXmlNum("locker") == 1;
        if (animate) {
            locked = !locked;
            db.saveXmlKey("locker", locked ? 1 : 0, 1);
        }
        ((ImageView) findViewById(R.id.page4_lock)).setImageResource(locked ? R.drawable.lok : R.drawable.unlok);
        findViewById(R.id.reliquidous1).setVisibility(locked ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Touch targets are looked up in page, but toggleLocker searches the activity's whole view
     * tree.
     */
    public final void bindTouchListeners(View page, boolean isSecondary) {
        // The quavovia page has no lock and power header, so those listeners and the lock refresh
        // are skipped there.
        if (!isSecondary) {
            toggleLocker(false);
            ((ImageView) page.findViewById(R.id.page4_lock)).setOnClickListener(new ForkerClickListener(this, 0));
            ((ImageView) page.findViewById(R.id.page4_power)).setOnClickListener(new ForkerClickListener(this, 1));
        }

        // Each SwipeTouchListener gets a distinct code from 0 to 9; the five gotopage targets and
        // the regata button pass a one-element {true} array, the rest an empty one.
        page.findViewById(R.id.main_rel_layout).setOnTouchListener(new SwipeTouchListener(this, this, new boolean[0], 1));
        page.findViewById(R.id.relupright).setOnTouchListener(new SwipeTouchListener(this, this, new boolean[0], 2));
        page.findViewById(R.id.gotopage1).setOnTouchListener(new SwipeTouchListener(this, this, new boolean[]{true}, 3));
        page.findViewById(R.id.gotopage2).setOnTouchListener(new SwipeTouchListener(this, this, new boolean[]{true}, 4));
        page.findViewById(R.id.gotopage3).setOnTouchListener(new SwipeTouchListener(this, this, new boolean[]{true}, 5));
        page.findViewById(R.id.gotopage4).setOnTouchListener(new SwipeTouchListener(this, this, new boolean[]{true}, 6));
        page.findViewById(R.id.gotopage5).setOnTouchListener(new SwipeTouchListener(this, this, new boolean[]{true}, 7));

        // Only one extra target is bound, chosen by the page updateStatusView last inflated; any
        // other layoutId adds none.
        if (layoutId == R.id.racecontrol) {
            page.findViewById(R.id.controlspeedndegs).setOnTouchListener(new SwipeTouchListener(this, this, new boolean[0], 8));
        } else if (layoutId == R.id.page2) {
            page.findViewById(R.id.mystartimebut).setOnTouchListener(new SwipeTouchListener(this, this, new boolean[0], 9));
        } else if (layoutId == R.id.page_regata) {
            page.findViewById(R.id.btncronometraggio1).setOnTouchListener(new SwipeTouchListener(this, this, new boolean[]{true}, 0));
        }
    }

    public final synchronized void setState(RaceInfo nextInfo) {
        state = nextInfo;
    }

    /**
     * Posting to the main looper lets background threads request the fade, because ViewFadeTask
     * then touches views on the UI thread.
     */
    public final void postUiUpdate(boolean clearWarn) {
        new Handler(Looper.getMainLooper()).post(new ViewFadeTask(this, clearWarn));
    }

    // ── Lifecycle ────────────────────────────────────────────────────────────

    public final void removeCallbacks() {
        // Only drops posts still pending; a ticker already running finishes its current run.
        handler.removeCallbacks(initRunnable);
        handler.removeCallbacks(emailRunnable);
        handler.removeCallbacks(updateCheckRunnable);
    }

    /**
     * Zeroes the floor and ceiling of both histories before reset and drops their stored speed
     * keys, so a later load starts from nothing.
     */
    public final synchronized void resetSpeeders() {
        db.deleteXmlKeys("'kts6','Tkts6','kts60','Tkts60','Gkts','GTkts'");
        primarySpeeder.speedFloor = 0.0f;
        primarySpeeder.speedCeiling = 0.0f;
        primarySpeeder.reset();
        db.deleteXmlKeys("'kts6','Tkts6','kts60','Tkts60','Gkts','GTkts'");
        secondarySpeeder.speedFloor = 0.0f;
        secondarySpeeder.speedCeiling = 0.0f;
        secondarySpeeder.reset();
        speedValue = 0.0f;
    }

    public final void startSender(int mode, String label, String target, String extra) {
        // Each call starts its own thread; nothing tracks or joins it.
        new Thread(new PositionSendTask(this, target, mode, label, extra)).start();
    }

    public final String getMessage(int kind) {
        // kind indexes warning_messages directly. handleWarning asks for indices up to 15, so the
        // array needs at least 16 entries or ArrayIndexOutOfBoundsException is thrown.
        return getResources().getStringArray(R.array.warning_messages)[kind];
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainlayout);
        FormatUtils.setLightStatusBar(getWindow());
        prefsHolder = new PrefsHolder(this);
        // Published before the database and session exist, so getInstance can return an instance
        // whose fields are still null during the rest of onCreate.
        activeInstance = new WeakReference(this);
        db = VrtlDatabase.getInstance(this);
        // aniscri is set to 1 on every creation, as shutdown also does.
        db.saveXmlKey("aniscri", 1, 0);
        // The session starts without a listener; handleWarning later reads session.listener and
        // skips it while null.
        NavSession session = new NavSession();
        session.listener = null;
        session.database = db;
        session.raceInfo = db.getStatus();
        this.session = session;
        // state and session.raceInfo refer to the same object at this point, so saveInfo(state)
        // persists what the session holds.
        state = session.raceInfo;
        updateCheckMs = db.getXmlNum("srv_time_update_check_ms");
        sendEmailIntervalMs = db.getXmlNum("srv_time_send_email_ms");
        lastLocation = null;
        // The number passed to each ForkerEventReceiver selects its role: 0 battery, 1 server
        // check, 2 GPS, 3 dialog and 4 SMS. Only the system battery broadcast uses plain
        // registerReceiver; the app's own actions go through ReceiverCompat.
        gpsReceiver = new ForkerEventReceiver(this, 2);
        ReceiverCompat.registerReceiver(this, this.gpsReceiver, new IntentFilter("VIRTUA_GPS_DATA"));
        if (smsReceiver == null) {
            smsReceiver = new ForkerEventReceiver(this, 4);
            ReceiverCompat.registerReceiver(this, this.smsReceiver, new IntentFilter("VRTL_SRVSMS"));
        }

        batteryReceiver = new ForkerEventReceiver(this, 0);
        registerReceiver(this.batteryReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        if (srvCheckReceiver == null) {
            srvCheckReceiver = new ForkerEventReceiver(this, 1);
            ReceiverCompat.registerReceiver(this, srvCheckReceiver, new IntentFilter("VRTL_CHECKSRVAN"));
        }
        if (dialogReceiver == null) {
            dialogReceiver = new ForkerEventReceiver(this, 3);
            ReceiverCompat.registerReceiver(this, dialogReceiver, new IntentFilter("VRTL_DIALOG"));
        }

        synchronized (this) {
            // Both histories use the same speeder_maxdec setting and are reset by flushSpeeders(2)
            // before their saved data is loaded.
            primarySpeeder = new SpeedHistory(db.getXmlNum("speeder_maxdec"));
            secondarySpeeder = new SpeedHistory(db.getXmlNum("speeder_maxdec"));
            flushSpeeders(2);
            // Subtracting computeElapsed cancels the elapsedRealtime term, apart from the moments
            // between the two calls, leaving currentMillisOfDay minus timeOffset minus the parsed
            // field 3, plus millisSinceDate when field 0 is not today.
            long sinceStartMs = SystemClock.elapsedRealtime() - computeElapsed();
            RaceInfo s = state;
            // Converts milliseconds to seconds. For example, 90000 ms minus a startTime parsed as
            // 30000 ms gives 60.0. A null state contributes 0.
            float timeDiff = (sinceStartMs - (s != null ? FormatUtils.parseTimeMillis(s.startTime, 0L) : 0L)) / 1000.0F;
            primarySpeeder.load(false, db, timeDiff);
            secondarySpeeder.load(true, db, timeDiff);
            speedValue = primarySpeeder.getTopSpeedKnots();
        }

        synchronized (this) {
            // All four page layouts are attached into main_rel_layout at once, and the three
            // header regions start hidden.
            View pageRoot = findViewById(R.id.viewpager);

            int[] layoutIds = new int[]{
                    R.layout.page_race_control,
                    R.layout.page_navigation,
                    R.layout.page_race,
                    R.layout.pagedouble
            };

            RelativeLayout parent = pageRoot.findViewById(R.id.main_rel_layout);
            LayoutInflater inflater = LayoutInflater.from(this);
            if (inflater != null) {
                for (int i = 0; i < 4; i++) {
                    inflater.inflate(layoutIds[i], parent, true);
                }
            }

            int[] needles = new int[]{R.id.relupleft, R.id.relupcenter, R.id.relupright};
            for (int i = 0; i < 3; i++) {
                pageRoot.findViewById(needles[i]).setVisibility(View.INVISIBLE);
            }

            // Highlights the first dot. It does nothing if the reliquidous1 container is absent
            // from the layout.
            updateDots(0);
        }

        initRunnable = new ForkerTicker(this, 0);
        emailRunnable = new ForkerTicker(this, 1);
        updateCheckRunnable = new ForkerTicker(this, 2);
        // The first ticker runs right away; the other two wait for the intervals read above.
        handler.postDelayed(initRunnable, 0);
        handler.postDelayed(updateCheckRunnable, updateCheckMs);
        handler.postDelayed(emailRunnable, sendEmailIntervalMs);

        // Replaces the page by the stored statoregata value and binds the touch listeners for it.
        updateStatusView();

        int unreadCount = 0;
        PrefsHolder holder = db.xmlCache;
        synchronized(holder) {
            // Opening and releasing happen under the holder's lock, so another thread cannot
            // release the connection while this count runs.
            SQLiteDatabase sqLiteDatabase = holder.db.openDatabase();
            holder.database = sqLiteDatabase;
            // Counts rows whose readn differs from 1. Rows with readn NULL are not counted,
            // because a comparison with NULL is never true in SQL.
            Cursor cursor = sqLiteDatabase.rawQuery("Select * FROM Vrtlsms WHERE " + "readn" + " <> 1", (String[])null);
            if (cursor != null) {
                unreadCount = cursor.getCount();
                cursor.close();
            }
            holder.db.releaseDatabase();
        }

        // A message sync starts only when at least one unread row exists.
        if (unreadCount > 0) {
            startSmsSync();
        }

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Speed histories are saved only on an ordinary destroy; after shutdown they are left
        // unsaved.
        if (!restarting) {
            primarySpeeder.save(false, db);
            secondarySpeeder.save(true, db);
        }
        try {
            removeCallbacks();
            // Each unregister has its own try because Android throws IllegalArgumentException for
            // a receiver that is not registered, as the battery receiver is after onPause. One
            // failure therefore does not skip the rest.
            try {
                unregisterReceiver(gpsReceiver);
            } catch (Exception ignored) {
            }
            try {
                unregisterReceiver(smsReceiver);
            } catch (Exception ignored) {
            }
            try {
                unregisterReceiver(dialogReceiver);
            } catch (Exception ignored) {
            }
            try {
                unregisterReceiver(batteryReceiver);
            } catch (Exception ignored) {
            }
            try {
                unregisterReceiver(srvCheckReceiver);
            } catch (Exception ignored) {
            }
            if (listener != null) {
                listener.onClear();
            }
            // The database is closed only if nothing above threw past the inner catches; an outer
            // exception skips it silently.
            db.close();
        } catch (Exception ignored) {
        }
        if (restarting) {
            // Closes this task's activities, starts the launch activity in a fresh task, then ends
            // the process. If no launch intent exists, none of that after finishAffinity happens
            // and the process keeps running.
            finishAffinity();
            Intent restartIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (restartIntent != null) {
                Intent mainIntent = Intent.makeRestartActivityTask(restartIntent.getComponent());
                mainIntent.setPackage(getPackageName());
                startActivity(mainIntent);
                Runtime.getRuntime().exit(0);
            }
        }
    }


    @Override
    public final void onPause() {
        super.onPause();
        try {
            // Battery updates stop while paused; onResume registers a new receiver.
            unregisterReceiver(batteryReceiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // onCreate registered one already; it is replaced, not kept beside the new one.
        try {
            unregisterReceiver(batteryReceiver);
        } catch (Exception ignored) {
        }
        batteryReceiver = new ForkerEventReceiver(this, 0);
        registerReceiver(batteryReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        // statoregata 2 and 3 both show page2, so only those states force a redraw of that page.
        int status = db.getXmlNum("statoregata");
        if (status == 2 || status == 3) {
            getWindow().getDecorView().findViewById(R.id.page2).invalidate();
        }
        if (listener != null) {
            listener.onRefresh();
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            FormatUtils.setLightStatusBar(getWindow());
        }
    }

    public final synchronized void updateStatusView() {
        int status = db.getXmlNum("statoregata");
        View root = findViewById(R.id.viewpager);
        // The index is reset without notifying listener, so a listener keeps the last index it was
        // sent.
        selectedIndex = 0;

        // Mapping: 1 gives NavController on the race control page, 2 NavigationScreen and 3
        // RaceScreen on page2, 4 RoutePanel on the race control page, 5 QuavoviaController on the
        // regata page. Any other value, such as the 0 written by shutdown, inflates nothing and
        // leaves layoutId as it was.
        switch (status) {
            case 1:
                inflateLayout(R.layout.page_race_control);
                layoutId = R.id.racecontrol;
                new NavController(this, root, primarySpeeder, session);
                break;
            case 2:
                inflateLayout(R.layout.page2);
                layoutId = R.id.page2;
                new NavigationScreen(this, root, primarySpeeder, session);
                break;
            case 3:
                inflateLayout(R.layout.page2);
                layoutId = R.id.page2;
                new RaceScreen(this, root, primarySpeeder, session);
                break;
            case 4:
                inflateLayout(R.layout.page_race_control);
                layoutId = R.id.racecontrol;
                new RoutePanel(this, root, primarySpeeder, session);
                break;
            case 5:
                inflateLayout(R.layout.page_regata);
                layoutId = R.id.page_regata;
                new QuavoviaController(this, root, session);
                break;
        }

        // Only the regata state counts as the secondary page, which skips the lock and power
        // header wiring.
        boolean isRegata = (status == 5);
        bindTouchListeners(root, isRegata);
    }

    public final synchronized void shutdown() {
        // Set first so that the onDestroy triggered by finish relaunches the app and skips saving
        // the speed histories.
        restarting = true;
        try {
            removeCallbacks();

            db.xmlCache.release();
            db.clearRaceData();
            db.navHelper.clear();
            db.clearMessages();
            db.deleteXmlKind();

            // Each table delete opens and releases the connection under the database lock,
            // mirroring the read in onCreate.
            synchronized (db) {
                SQLiteDatabase db1 = db.openDatabase();
                db1.execSQL("DELETE FROM VrtlNotifiche");
                db.releaseDatabase();
            }

            synchronized (db) {
                SQLiteDatabase db1 = db.openDatabase();
                db1.execSQL("DELETE FROM VrtlStatus");
                db.releaseDatabase();
            }

            db.deleteXmlKeys("'permgrant','navtoast','sumsent','sumsound'");

            SharedPreferences.Editor editor = prefsHolder.editor;
            try {
                editor.remove("last5min");
                editor.commit();
            } catch (Exception ignored) {
            }

            // After these writes a relaunched app starts with statoregata 0, butritiro 1 and
            // aniscri 1.
            db.saveXmlKey("statoregata", 0, 0);
            db.saveXmlKey("butritiro", 1, 0);
            db.saveXmlKey("aniscri", 1, 0);
            resetSpeeders();

            Intent serviceIntent = new Intent(getApplicationContext(), GPSservice.class);
            stopService(serviceIntent);

        } catch (Exception ignored) {
        }
        // Runs even if any step above threw, so the screen always closes; later cleanup steps are
        // skipped after the first exception.
        finish();
    }

    public final void handleWarning(int result) {
        String confirmMessage;
        String offMessage;
        String onMessage;
        warningCount++;
        // the first three requests only ask; after that the outcome is applied
        if (warningCount < 4) {
            // For example, the second call shows the message followed by "Richiesta: 2 di 3".
            String warnInfo = "\n\nRichiesta: " + warningCount + " di 3";
            switch (result) {
                case 0:
                    confirmMessage = getMessage(0) + warnInfo;
                    offMessage = getMessage(1);
                    onMessage = "OC";
                    break;
                case 1:
                    confirmMessage = getMessage(4) + warnInfo;
                    offMessage = getMessage(5);
                    onMessage = "OC";
                    break;
                case 2:
                    confirmMessage = getMessage(8) + warnInfo;
                    offMessage = getMessage(9);
                    onMessage = "OC";
                    break;
                case 3:
                    confirmMessage = getMessage(12) + warnInfo;
                    offMessage = getMessage(13);
                    // Result 3 already sets and saves status 3 while still asking, before the user
                    // confirms.
                    state.status = 3;
                    session.saveInfo(state, false);
                    onMessage = "O";
                    break;
                default:
                    confirmMessage = "";
                    offMessage = "";
                    onMessage = "";
                    break;
            }
            // The three texts go to a new PrefsHolder, and a ButtonListener carrying the same
            // result is attached as its callback. Any result outside 0 to 3 gets empty texts.
            new PrefsHolder(this, confirmMessage, offMessage, onMessage).callback = new ButtonListener(this, result);
            return;
        }
        // At the fourth call, results 0 and 1 only reset the count and call onStopRequested.
        // Result 2 and result 3 apply their outcomes. Any other result does nothing, so the count
        // keeps growing.
        if (result != 0 && result != 1) {
            if (result != 2) {
                if (result == 3) {
                    warningCount = 0;
                    String resetTitle = getMessage(14);
                    String resetBody = getMessage(15);
                    AlertDialog.Builder resetBuilder = new AlertDialog.Builder(this, R.style.appTheme);
                    resetBuilder.setTitle(resetTitle);
                    resetBuilder.setMessage(resetBody);
                    resetBuilder.setIcon(R.drawable.alert);
                    AlertDialog resetDialog = resetBuilder.create();
                    resetDialog.show();
                    Timer resetTimer = new Timer();
                    resetTimer.schedule(new DismissTask(resetDialog, resetTimer), 10000L);
                    // The "X:" reply is built before status is assigned again below, so its report
                    // reflects the state as it stood when this call began.
                    sendReply("X:");
                    db.saveXmlKey("butritiro", 0, 0);
                    state.status = 3;
                    session.saveInfo(state, false);
                    deleteWarningFile();
                    // Writes the message "E" through a PrefsHolder opened on the database with
                    // argument 5; the retransmit branch writes "r" the same way.
                    new PrefsHolder(db, 5).writeMessage("", "E");
                    RaceUpdateListener resetStateListener = session.listener;
                    if (resetStateListener != null) {
                        resetStateListener.onBoatStatusChanged();
                    }
                }
            } else {
                warningCount = 0;
                // Here status 2 is saved before sendReply, so the "D:" report already carries it.
                state.status = 2;
                session.saveInfo(state, false);
                new PrefsHolder(db, 5).writeMessage("", "r");
                String retransTitle = getMessage(8);
                String retransBody = getMessage(10);
                AlertDialog.Builder retransBuilder = new AlertDialog.Builder(this, R.style.appTheme);
                retransBuilder.setTitle(retransTitle);
                retransBuilder.setMessage(retransBody);
                retransBuilder.setIcon(R.drawable.alert);
                AlertDialog retransDialog = retransBuilder.create();
                retransDialog.show();
                Timer retransTimer = new Timer();
                // Each dialog gets its own Timer, and the DismissTask closes the dialog after
                // 10000 ms, that is 10 seconds.
                retransTimer.schedule(new DismissTask(retransDialog, retransTimer), 10000L);
                db.saveXmlKey("butritiro", 0, 0);
                sendReply("D:");
                RaceUpdateListener retransListener = session.listener;
                if (retransListener != null) {
                    retransListener.onBoatStatusChanged();
                }
            }
        } else {
            warningCount = 0;
            RaceUpdateListener recallListener = session.listener;
            if (recallListener != null) {
                recallListener.onStopRequested();
            }
        }
    }

    public final void updateBattery() {
        // The first call only finds and caches the view; values are pushed from the next call on.
        // The charge flag is set every time, but a redraw happens only when the level changed.
        if (batteryView != null) {
            batteryView.setChargeStatus(charging);
            if (batteryView.batteryLevel != batteryLevel) {
                batteryView.batteryLevel = batteryLevel;
                batteryView.invalidate();
            }
        } else if (batteryView == null) {
            batteryView = (BatteryView) findViewById(R.id.batteryView);
        }
    }


    public final void checkUserTime() {
        try {
            // On the first check it deletes the warntempo file, stores usertimecheck 1 and returns
            // without reading.
            if (db.getXmlNum("usertimecheck") == 0) {
                deleteWarningFile();
                db.saveXmlKey("usertimecheck", 1, 0);
                return;
            }
            File cacheDir = getCacheDir();
            // A missing file, or an empty one that makes readLine return null, ends in an
            // exception that is swallowed, so no warning runs.
            BufferedReader paramr = new BufferedReader(new FileReader(cacheDir.toString() + "/" + "warntempo"));
            String param = paramr.readLine();
            paramr.close();
            if (param.contains("1")) {
                warningCount = 0;
                // With the count at 0 this call becomes request 1 of 3, so it asks rather than
                // applies, and it already stores status 3.
                handleWarning(3);
            }
        } catch (Exception ignored) {
        }
    }

    public final void deleteWarningFile() {
        try {
            File cacheDir = getCacheDir();
            // delete just returns false when the file is absent; any exception is swallowed.
            new File(cacheDir.toString(), "warntempo").delete();
        } catch (Exception ignored) {
        }
    }

    public final void updateDots(int activeIndex) {
        // The four dots are rebuilt on every call; activeIndex must be 0..3 or the recolor throws
        // ArrayIndexOutOfBoundsException.
        TextView[] dots = new TextView[4];
        LinearLayout container = (LinearLayout) findViewById(R.id.reliquidous1);
        if (container != null) {
            container.removeAllViews();
            for (int i = 0; i < dots.length; i++) {
                dots[i] = new TextView(this);
                dots[i].setText(HtmlCompat.fromHtml("&#8226;", HtmlCompat.FROM_HTML_MODE_LEGACY));
                dots[i].setTextSize(35.0f);
                dots[i].setTextColor(ContextCompat.getColor(this, R.color.colorGrey));
                container.addView(dots[i]);
            }
            dots[activeIndex].setTextColor(ContextCompat.getColor(this, R.color.colorGreyDark));
        }
    }

    public final long computeElapsed() {
        if (state == null) {
            return 0L;
        }
        // Adds the race time of field 3, shifted by timeOffset, to an elapsedRealtime baseline so
        // the result can be compared with elapsedRealtime directly.
        long base = SystemClock.elapsedRealtime() - FormatUtils.currentMillisOfDay();
        long withOffset = base + state.timeOffset;
        long result = FormatUtils.parseTimeMillis(state.getField(3), 0L) + withOffset;
        // a start stored on another day is shifted back by the days in between
        if (!FormatUtils.todayDate().equals(state.getField(0))) {
            result -= FormatUtils.millisSinceDate(state.getField(0));
        }
        return result;
    }

    public final void flushSpeeders(int mode) {
        // Mode 0 resets the primary history, 1 the secondary, 2 both; any other mode does nothing.
        if (mode == 0) {
            primarySpeeder.reset();
            return;
        }
        if (mode == 1) {
            secondarySpeeder.reset();
            return;
        }
        if (mode == 2) {
            primarySpeeder.reset();
            secondarySpeeder.reset();
        }
    }

    public final void startSmsSync() {
        // The processor gets a fresh processedTexts list and a NavigationUpdater listener, and
        // runs on its own thread through ReportTask with code 0.
        RaceMessageProcessor processor = new RaceMessageProcessor(this, db, state);
        processor.listener = new NavigationUpdater(1, this);
        processor.processedTexts = new ArrayList();
        new Thread(new ReportTask(processor, 0)).start();
    }

}
