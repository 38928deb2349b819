/*
 * Runs the in-race navigation screens. The constructor links race listeners, builds the map panel,
 * reads timing constants, fills the data and boa lists, loads the target boa, and prepares the
 * compass, tones and tabs. It then starts the chronometer on the race time and shows screen 0.
 * showCurrentScreen hides the four screens, shows the one at screenIndex and hands off to the
 * compass, refreshNavigation, updateMapView or handleNavMode, which share stateStep, timestamps
 * and the redraw flags. handleAction applies or cancels a penalty or records a simulated send, and
 * release stops timer, tones and map.
 */
package app.nav;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.model.Boa;
import app.model.ChatConfig;
import app.model.RaceInfo;
import app.model.VrtlDatabase;
import app.nav2.CompassData;
import app.nav2.SpeedHistory;
import app.nav2.WaypointTracker;
import app.navigation.NavSession;
import app.navigation.NavigationUpdater;
import app.quavovia.MainPanel;
import app.quavovia.RaceView;
import core.Chronometer;
import app.tone.TonePlayer;
import app.tone.ToneSession;
import androidx.core.content.ContextCompat;

import com.lanrorix.inregata.Forker;
import com.lanrorix.inregata.R;
import com.lanrorix.inregata.Views.StartCompass;
import com.lanrorix.inregata.Views.VirtuaMap;

import quavovia.view.StyledListAdapter;

import java.util.ArrayList;
import java.util.Arrays;

// Gestisce le schermate di navigazione in regata: liste dati, mappa, bussola e cronometro.
public final class NavController {

    // ── Stato corrente della regata ────────────────────────────────────────────
    public Boa                     currentBoa;      // boa attualmente puntata
    public Location                boaLocation;     // posizione della boa successiva
    public Location                lastLocation;
    public ToneSession             beeper;
    public TonePlayer              beepTimer;
    /**
     * loadBoaInfo overwrites this with the number of the boa it selects, and handleAction code 2
     * copies it into navData.boaIndex.
     */
    public int                     boaIndex = -1;   // numero della boa corrente
    /**
     * Indexes the four-entry screen id array in showCurrentScreen, so any value outside 0..3
     * throws there.
     */
    public int                     screenIndex = 0; // schermata visibile (0..3)
    /**
     * showCurrentScreen resets it to 0 and sets 1 for the dashboard; updateMapView sets 2 and
     * handleNavMode sets 3, each even when its screen turns out to be hidden.
     */
    public int                     stateStep = 0;   // schermata in aggiornamento
    /**
     * handleNavMode draws notifications for 0, results for 1, history for 2 and the track list for
     * 3; any other value draws nothing but still marks the panel as drawn.
     */
    public int                     navMode = 0;     // modo del pannello risultati (0..3)
    public boolean                 running = false;
    public boolean                 paused = false;
    public boolean                 gpsReady = false;
    public boolean                 finished = false;
    public boolean                 needsRefresh = false;
    public boolean                 starting = false;
    public boolean                 penaltyPending = false;
    public boolean                 penaltyDone = false;
    /**
     * handleNavMode redraws only while routeChecked is false or forceUpdate is true, then sets
     * routeChecked and clears forceUpdate; showCurrentScreen clears routeChecked when it opens
     * screen 3.
     */
    public boolean                 routeChecked = false; // pannello risultati già disegnato
    public boolean                 forceUpdate = false;  // forza il ridisegno del pannello risultati
    /**
     * When set, updateMapView updates the track even before minRouteUpdate has passed, then
     * reloads map data, consumes the track again and clears the flag.
     */
    public boolean                 dataStale = false;    // la mappa deve ricaricare i dati
    public double                  lastSpeed = 0.0;
    public TextView                toggleView = null;
    public boolean                 showStartTime = false;
    public long                    lastUpdateTime = -999999L;
    /**
     * The constructor and restartTimer fill every slot with the chronometer time; updateMapView
     * treats slot 0 minus slot 4 as the time since the last track update and copies slot 0 into
     * slot 4 after one.
     */
    public final long[]            timestamps = new long[9];
    public ListView                leftList = null;
    public RaceView                raceView = null;
    public Button[]                tabButtons = null;
    public boolean                 initializing = true;
    public boolean                 loaded = false;
    public boolean                 stopRequested = false;
    public boolean                 restartRequested = false;
    public boolean                 refreshRequested = false;
    public boolean                 speedUpdating = false;
    public boolean                 last5min = false;
    public double                  speedHistoryValue = 0.0;
    public long                    speedHistoryDelta = 0L;
    public boolean                 locked = false;
    public boolean                 blinking = false;

