/*
 * Builds and drives a panel whose visible page is held in page and shown by showPhase. The
 * constructor reads tuning numbers from the database, fills two list adapters, picks the current
 * buoy and starts the timer. Click handlers and RouteListener change page, subPhase and routeShown
 * and then call showPhase, selectTab or showPanel. setDataRow and setBoaRow write into the row
 * lists behind the adapters.
 */
package app.nav;

import android.location.Location;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrorix.inregata.Forker;
import com.lanrorix.inregata.R;
import com.lanrorix.inregata.Views.StartCompass;
import com.lanrorix.inregata.Views.VirtuaMap;

import app.model.Boa;
import app.model.ChatConfig;
import app.model.RaceInfo;
import app.model.VrtlDatabase;
import app.navigation.NavSession;
import app.navigation.NavigationUpdater;
import app.nav2.CompassData;
import app.nav2.SpeedHistory;
import app.nav2.WaypointTracker;
import app.quavovia.MainPanel;
import app.quavovia.RaceView;
import core.Chronometer;
import quavovia.view.StyledListAdapter;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Navigation panel with four pages: compass, nav, tracker and tab. Settings come from the database
 * at construction; a Chronometer ticks the panel through NavigationUpdater.
 */
public final class RoutePanel {
    public final Forker forker;
    public final View root;
    public final SpeedHistory history;
    /**
     * Created in the constructor around the mapview container; its database supplies the tuning
     * values and buoys.
     */
    public MainPanel mapPanel = null;

    /**
     * Number of the buoy chosen in the constructor; -1 until then.
     */
    public int selectedIndex;
    public int page;
    /**
     * Set to the page whose setup last ran: 0 by showPhase, 1 for the dashboard, 2 by
     * updateMapData and 3 by showPanel.
     */
    public int phase;
    /**
     * Which list showPanel draws: 0 notifications, 1 results, 2 history, 3 track list.
     */
    public int subPhase;
    public boolean ready;
    /**
     * True once showPanel has drawn its list. showPanel draws again only after a caller clears
     * this or sets pending.
     */
    public boolean routeShown;
    public boolean pending;
    /**
     * When true, updateMapData redraws at once regardless of the interval, reloads the map data
     * and then clears the flag.
     */
    public boolean updateMap;
    public double lastLat;
    public TextView titleView;
    public boolean showStartTime;
    /**
     * Nine tick times, all set to the timer's time at start. Slot 0 against slot 4 paces map
     * redraws, and the clock button stamps slot 6.
     */
    public final long[] timestamps;
    public ListView infoList;
    public RaceView raceView;
    public Button[] tabButtons;
    /**
     * Minimum gap between slot 0 and slot 4 of timestamps before updateMapData redraws the track.
     */
    public final int minRouteUpdate;
    public final int starterRowTime;
    public final int maxDashViews;
    public final int srvTimeStore;
    public final long cronoPeriod;
    public final int uiLatencyMs;
    public final ArrayList<ChatConfig> infoRows;
    public final StyledListAdapter infoAdapter;
    public final ArrayList<ChatConfig> boatRows;
    public final StyledListAdapter boatAdapter;
    public final NavSession session;
    public Boa currentBoa;
    public Boa nextRoute;
    public Location fakeLocation;
    public WaypointTracker tracker;
    public Location lastLocation;
    public Chronometer timer;
    public CompassData compass;
    public RaceInfo race;
    /**
     * Starts true and is cleared at the end of the constructor; RouteListener.onRefresh rebuilds
     * the timer while it is false.
     */
    public boolean initialized = true;
    public boolean locked = false;

    // Event flags, set by RouteListener
    public boolean resetRequested = false;
    public boolean refreshRequested = false;
    public boolean stopRequested = false;
    public boolean reloadRequested = false;
    public boolean exitRequested = false;
    public boolean finished = false;
    public boolean awaitingStart = false;
    public double speed = 0.0;

