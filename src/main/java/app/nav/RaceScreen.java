package app.nav;

import android.graphics.Typeface;
import android.location.Location;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrorix.inregata.Forker;
import com.lanrorix.inregata.R;
import com.lanrorix.inregata.Views.BussolaView;
import com.lanrorix.inregata.Views.CompassView;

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
import quavovia.view.StyledListAdapter;
import core.Chronometer;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Holds the race screen state: phase views, the five-row data list, leg selection, timer and
 * distance alarm, all wired up in the constructor.
 */
public final class RaceScreen {

    public final Forker forker;
    public boolean shown = false, wait = false, reset = false, started = false, init = true, ready = false,
            starting = false, locked = false, blinking = false, alarmOn = false, recording = false;
    public Location lastLocation;
    public final NavSession session;
    public RaceInfo raceInfo;
    public final int updateInterval, minRouteNavUpdate, maxViewPart, storeTimeNav;
    public final long cronoPeriod;
    /**
     * Eight per-phase timestamps; all are set to the timer's start time in the constructor, so the
     * first elapsed-time comparisons start from zero.
     */
    public final long[] phaseTimes = new long[8];
    public boolean enabled = false, hidden = false, finished = false, stopPending = false, showStartTime = false;
    public int state = 0, counter = 0;
    public int status = 0, screenIndex = 0, optionIndex = 0, mapAction = 0, legIndex = -1;
    public Chronometer timer;
    public final View rootView;
    public RaceView raceView = null;
    public MainPanel mapPanel = null;
    public ListView listView = null;
    public final ArrayList<ChatConfig> listData;
    public final StyledListAdapter adapter;
    public final SpeedHistory speedHistory;
    public Button[] buttons = null;
    public int displayMode;
    public final float scale;
    public final CompassView ruota;
    public final BussolaView bussola;
    public DistanceAlarm beeper;
    public WaypointTracker position;
    public Boa currentLeg, nextLeg;
    public TextView tempo;