    // ── Riferimenti ai sottosistemi ────────────────────────────────────────────
    public final Forker            forker;
    public final View              rootView;
    public final SpeedHistory      speedHistory;
    public final NavSession        session;
    /**
     * Replaced from session.raceInfo by restartTimer and by session.loadData(true) when
     * handleAction applies a penalty; the RaceView built in createNavView receives the instance
     * current at that moment.
     */
    public RaceInfo                navData;         // dati live della regata in corso
    public final MainPanel         mapPanel;

    // ── Costanti configurate da XML ────────────────────────────────────────────
    public final int updateLatencyMs;
    public final int minBurntime;
    public final int minRouteUpdate;     // intervallo minimo tra aggiornamenti traccia mappa
    public final int starterRowTime;
    public final int maxViewDash;
    public final int srvTimeStore;
    public final int cronoPeriod;        // periodo del cronometro

    // ── Adattatori ListView ────────────────────────────────────────────────────
    public final ArrayList<ChatConfig> dataRows;        // righe lista sinistra
    public final StyledListAdapter     dataAdapter;
    /**
     * Holds a header row, a value row and a unit row, addressed by index 0..2 in setBoaRow.
     */
    public final ArrayList<ChatConfig> boaRows;         // righe lista destra
    public final StyledListAdapter     boaAdapter;

    public WaypointTracker         timerHelper;
    public CompassData             compassView;
    /**
     * release sets this to null; refreshNavigation checks for that, while restartTimer and
     * sendRecord call it directly.
     */
    public Chronometer             timer;           // cronometro principale