    public RoutePanel(Forker forker, View root, SpeedHistory history, NavSession session) {
        selectedIndex = -1;
        page = 0;
        phase = 0;
        subPhase = 0;
        ready = false;
        routeShown = false;
        pending = false;
        updateMap = false;
        lastLat = 0.0;
        titleView = null;
        showStartTime = false;
        timestamps = new long[9];
        infoList = null;
        raceView = null;
        tabButtons = null;
        this.forker = forker;
        this.root = root;
        this.history = history;
        this.session = session;
        race = session.raceInfo;
        // The session and the Forker singleton each get their own RouteListener, so callbacks from
        // both reach this panel.
        session.listener = new RouteListener(this);
        Forker.getInstance().listener = new RouteListener(this);
        View mapContainer = root.findViewById(R.id.mapview);
        RaceInfo info = race;
        VrtlDatabase database = session.database;
        mapPanel = new MainPanel(forker, mapContainer, database, info);
        // Tuning values are read from the database by key; cronoPeriod widens its int to a long.
        uiLatencyMs = database.getXmlNum("update_ui_latency_ms");
        minRouteUpdate = mapPanel.database.getXmlNum("min_routenav_update");
        starterRowTime = mapPanel.database.getXmlNum("update_starter_rowtime_ms");
        maxDashViews = mapPanel.database.getXmlNum("max_view_orapart_dash");
        srvTimeStore = mapPanel.database.getXmlNum("srv_time_store_nav");
        cronoPeriod = mapPanel.database.getXmlNum("crono_period");
        // Every ChatConfig gets three strings with three-entry style arrays. These rows share
        // colors, animations and animate flags, and differ only in sizes and styles.
        float[] sizes = {32.0F, 64.0F, 32.0F};
        int[] colors = {R.color.limegreen, R.color.limegreen, R.color.limegreen};
        int[] animations = {R.anim.policy, R.anim.blinker, R.anim.policy};
        boolean[] animate = {false, false, false};
        int[] styles = {0, 0, 0};
        infoList = (ListView) root.findViewById(R.id.data_list);
        // Four data rows at indexes 0 to 3, which setDataRow addresses by index. The list is
        // scrolled to row 3.
        ChatConfig distanceRow = new ChatConfig("Dist.", "0", "mt.", animate, styles, colors, sizes, animations);
        infoRows = new ArrayList<>();
        infoRows.add(distanceRow);
        infoRows.add(new ChatConfig("VMG", "0", "Kts", animate, styles, colors, sizes, animations));
        infoRows.add(new ChatConfig("ETE", "0", "sec", animate, styles, colors, sizes, animations));
        infoRows.add(new ChatConfig("TMR", "-15:32", "sec", animate, styles, colors, sizes, animations));
        infoAdapter = new StyledListAdapter(forker, infoRows);
        infoList.setAdapter(infoAdapter);
        infoList.setSelection(3);
        float[] boatSizes = {20.0F, 30.0F, 20.0F};
        ListView boatList = (ListView) root.findViewById(R.id.line_list);
        // Three boat rows at indexes 0 to 2, written by setBoaRow.
        ChatConfig sidesRow = new ChatConfig("Boa Sx", "<>", "Boa Dx", animate, styles, colors, boatSizes, animations);
        boatRows = new ArrayList<>();
        boatRows.add(sidesRow);
        int[] boatStyles = {1, 0, 1};
        boatRows.add(new ChatConfig("100", "testing", "150", animate, boatStyles, colors,
                new float[]{48.0F, 48.0F, 48.0F}, animations));
        boatRows.add(new ChatConfig("metri", "0gradi", "metri", animate, boatStyles, colors,
                new float[]{24.0F, 32.0F, 24.0F}, animations));
        boatAdapter = new StyledListAdapter(forker, boatRows);
        boatList.setAdapter(boatAdapter);
        VrtlDatabase db = mapPanel.database;
        // Example: if boaIndex is 2 and buoy 2 has nextNumber 3, buoy 3 is chosen; with -1 the
        // lookup uses num 0. The number found goes into selectedIndex and is looked up again for
        // currentBoa.
        int lastBoa = db.getStatus().boaIndex;
        // No buoy yet: start from the first one, else move to the one after the last
        int number = selectedIndex = (lastBoa == -1
                ? db.findBoaByField("num", lastBoa + 1)
                : db.findBoaByField("num", db.findBoaByField("num", lastBoa).nextNumber)).number;
        currentBoa = mapPanel.database.findBoaByField("num", number);
        // nextRoute is always buoy number 1, and fakeLocation is placed at its parsed coordinates.
        nextRoute = mapPanel.database.findBoaByField("num", 1);
        (fakeLocation = new Location("1aboa")).setLatitude(Boa.parseCoordinate(nextRoute.latitude));
        fakeLocation.setLongitude(Boa.parseCoordinate(nextRoute.longitude));
        this.tracker = new WaypointTracker();
        MainPanel mainPanel = mapPanel;
        // The map is built here only if MainPanel has not created one already.
        if (mainPanel.map == null) {
            mainPanel.initMap();
        }
        View compassLayout = root.findViewById(R.id.skin_iv);
        compass = new CompassData(compassLayout);
        tabButtons = new Button[]{(Button) root.findViewById(R.id.policy), (Button) root.findViewById(R.id.senders),
                (Button) root.findViewById(R.id.bergs)};
        // tabButtons must be filled before selectTab(0), which indexes it.
        selectTab(0);
        // The clock title gets kind 0 and the three tabs get kinds 1 to 3 of
        // NavButtonClickHandler.
        root.findViewById(R.id.clock_green).setOnClickListener(new NavButtonClickHandler(this, 0));
        tabButtons[0].setOnClickListener(new NavButtonClickHandler(this, 1));
        tabButtons[1].setOnClickListener(new NavButtonClickHandler(this, 2));
        tabButtons[2].setOnClickListener(new NavButtonClickHandler(this, 3));
        titleView = (TextView) root.findViewById(R.id.clock_green);
        // Any earlier timer is stopped and detached. The new one starts at the map panel's race
        // time, ticks every cronoPeriod and calls a NavigationUpdater of kind 2. Every timestamp
        // slot starts at that time, so the first interval checks measure from now.
        Chronometer oldTimer = timer;
        if (oldTimer != null) {
            oldTimer.stop();
            timer.setListener(null);
            timer = null;
        }
        (timer = new Chronometer()).start(mapPanel.getRaceTime(), true);
        timer.setPeriod(cronoPeriod);
        Arrays.fill(timestamps, timer.getTime());
        timer.setListener(new NavigationUpdater(2, this));
        // The first page (page 0) is shown before initialized is cleared. Then the Forker is sent
        // the "sta" request and checks the user time.
        page = 0;
        showPhase();
        initialized = false;
        Forker.getInstance().sendRequest("sta", "", false);
        Forker.getInstance().checkUserTime();
    }