    /**
     * The order matters: selectLegs() must run before the beeper reads currentLeg.range, and
     * buttons must exist before setTab(0) and showPhase().
     */
    public RaceScreen(Forker activity, View rootView, SpeedHistory speedHistory, NavSession session) {
        this.forker = activity;
        this.rootView = rootView;
        this.speedHistory = speedHistory;
        this.session = session;
        raceInfo = session.raceInfo;
        // The callback object is set on the session and as the activity listener, so both deliver
        // events to this screen.
        session.listener = new ScreenCallbacks(this);
        Forker.getInstance().listener = new ScreenCallbacks(this);
        View mapFrame = rootView.findViewById(R.id.mapview);
        VrtlDatabase database = session.database;
        mapPanel = new MainPanel(activity, mapFrame, database, raceInfo);
        updateInterval = database.getXmlNum("update_ui_latency_ms");
        minRouteNavUpdate = mapPanel.database.getXmlNum("min_routenav_update");
        maxViewPart = mapPanel.database.getXmlNum("max_view_orapart_dash");
        scale = mapPanel.database.getMinDistArrivo();
        storeTimeNav = mapPanel.database.getXmlNum("srv_time_store_nav");
        cronoPeriod = mapPanel.database.getXmlNum("crono_period");
        float vals[] = {32f, 64f, 32f};
        int color[] = {R.color.limegreen, R.color.limegreen, R.color.limegreen},
                bgs[] = {R.anim.policy, R.anim.senders, R.anim.policy};
        boolean booleane[] = {false, false, false};
        int numero[] = {0, 0, 0};
        listView = rootView.findViewById(R.id.word_list);
        listData = new ArrayList<>();
        // Rows are addressed by position: 0 title, 1 distance, 2 ETE, 3 VMG, 4 speed. setRowText,
        // setRow and updateSpeedRow rely on this order.
        listData.add(new ChatConfig(" ", "0.0", " ", booleane, numero, color, vals, bgs));
        listData.add(new ChatConfig("Dist.", "0.0", "mt.", booleane, numero, color, vals, bgs));
        listData.add(new ChatConfig("ETE", "--:--", "sec", booleane, numero, color, vals, bgs));
        listData.add(new ChatConfig("VMG", "0.0", "Kts", booleane, numero, color, vals, bgs));
        listData.add(new ChatConfig("VEL", "0.0", "Kts", booleane, numero, color, vals, bgs));
        adapter = new StyledListAdapter(activity, listData);
        listView.setAdapter(adapter);
        listView.setSelection(4);
        selectLegs();
        mapPanel.database.saveXmlKey("statoregata", 3, 0);
        displayMode = 0;
        position = new WaypointTracker();
        ruota = rootView.findViewById(R.id.wheel);
        bussola = rootView.findViewById(R.id.bussolavirtualight);
        // beeper is still null at this point in the constructor, so this call never runs here.
        if (beeper != null) beeper.stopTone();
        int volumeAlarm = mapPanel.database.getXmlNum("max_beep_volume"),
                distanzaPrecisa = mapPanel.database.getXmlNum("min_range_detect"),
                tempoBeep = mapPanel.database.getXmlNum("time_beep_last");
        beeper = new DistanceAlarm(volumeAlarm, distanzaPrecisa, tempoBeep);
        // Needs currentLeg, so selectLegs() must already have run.
        beeper.baseDistance = currentLeg.range;
        if (mapPanel.map == null)
            mapPanel.initMap();
        buttons = new Button[]{rootView.findViewById(R.id.policy),
                rootView.findViewById(R.id.senders),
                rootView.findViewById(R.id.bergs)};
        setTab(0);
        buttons[0].setOnClickListener(new ButtonClickListener(this, 0));
        buttons[1].setOnClickListener(new ButtonClickListener(this, 1));
        buttons[2].setOnClickListener(new ButtonClickListener(this, 2));
        ((ListView) rootView.findViewById(R.id.word_list)).setOnItemClickListener(new ItemClickHandler(1, this));
        rootView.findViewById(R.id.clock_green).setOnClickListener(new ButtonClickListener(this, 3));
        tempo = rootView.findViewById(R.id.clock_green);
        // timer is always null during construction; this teardown mirrors stop().
        if (timer != null) {
            timer.stop();
            timer.setListener(null);
            timer = null;
        }
        timer = new Chronometer();
        timer.start(mapPanel.getRaceTime(), true);
        timer.setPeriod(cronoPeriod);
        // Every phase timestamp starts at the timer's start reading, so differences such as
        // phaseTimes[0] - phaseTimes[4] begin at zero.
        Arrays.fill(phaseTimes, timer.getTime());
        timer.setListener(new NavigationUpdater(4, this));
        status = 0;
        showPhase();
        // init is cleared only after the first showPhase(), so code that checks init can tell the
        // initial render apart from later ones.
        init = false;
        beeper.onDistance(1d);
        ImageView cerchio = rootView.findViewById(R.id.progress_wheel);
        Animation circle = AnimationUtils.loadAnimation(forker.getApplicationContext(), R.anim.senders);
        cerchio.startAnimation(circle);
        circle.setAnimationListener(new AnimationCallback(1, this));
        listData.get(0).setFlags(false, true, false);
        listData.get(4).setFlags(false, true, false);
        Forker.getInstance().checkUserTime();
    }