    /**
     * The order matters: mapPanel must exist before the constants read through its database,
     * loadBoaInfo needs that database, and the tab buttons and compass must be set before
     * showCurrentScreen, which ends construction by showing screen 0.
     */
    public NavController(Forker forker, View rootView, SpeedHistory speedHistory, NavSession session) {
        this.forker = forker;
        this.rootView = rootView;
        this.speedHistory = speedHistory;
        this.session = session;
        // ── Collegamento listener ──────────────────────────────────────────
        this.navData = session.raceInfo;
        // Two separate listener objects are created, one stored on the session and one on the
        // Forker singleton, both wrapping this controller.
        session.listener = new RaceEventListener(this);
        Forker.getInstance().listener = new RaceEventListener(this);

        // ── Inizializzazione MainPanel (wrapper mappa interna) ─────────────
        View mapFrame = rootView.findViewById(R.id.mapview);
        RaceInfo info = navData;
        VrtlDatabase database = session.database;
        this.mapPanel = new MainPanel(forker, mapFrame, database, info);

        // ── Caricamento configurazioni costanti da XML ─────────────────────
        this.updateLatencyMs = database.getXmlNum("update_ui_latency_ms");
        this.minBurntime = mapPanel.database.getXmlNum("min_burntime");
        this.minRouteUpdate = mapPanel.database.getXmlNum("min_routenav_update");
        this.starterRowTime = mapPanel.database.getXmlNum("update_starter_rowtime_ms");
        this.maxViewDash = mapPanel.database.getXmlNum("max_view_orapart_dash");
        this.srvTimeStore = mapPanel.database.getXmlNum("srv_time_store_nav");
        this.cronoPeriod = mapPanel.database.getXmlNum("crono_period");

        // ── Inizializzazione lista sinistra ────────────────────────────────
        // Dimensioni del testo per le 3 colonne
        float[] cellSizes = new float[]{32.0F, 64.0F, 32.0F};
        // Colori per le 3 colonne
        int[] cellColors = new int[]{R.color.limegreen, R.color.limegreen, R.color.limegreen};
        // Animazioni per le 3 colonne
        int[] cellAnimations = new int[]{R.anim.policy, R.anim.blinker, R.anim.policy};
        // The animate, style, colour, size and animation arrays are shared by every row built here,
        // not copied per row.
        boolean[] animate = new boolean[]{false, false, false};
        int[] plainStyles = new int[]{0, 0, 0};
        this.leftList = (ListView) rootView.findViewById(R.id.data_list);
        ChatConfig row = new ChatConfig("Dist.", "0", "mt.", animate, plainStyles, cellColors, cellSizes, cellAnimations);
        this.dataRows = new ArrayList<>();
        this.dataRows.add(row);
        row = new ChatConfig("VMG", "0", "Kts", animate, plainStyles, cellColors, cellSizes, cellAnimations);
        this.dataRows.add(row);
        row = new ChatConfig("ETE", "0", "sec", animate, plainStyles, cellColors, cellSizes, cellAnimations);
        this.dataRows.add(row);
        row = new ChatConfig("TMR", "-15:32", "sec", animate, plainStyles, cellColors, cellSizes, cellAnimations);
        this.dataRows.add(row);

        this.dataAdapter = new StyledListAdapter(forker, this.dataRows);
        this.leftList.setAdapter(this.dataAdapter);
        // La lista si posiziona sulla riga 3 (TMR)
        this.leftList.setSelection(3);

        // ── Inizializzazione lista destra (info boa) ───────────────────────
        float[] headerSizes = new float[]{20.0F, 30.0F, 20.0F};
        ListView boaList = (ListView) rootView.findViewById(R.id.line_list);
        row = new ChatConfig("Boa Sx", "<>", "Boa Dx", animate, plainStyles, cellColors, headerSizes, cellAnimations);

        this.boaRows = new ArrayList<>();
        this.boaRows.add(row);

        // Data rows use bold, plain, bold styles, while the header row is plain.
        int[] boaStyles = new int[]{1, 0, 1};
        float[] boaRowSizes = new float[]{48.0F, 48.0F, 48.0F};
        row = new ChatConfig("100", "testing", "150", animate, boaStyles, cellColors, boaRowSizes, cellAnimations);
        this.boaRows.add(row);

        // A new array is assigned rather than overwriting the old one, so the value row built
        // above keeps its 48-point sizes.
        boaRowSizes = new float[]{24.0F, 32.0F, 24.0F};
        row = new ChatConfig("metri", "0gradi", "metri", animate, boaStyles, cellColors, boaRowSizes, cellAnimations);
        this.boaRows.add(row);

        this.boaAdapter = new StyledListAdapter(forker, this.boaRows);
        boaList.setAdapter(this.boaAdapter);
        // Carica la boa di destinazione dal database locale
        this.loadBoaInfo();

        timerHelper = new WaypointTracker();

        // ── Reset stato toast navigazione ──────────────────────────────────
        this.mapPanel.database.saveXmlKey("navtoast", 0, 0);

        // ── Inizializzazione bussola ───────────────────────────────────────
        View compassFrame = rootView.findViewById(R.id.skin_iv);
        // The compass widget inside this wrapper is set by showCurrentScreen when screen 0 is
        // shown.
        this.compassView = new CompassData(compassFrame);

        // Inizializza la mappa se non già fatto
        MainPanel panel = this.mapPanel;
        if (panel.map == null) {
            panel.initMap();
        }

        // ── Inizializzazione generatori di toni ────────────────────────────
        this.resetBeepers();

        // ── Pulsanti tab ───────────────────────────────────────────────────
        int[] tabIds = new int[]{R.id.policy, R.id.senders, R.id.bergs};
        // The three buttons must be looked up before selectTab and the listeners below, which
        // index them as 0..2.
        this.tabButtons = new Button[3];
        for (int i = 0; i < 3; ++i) {
            this.tabButtons[i] = (Button) rootView.findViewById(tabIds[i]);
        }
        this.selectTab(0);

        // The clock view gets mode 0 and the three tabs modes 1..3; tab 0 also gets a long-click
        // listener.
        rootView.findViewById(R.id.clock_green).setOnClickListener(new ModeClickListener(this, 0));

        this.tabButtons[0].setOnClickListener(new ModeClickListener(this, 1));
        this.tabButtons[0].setOnLongClickListener(new SmsSyncLongClickListener());
        this.tabButtons[1].setOnClickListener(new ModeClickListener(this, 2));
        this.tabButtons[2].setOnClickListener(new ModeClickListener(this, 3));

        this.toggleView = (TextView) rootView.findViewById(R.id.clock_green);

        // ── Inizializzazione cronometro ────────────────────────────────────
        if (this.timer != null) {
            this.timer.stop();
            this.timer.setListener(null);
        }
        // Base del cronometro = tempo della regata
        this.timer = new Chronometer();
        this.timer.start(this.mapPanel.getRaceTime(), true);

        this.timer.setPeriod(this.cronoPeriod);
        // Tutti i timestamps partono dal tempo corrente del cronometro
        long t = this.timer.getTime();
        // With every slot equal, the first track update in updateMapView waits until slot 0 moves
        // at least minRouteUpdate past slot 4, unless dataStale is set.
        Arrays.fill(this.timestamps, t);
        this.timer.setListener(new NavigationUpdater(5, this));
        this.screenIndex = 0;
        this.showCurrentScreen();
        this.initializing = false;
        Forker.getInstance().checkUserTime();
    }