    /**
     * Returns the Forker's string for resId.
     */
    public final String stringOf(int resId) {
        StringBuilder sb = new StringBuilder();
        return sb.append(forker.getString(resId)).toString();
    }

    /**
     * Stops and drops the timer, then releases the map. All exceptions are swallowed; if timer is
     * already null the first call throws, so releaseMap is skipped.
     */
    public final void stopTimer() {
        try {
            timer.stop();
            timer.setListener(null);
            timer = null;
            mapPanel.releaseMap();
        } catch (Exception e) {
        }
    }

    /**
     * Makes sure raceView exists. If a timer exists, it then pushes the session's start time and
     * the timer's elapsed time and running state into raceView.
     */
    public final void refreshPanel() {
        ensurePanel();
        if (timer != null) {
            raceView.setStartTime(session.getStartTime());
            raceView.updateProgress(timer.getElapsed(), timer.isRunning());
        }
    }

    public final void ensurePanel() {
        // raceView is built once, with text read from the database, and reused afterwards.
        if (raceView == null) {
            RaceInfo info = race;
            String text = mapPanel.database.getXmlTst("regatalun");
            raceView = new RaceView(forker, info, root, text);
        }
    }

    /**
     * Hides all four page layouts, updates the Forker's page dots and shows layoutIds[page]. page
     * must be 0 to 3, because any other value indexes past the array. Each page then runs its own
     * setup.
     */
    public final void showPhase() {
        int[] layoutIds = new int[] {R.id.skin_iv, R.id.dashboard, R.id.map_page, R.id.magicsquare};
        int i = 0;
        while (true) {
            if (i >= 4) {
                break;
            }
            root.findViewById(layoutIds[i]).setVisibility(View.INVISIBLE);
            i++;
        }
        Forker.getInstance().updateDots(page);
        phase = 0;
        View target = root.findViewById(layoutIds[page]);
        target.setVisibility(View.VISIBLE);
        switch (page) {
            case 0:
                CompassData compass = this.compass;
                // The compass page hands its StartCompass view to CompassData.
                compass.compassView = (StartCompass) target.findViewById(R.id.compassView);
                return;
            case 1:
                phase = 1;
                // The dashboard layout was set visible just above, so this test passes and the
                // battery display updates.
                if (root.findViewById(R.id.dashboard).getVisibility() != View.INVISIBLE) {
                    Forker.getInstance().updateBattery();
                }
                refreshPanel();
                return;
            case 2:
                updateMapData();
                // updateMapData redraws only when its interval has passed, so the map data is
                // reloaded and the track consumed here in any case.
                mapPanel.map.getData();
                mapPanel.map.consumeTrack();
                return;
            case 3:
                routeShown = false;
                // The list page opens on notifications with tab 1 when the notifications panel is
                // visible, and otherwise on the track list with tab 0.
                if (root.findViewById(R.id.notifications_panel).getVisibility() == View.VISIBLE) {
                    subPhase = 0;
                } else {
                    subPhase = 3;
                }
                selectTab(subPhase == 0 ? 1 : 0);
                showPanel();
                return;
            default:
                return;
        }
    }

    /**
     * Highlights tabButtons[mode] in white and the other two in limegreen; mode must be 0 to 2.
     */
    public final void selectTab(int mode) {
        tabButtons[mode].setSelected(true);
        tabButtons[mode].setTextColor(ContextCompat.getColor(forker, R.color.white));
        for (int i = 0; i < 3; i++) {
            if (i != mode) {
                tabButtons[i].setSelected(false);
                tabButtons[i].setTextColor(ContextCompat.getColor(forker, R.color.limegreen));
            }
        }
    }