    /**
     * Picks the leg to sail toward. A stored current number of -1 means not started, so buoy 0 is
     * used; otherwise the buoy after the current one is used. Example: current 2 whose
     * numeroProssimo is 3 gives legIndex 3.
     */
    public final void selectLegs() {
        VrtlDatabase db = mapPanel.database;
        int values[] = {0, 0,
                0}, start = db.countBoas() - 1;
        int begin = db.getStatus().boaIndex, departure;
        Boa currentLeg, nextLeg;
        if (begin == -1) {
            begin++;
            currentLeg = db.findBoaByField("num", begin);
        } else {
            currentLeg = db.findBoaByField("num", begin);
            nextLeg = db.findBoaByField("num", currentLeg.nextNumber);
            currentLeg = nextLeg;
        }
        departure = currentLeg.number;
        values[0] = departure;
        values[1] = currentLeg.nextNumber;
        values[2] = start;
        legIndex = departure;
        this.currentLeg = mapPanel.database.findBoaByField("num", departure);
        this.nextLeg = mapPanel.database.findBoaByField("num", values[1]);
    }

    /**
     * Shuts down in this order: timer, tone, map. Any exception is swallowed, so a second call,
     * when timer is already null, does nothing.
     */
    public final void stop() {
        try {
            timer.stop();
            timer.setListener(null);
            timer = null;
            if (beeper != null) beeper.stopTone();
            mapPanel.releaseMap();
        } catch (Exception e) {
        }
    }

    public final void refreshOverlay() {
        ensureOverlay();
        if (timer != null) {
            raceView.setStartTime(session.getStartTime());
            raceView.updateProgress(timer.getElapsed(), timer.isRunning());
        }
    }

    // Crea l'overlay da zero quando serve
    public final void ensureOverlay() {
        // Created lazily and only once; later calls reuse the same overlay.
        if (raceView != null) return;
        RaceInfo race_info = raceInfo;
        String descrizioneregata = mapPanel.database.getXmlTst("regatalun");
        raceView = new RaceView(forker, race_info, rootView, descrizioneregata);
    }

    /**
     * status picks one of four pages (0 charts, 1 dashboard, 2 map, 3 options). All pages are
     * hidden first and then only the chosen one is shown. A status outside 0..3 throws.
     */
    public final void showPhase() {
        int viewSelector[] = {R.id.charts, R.id.dashboard, R.id.map_page, R.id.magicsquare},
                routeAction = 3;
        for (int i = 0; i < 4; i++)
            rootView.findViewById(viewSelector[i]).setVisibility(View.INVISIBLE);
        Forker.getInstance().updateDots(status);
        screenIndex = 0;
        rootView.findViewById(viewSelector[status]).setVisibility(View.VISIBLE);
        switch (status) {
            case 0:
                break;
            case 1:
                screenIndex = 1;
                // The page was just made visible above, so this check is always true here.
                if (rootView.findViewById(R.id.dashboard).getVisibility() != View.INVISIBLE)
                    Forker.getInstance().updateBattery();
                refreshOverlay();
                break;
            case 2:
                updateMapView();
                mapPanel.map.getData();
                mapPanel.map.consumeTrack();
                break;
            case 3:
                shown = false;
                // With the notifications panel open, the options page shows notifications (action
                // 0) and selects the second tab; otherwise it shows the track list (action 3).
                if (rootView.findViewById(R.id.notifications_panel).getVisibility() == View.VISIBLE)
                    routeAction = 0;
                mapAction = routeAction;
                setTab(mapAction == 0 ? 1 : 0);
                applyState();
                break;
        }
    }

    /**
     * indice must be 0..2. The chosen button turns white and the others limegreen.
     */
    public final void setTab(int indice) {
        buttons[indice].setSelected(true);
        buttons[indice].setTextColor(ContextCompat.getColor(forker, R.color.white));
        for (int i = 0; i < 3; i++) if (i != indice) {
            buttons[i].setSelected(false);
            buttons[i].setTextColor(ContextCompat.getColor(forker, R.color.limegreen));
        }
    }