    /**
     * Concatenating with "" yields the text "null" instead of a null reference if getString ever
     * returns null.
     */
    public final String stringOf(int key) {
        return "" + forker.getString(key);
    }

    public final void release() {
        // The steps run in order inside one try block, so an exception from any step, such as a
        // timer that is already null, skips the remaining steps and is swallowed.
        try {
            timer.stop();
            timer.setListener(null);
            timer = null;
            if (beeper != null) beeper.stop();
            if (beepTimer != null) beepTimer.stop();
            mapPanel.releaseMap();
        } catch (Exception e) {
        }
    }

    /**
     * Riavvia il cronometro con i dati della regata correnti.
     */
    public final void restartTimer() {
        // navData is re-read from the session first, then the chronometer restarts on the race
        // time, its timestamps are reset and a new NavigationUpdater replaces the old listener; a
        // null timer throws here.
        navData = session.raceInfo;
        timer.stop();
        timer.start(mapPanel.getRaceTime(), true);
        timer.setPeriod(cronoPeriod);
        Arrays.fill(timestamps, timer.getTime());
        timer.setListener(new NavigationUpdater(5, this));
        initializing = false;
    }

    /**
     * Carica dal database la boa di destinazione e la posizione della boa successiva.
     */
    public final void loadBoaInfo() {
        VrtlDatabase base = mapPanel.database;
        int[] status = new int[]{0, 0, 0};
        int lastIndex = base.countBoas() - 1;
        int statusIndex = base.getStatus().boaIndex;
        Boa current;
        // Example: with status boaIndex 2 and boa 2 naming 3 as its next, the target becomes boa 3
        // and boaLocation is taken from the boa that boa 3 names as next.
        if (statusIndex == -1) {
            // Regata non iniziata: si parte dalla prima boa
            current = base.findBoaByField("num", statusIndex + 1);
        } else {
            current = base.findBoaByField("num", base.findBoaByField("num", statusIndex).nextNumber);
        }
        int number = current.number;
        status[0] = number;
        status[1] = current.nextNumber;
        status[2] = lastIndex;
        boaIndex = number;
        currentBoa = mapPanel.database.findBoaByField("num", number);
        Boa next = mapPanel.database.findBoaByField("num", status[1]);
        boaLocation = new Location("1aboa");
        boaLocation.setLatitude(Boa.parseCoordinate(next.latitude));
        boaLocation.setLongitude(Boa.parseCoordinate(next.longitude));
    }