    /**
     * Acts only when the map exists as well. phase becomes 2 even when nothing else happens.
     */
    public final void updateMapData() {
        MainPanel mainPanel = mapPanel;
        phase = 2;
        // Nothing happens while the tracker page is hidden.
        if (root.findViewById(R.id.map_page).getVisibility() != View.INVISIBLE) {
            VirtuaMap map = mainPanel.map;
            if (map != null) {
                // Example: with timestamps[0] at 12000, timestamps[4] at 10000 and minRouteUpdate
                // at 1500, the gap of 2000 redraws the track and moves timestamps[4] to 12000. A
                // gap of 1000 waits unless updateMap is set.
                long diff = timestamps[0] - timestamps[4];
                if (diff >= minRouteUpdate || updateMap) {
                    map.consumeTrack();
                    timestamps[4] = timestamps[0];
                    if (updateMap) {
                        mainPanel.map.getData();
                        mainPanel.map.consumeTrack();
                        updateMap = false;
                    }
                }

                // Truncate the coordinates to 7 decimal places
                double latVal = tracker.latitude;
                double digits = 7;
                // Math.floor moves negative values down, not toward zero: 45.123456789 gives
                // 45.1234567, while -9.12345678 gives -9.1234568.
                double lat = Math.floor(Math.pow(10.0, digits) * latVal) / Math.pow(10.0, digits);
                double lon = Math.floor(Math.pow(10.0, digits) * tracker.longitude) / Math.pow(10.0, digits);
                mainPanel.map.boaLat = lat;
                mainPanel.map.boaLon = lon;
                // The truncated tracker position is marked on the map as the buoy point, and the
                // odometer shows the history's peak speed.
                mainPanel.map.boaMarked = true;
                int formatType = 1;
                mainPanel.updateOdometer(FormatUtils.formatFloat(formatType, history.peakSpeed));
            }
        }
    }

    /**
     * Draws the list for subPhase when the list page is visible, then sets routeShown true and
     * pending false. Repeated calls do nothing until a click handler or showPhase clears
     * routeShown. A subPhase outside 0 to 3, or a missing mapPanel, draws nothing but still sets
     * both flags.
     */
    public final void showPanel() {
        phase = 3;
        if (root.findViewById(R.id.magicsquare).getVisibility() != View.INVISIBLE) {
            ensurePanel();
            if (!routeShown || pending) {
                MainPanel mainPanel = mapPanel;
                if (mainPanel != null) {
                    if (subPhase != 0) {
                        if (subPhase != 1) {
                            if (subPhase != 2) {
                                if (subPhase == 3) {
                                    mainPanel.showTrackList();
                                }
                            } else {
                                mainPanel.showHistory();
                            }
                        } else {
                            mainPanel.showResults(R.id.history_list);
                        }
                    } else {
                        mainPanel.showNotifications();
                    }
                }
                pending = false;
                routeShown = true;
            }
        }
    }

    /**
     * Writes boat rows 0 to 2 and ignores other indexes. The text is always replaced; an empty
     * name or label keeps the current value.
     */
    public final void setBoaRow(int index, String name, String text, String label) {
        if (index == 0 || index == 1 || index == 2) {
            String newName;
            if (name.isEmpty()) {
                newName = boatRows.get(index).name;
            } else {
                newName = name;
            }
            boatRows.get(index).name = newName;
            boatRows.get(index).text = text;
            String newLabel;
            if (label.isEmpty()) {
                newLabel = boatRows.get(index).description;
            } else {
                newLabel = label;
            }
            boatRows.get(index).description = newLabel;
        }
    }

    /**
     * Rows 0 to 2 take the name and label only when they are not empty. A text of "-0.0" in any
     * case is shown without its minus sign. Row 3 changes only when the text matches the
     * label_data_fault string, ignoring case, and then setTexts puts empty strings around it.
     * Every other index or text is ignored.
     */
    public final void setDataRow(int index, String name, String text, String label) {
        if (index != 0 && index != 1 && index != 2) {
            if (index == 3) {
                String faultText = stringOf(R.string.label_data_fault);
                if (text.equalsIgnoreCase(faultText)) {
                    infoRows.get(index).setTexts("", text, "");
                    return;
                }
            }
        } else {
            if (!name.isEmpty()) {
                infoRows.get(index).name = name;
            }
            String shownText = text.equalsIgnoreCase("-0.0") ? text.replace("-", "") : text;
            infoRows.get(index).text = shownText;
            String newDescription;
            if (label.isEmpty()) {
                newDescription = infoRows.get(index).description;
            } else {
                newDescription = label;
            }
            infoRows.get(index).description = newDescription;
        }
    }
}