    /**
     * Only modes 0 and 3 change row 4; any other mode leaves it as it is.
     */
    public final void updateSpeedRow() {
        switch (displayMode) {
            case 0:
                String titolo = "\n" + currentLeg.name;
                listData.get(4).textStyle = Typeface.NORMAL;
                listData.get(4).textSize = 26F;
                setRow(4, "", titolo, "");
                break;
            case 3:
                listData.get(4).textStyle = Typeface.BOLD;
                listData.get(4).textSize = 64F;
                String velo = "" + position.getSpeedKnots();
                // Makes sure a whole number still shows one decimal, e.g. "7" becomes "7.0".
                if (!velo.contains(".")) velo += ".0";
                setRow(4, "VEL", velo, "Kts");
                break;
        }
    }

    public final void updateMapView() {
        MainPanel mapPanel = this.mapPanel;
        screenIndex = 2;
        // Does nothing while the map page is hidden or the map is not created yet.
        if (rootView.findViewById(R.id.map_page).getVisibility() == View.INVISIBLE) return;
        if (mapPanel.map == null) return;
        mapPanel.map.setBoaPOI(-1);
        // Clears the track again only after minRouteNavUpdate has passed since the last refresh,
        // or when a reset is pending. A reset also reloads the data and clears the track once
        // more.
        if ((phaseTimes[0] - phaseTimes[4] >= minRouteNavUpdate)
                || reset) {
            mapPanel.map.consumeTrack();
            phaseTimes[4] = phaseTimes[0];
            if (reset) {
                mapPanel.map.getData();
                mapPanel.map.consumeTrack();
                reset = false;
            }
        }
        // Coordinates are cut to 7 decimals, which is about 1 cm.
        double latitudine = Math.floor(position.latitude * 1.0E7D) / 1.0E7D,
                longitudine = Math.floor(position.longitude * 1.0E7D) / 1.0E7D;
        mapPanel.map.boaLat = latitudine;
        mapPanel.map.boaLon = longitudine;
        mapPanel.map.boaMarked = true;
        String vel = FormatUtils.formatFloat(1, speedHistory.peakSpeed);
        mapPanel.updateOdometer(vel);
    }

    // Mostra il pannello scelto nella schermata opzioni
    public final void applyState() {
        screenIndex = 3;
        if (rootView.findViewById(R.id.magicsquare).getVisibility() == View.INVISIBLE) return;
        ensureOverlay();
        // The panel is shown only once per visit to the options page (showPhase resets shown),
        // unless wait asks for a redraw.
        if (!shown || wait) {
            MainPanel panel = mapPanel;
            if (panel != null) {
                switch (mapAction) {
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
                }
            }
            wait = false;
            shown = true;
        }
    }

    /**
     * Rows 0, 1 and 3 keep their label and unit when given empty strings. Row 2 always replaces
     * its unit, and row 4 replaces every field.
     */
    public final void setRowText(int index, String name, String text, String sub) {
        switch (index) {
            case 0:
            case 1:
                if (!name.isEmpty())
                    listData.get(index).name = name;
                listData.get(index).text = text;
                if (!sub.isEmpty())
                    listData.get(index).description = sub;
                break;
            case 2:
                if (!name.isEmpty())
                    listData.get(index).name = name;
                listData.get(index).text = text;
                listData.get(index).description = sub;
                break;
            case 3:
                if (!name.isEmpty())
                    listData.get(index).name = name;
                listData.get(index).text = text;
                if (!sub.isEmpty())
                    listData.get(index).description = sub;
                break;
            case 4:
                listData.get(index).name = name;
                listData.get(index).text = text;
                listData.get(index).description = sub;
                break;
        }
    }

    /**
     * Redraws only a row that is currently on screen, whose child index counts from the first
     * visible row; rows scrolled out of view get the new text when the adapter next binds them.
     */
    public final void setRow(int indice, String name, String text, String sub) {
        listData.get(indice).setTexts(name, text, sub);
        View i = listView.getChildAt(indice - listView.getFirstVisiblePosition());
        if (i != null)
            adapter.getView(indice, i, listView);
    }
}