    public final void refreshNavigation() {
        // createNavView runs first so raceView is non-null; the start time and progress are pushed
        // only while a timer exists.
        createNavView();
        if (timer != null) {
            raceView.setStartTime(session.getStartTime());
            raceView.updateProgress(timer.getElapsed(), timer.isRunning());
        }
    }

    public final void createNavView() {
        // Created only once; handleAction sets raceView to null so it is rebuilt with the new
        // race data.
        if (raceView == null) {
            String regatalun = mapPanel.database.getXmlTst("regatalun");
            raceView = new RaceView(forker, navData, rootView, regatalun);
        }
    }

    public final void resetBeepers() {
        // Each existing player is stopped before a new one with the max_beep_volume setting takes
        // its place; the setting is read once per player.
        if (beeper != null) beeper.stop();
        beeper = new ToneSession(mapPanel.database.getXmlNum("max_beep_volume"));
        if (beepTimer != null) beepTimer.stop();
        beepTimer = new TonePlayer(mapPanel.database.getXmlNum("max_beep_volume"));
    }

    public final void showCurrentScreen() {
        // IDs delle 4 schermate
        int[] screenIds = new int[]{R.id.skin_iv, R.id.dashboard, R.id.map_page, R.id.magicsquare};

        // Nascondi tutte le schermate prima di mostrare quella corrente
        for (int i = 0; i < 4; ++i) {
            rootView.findViewById(screenIds[i]).setVisibility(View.INVISIBLE);
        }
        Forker.getInstance().updateDots(screenIndex);
        stateStep = 0;
        View current = rootView.findViewById(screenIds[screenIndex]);
        current.setVisibility(View.VISIBLE);
        switch (screenIndex) {

            case 0: {
                // Binds the compass widget of the now visible frame into compassView, then
                // rebuilds the tone players.
                compassView.compassView = (StartCompass) current.findViewById(R.id.compassView);
                resetBeepers();
                break;
            }

            case 1: {
                stateStep = 1;
                if (rootView.findViewById(R.id.dashboard).getVisibility() != View.INVISIBLE) {
                    Forker.getInstance().updateBattery();
                }
                refreshNavigation();
                break;
            }

            case 2: {
                // updateMapView may already update the track, and the map then reloads its data
                // and consumes the track again unconditionally.
                updateMapView();
                mapPanel.map.getData();
                mapPanel.map.consumeTrack();
                break;
            }

            case 3: {
                // Clearing routeChecked makes handleNavMode redraw on entry. With the
                // notifications panel visible the mode is 0 and tab 1 is highlighted; otherwise
                // mode 3 and tab 0.
                routeChecked = false;
                if (rootView.findViewById(R.id.notifications_panel).getVisibility() == View.VISIBLE) {
                    navMode = 0;
                } else {
                    navMode = 3;
                }
                selectTab(navMode == 0 ? 1 : 0);

                handleNavMode();
                break;
            }
        }
    }

    public final void selectTab(int tabIndex) {
        // Expects 0..2; the chosen button turns white and selected, the other two limegreen and
        // unselected.
        tabButtons[tabIndex].setSelected(true);
        TextView selected = tabButtons[tabIndex];
        selected.setTextColor(ContextCompat.getColor(forker, R.color.white));

        for (int i = 0; i < 3; ++i) {
            if (i != tabIndex) {
                tabButtons[i].setSelected(false);
                tabButtons[i].setTextColor(ContextCompat.getColor(forker, R.color.limegreen));
            }
        }
    }

    public final void updateMapView() {
        MainPanel panel = mapPanel;
        stateStep = 2;
        // stateStep is set even when the map page is hidden, but nothing else happens then.
        if (rootView.findViewById(R.id.map_page).getVisibility() != View.INVISIBLE) {
            VirtuaMap map = panel.map;
            if (map != null) {
                long[] ts = timestamps;
                // Aggiorna la traccia solo dopo l'intervallo minimo o se richiesto
                if (ts[0] - ts[4] >= minRouteUpdate || dataStale) {
                    map.consumeTrack();
                    ts[4] = ts[0];
                    if (dataStale) {
                        panel.map.getData();
                        panel.map.consumeTrack();
                        dataStale = false;
                    }
                }
                VirtuaMap target = panel.map;
                double latitude = timerHelper.latitude;
                double digits = 7;
                // Coordinate troncate a 7 decimali
                double roundedLat = Math.floor(Math.pow(10.0, digits) * latitude) / Math.pow(10.0, digits);
                double longitude = timerHelper.longitude;
                double roundedLon = Math.floor(Math.pow(10.0, digits) * longitude) / Math.pow(10.0, digits);
                target.boaLat = roundedLat;
                target.boaLon = roundedLon;
                target.boaMarked = true;
                panel.updateOdometer(FormatUtils.formatFloat(1, speedHistory.peakSpeed));
            }
        }
    }

    public final void handleNavMode() {
        stateStep = 3;
        // Nothing is drawn unless the results panel is visible; stateStep is still set to 3.
        if (rootView.findViewById(R.id.magicsquare).getVisibility() != View.INVISIBLE) {
            createNavView();
            if (!routeChecked || forceUpdate) {
                MainPanel panel = mapPanel;
                if (panel != null) {
                    int mode = navMode;
                    if (mode != 0) {
                        if (mode != 1) {
                            if (mode != 2) {
                                if (mode == 3) {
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
                // Reached after any mode, including values outside 0..3, so forceUpdate is used up
                // and no further redraw happens until routeChecked is cleared or forceUpdate set
                // again.
                forceUpdate = false;
                routeChecked = true;
            }
        }
    }

    /**
     * Each action code is checked separately and only one matches; any other code does nothing.
     * params is read only by code 2, whose first element must be present.
     */
    public final void handleAction(int actionCode, String... params) {
        // Applica la penalità
        if (actionCode == 0 && navData.penaltyMillis == 0.0) {
            // The penalty setting is taken as minutes: 2 gives 2 × 60 × 1000 = 120000 ms; a zero
            // or negative setting skips the whole block.
            long penaltyMs = mapPanel.database.getXmlNum("penalty") * 60L * 1000L;
            if (penaltyMs > 0L) {
                String penalizedTime = FormatUtils.formatElapsed(
                    FormatUtils.parseTimeMillis(navData.getField(3), penaltyMs), 1);
                navData.setField(penalizedTime, 3);
                String raceDate = navData.dgDateRace;
                VrtlDatabase db = mapPanel.database;
                // The stored penalty accumulates: an existing 120000 ms plus a new 120000 ms is
                // saved as 240000.
                long penaltyAmount = navData.penalty + penaltyMs;
                // Locks on the database object for the delete, the status reset and the release,
                // so code synchronizing on the same object cannot interleave.
                synchronized (db) {
                    SQLiteDatabase sqDb = db.openDatabase();
                    // The delete runs outside the transaction, so it stays in effect even if the
                    // status update below fails.
                    sqDb.execSQL("DELETE FROM VrtlNavData");
                    try {
                        sqDb.beginTransaction();
                        // The status row with ID 1 is reset to a race not started, with the boa
                        // index back to -1, cleared times and counters, and the race date and new
                        // total penalty bound as parameters.
                        sqDb.execSQL("UPDATE VrtlStatus SET curboaindex=-1,starttime='', endtime='',curcron=0, topmedia=0, topspeed=0,topodo=0, nhc=1, dgdaterace=?,penalty=? WHERE ID=1",
                            new Object[]{raceDate, penaltyAmount});
                        sqDb.setTransactionSuccessful();
                    } catch (Exception ex) {
                    } finally {
                        // If the update throws, the exception is swallowed and
                        // setTransactionSuccessful is skipped, so endTransaction rolls the update
                        // back.
                        sqDb.endTransaction();
                    }
                    db.releaseDatabase();
                }

                // Ricostruisce i dati della regata
                navData = session.loadData(true);
                Forker.getInstance().setState(navData);
                try {
                    mapPanel.trip = navData;
                } catch (Exception ex) {
                }
                // The timer row (3) switches to the alert colour and rows 3 and 1 have their three
                // flags cleared.
                dataRows.get(3).textColor = R.color.alert_text;
                dataRows.get(3).setFlags(false, false, false);
                dataRows.get(1).setFlags(false, false, false);
                SharedPreferences.Editor editor = mapPanel.helper.editor;
                try {
                    editor.remove("last5min");
                    editor.commit();
                } catch (Exception ex) {
                }
                penaltyPending = false;
                penaltyDone = false;
                // Nulling raceView makes the next createNavView build a new RaceView from the
                // reloaded navData; restartTimer then re-reads session.raceInfo.
                raceView = null;
                resetBeepers();
                restartTimer();
            }
        }

        // Annulla la penalità
        if (actionCode == 1) {
            RaceInfo info = navData;
            // Cancelling only applies when a penalty is marked; it zeroes penaltyMillis, saves and
            // shares the data and restores the timer row's colour without touching
            // navData.penalty.
            if (info.penaltyMillis > 0.0) {
                info.penaltyMillis = 0.0;
                session.saveInfo(info, true);
                Forker.getInstance().setState(navData);
                try {
                    mapPanel.trip = navData;
                } catch (Exception ex) {
                }
                dataRows.get(3).textColor = R.color.limegreen;
            }
        }

        // Invio simulato
        if (actionCode == 2) {
            // params[0] is combined with navData.penalty by FormatUtils.parseTimeMillis.
            long startMillis = FormatUtils.parseTimeMillis(params[0], navData.penalty);
            // Field 3 takes the segment of dgStart after the first "!" (up to any second one), so
            // dgStart must contain one or the split index throws.
            navData.setField(navData.dgStart.split("!")[1], 3);
            String startText = FormatUtils.formatElapsed(startMillis, 1);
            // This sum is overwritten below by the value parsed back from startText.
            navData.elapsedMs += startMillis;
            navData.startTime = startText;
            navData.boaIndex = boaIndex;
            // m/s → nodi
            navData.speedKnots = speedHistory.stats[5] * 1.94384F;
            navData.odometer = speedHistory.peakSpeed;
            navData.distance = speedHistory.getTopSpeedKnots();
            navData.elapsedMs = FormatUtils.parseTimeMillis(startText, 0L);
            session.saveInfo(navData, true);
            Forker.getInstance().setState(navData);
            try {
                mapPanel.trip = navData;
            } catch (Exception ex) {
            }
            sendRecord("fake");
        }
    }

    public final void setBoaRow(int index, String left, String center, String right) {
        // Only rows 0..2 change; empty left or right text keeps the current value, while the
        // center text is always replaced.
        if (index == 0 || index == 1 || index == 2) {
            if (!left.isEmpty()) {
                boaRows.get(index).name = left;
            }
            boaRows.get(index).text = center;
            if (!right.isEmpty()) {
                boaRows.get(index).description = right;
            }
        }
    }

    public final void setDataRow(int index, String left, String center, String right) {
        // Rows 0..2 take the same update as setBoaRow; row 3 changes only when center equals the
        // data fault label, ignoring case, and then shows that label alone with empty sides. Any
        // other index or row 3 text is ignored.
        if (index != 0 && index != 1 && index != 2) {
            if (index == 3 && center.equalsIgnoreCase(stringOf(R.string.label_data_fault))) {
                dataRows.get(index).setTexts("", center, "");
                return;
            }
        } else {
            if (!left.isEmpty()) {
                dataRows.get(index).name = left;
            }
            // Evita di mostrare "-0.0"
            String value = center.equalsIgnoreCase("-0.0") ? center.replace("-", "") : center;
            dataRows.get(index).text = value;
            if (!right.isEmpty()) {
                dataRows.get(index).description = right;
            }
        }
    }

    public final void sendRecord(String mode) {
        // Needs timer and currentBoa to be set; the chronometer label, boa number and name and the
        // given mode go to the service.
        Forker service = Forker.getInstance();
        String timeText = timer.getLabel();
        Boa boa = currentBoa;
        service.startSender(boa.number, timeText, mode, boa.name);
    }
}
