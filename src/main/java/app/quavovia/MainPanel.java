/*
 * Drives one panel that shows a single list at a time over a shared root view: each show method
 * fills its ListView from the database and hides the sibling lists. It also owns the map view,
 * looked up by initMap and dropped by releaseMap, and the current RaceInfo, which getRaceTime and
 * the results methods read. Database reads run on the caller's thread, which the constructor
 * permits through StrictMode.
 */
package app.quavovia;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.StrictMode;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;

import app.model.RaceInfo;
import app.model.TimelineEntry;
import app.model.Boa;
import app.model.BoatPosition;
import app.model.VrtlDatabase;
import app.nav.FormatUtils;
import app.prefs.PrefsHolder;
import com.lanrorix.inregata.Forker;
import com.lanrorix.inregata.R;
import com.lanrorix.inregata.Views.VirtuaMap;
import quavovia.view.CourseListAdapter;
import quavovia.view.RaceDetailAdapter;
import quavovia.view.SpannedInfoAdapter;
import quavovia.view.TypedIconListAdapter;

import java.util.ArrayList;

/**
 * Screen controller for the quavovia panel: switches between the course list, history, notification
 * and results lists and holds the map view and the current race info.
 */
public final class MainPanel {
	public VirtuaMap map;

	public boolean mapReleased;
	public final Forker forker;
	public final View root;
	public final VrtlDatabase database;
	public final PrefsHolder helper;
	public RaceInfo trip;

	public MainPanel(final Forker forker, View view, VrtlDatabase database, RaceInfo boatinfo) {
		this.map = null;
		this.mapReleased = false;
        this.forker = forker;
        this.root = view;
		this.database = database;

		// permitAll lifts StrictMode checks for the calling thread, so the direct disk reads in
		// the show methods are not flagged.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

		this.helper = new PrefsHolder(forker);
		try{
		    this.trip = boatinfo;
		}catch(Exception e){
			
		}
	}

	/**
	 * Only the first call clears the reference; initMap does not consult mapReleased, so a later
	 * initMap looks the view up again.
	 */
	public final void releaseMap() {
		try {
			if (!mapReleased) {
				map = null;
				mapReleased = true;
			}
		} catch (Exception ex) {
			// empty catch block
		}
	}

	/**
	 * Adds elapsed realtime minus the current millisecond of day, the trip's timeOffset and the
	 * time parsed from field 3; when field 0 is not today's date, millisSinceDate of that field is
	 * also subtracted.
	 */
	public final long getRaceTime() {
		long currentMillis = SystemClock.elapsedRealtime() - FormatUtils.currentMillisOfDay();
		currentMillis += this.trip.timeOffset;
		currentMillis += FormatUtils.parseTimeMillis( this.trip.getField(3), 0L );
		return !FormatUtils.todayDate().equals( this.trip.getField(0) )
		  ? currentMillis - FormatUtils.millisSinceDate( this.trip.getField(0) )
		  : currentMillis;
	}

	public final void showTrackList() {
		ListView lv = (ListView) root.findViewById(R.id.track_list);
		String[] filter = new String[0];
		ArrayList rowData;
		// Rows are built under the database lock; each course is passed with its track summary,
		// looked up by id, and with the index of the last course.
		synchronized (database) {
			rowData = new ArrayList<>();
			ArrayList<Boa> courses = database.getBoaUis(filter);
			for (int i = 0; i < courses.size(); i++) {
				BoatPosition summary = database.navHelper.getTrackSummary(String.valueOf(courses.get(i).id));
				rowData.add(VrtlDatabase.buildRowValues(courses.get(i), summary, courses.size() - 1));
			}
		}
		lv.setAdapter(new CourseListAdapter(forker, rowData));
		root.findViewById(R.id.history_list).setVisibility(View.INVISIBLE);
		root.findViewById(R.id.notification_list).setVisibility(View.INVISIBLE);
		lv.setVisibility(View.VISIBLE);
	}

	public final void showHistory() {
		ListView historyList = (ListView) root.findViewById(R.id.history_list);
		ArrayList<BoatPosition> entries = database.navHelper.getNavEntries("*", "DESC");
		historyList.setAdapter(new SpannedInfoAdapter(forker, entries));
		root.findViewById(R.id.track_list).setVisibility(View.INVISIBLE);
		root.findViewById(R.id.notification_list).setVisibility(View.INVISIBLE);
		historyList.setVisibility(View.VISIBLE);
	}

	public final void showNotifications() {
		ListView notifList = (ListView) root.findViewById(R.id.notification_list);
		ArrayList<TimelineEntry> notifData;
		synchronized (database) {
			SQLiteDatabase db = database.openDatabase();
			notifData = new ArrayList<>();
			// Newest first; column 0 is read and discarded, columns 1 to 3 fill date, kind and
			// detail, and an empty table yields an empty list.
			Cursor cursor = db.rawQuery("SELECT  * FROM VrtlNotifiche ORDER BY id DESC", null);
			if (cursor.moveToFirst()) {
				do {
					TimelineEntry entry = new TimelineEntry();
					cursor.getInt(0);
					entry.date = cursor.getString(1);
					entry.kind = cursor.getString(2);
					entry.detail = cursor.getString(3);
					notifData.add(entry);
				} while (cursor.moveToNext());
			}
			// Cursor and connection are released before the lock is left, so the adapter only
			// receives the built entries.
			cursor.close();
			database.releaseDatabase();
		}
		notifList.setAdapter(new TypedIconListAdapter(forker, notifData));
		root.findViewById(R.id.history_list).setVisibility(View.INVISIBLE);
		root.findViewById(R.id.track_list).setVisibility(View.INVISIBLE);
		notifList.setVisibility(View.VISIBLE);
	}

	/**
	 * Any flags argument, even false, turns on the penalty row: the first status entry's
	 * penaltyMillis becomes whole minutes, e.g. 150000 ms gives 2, so the status list must not be
	 * empty then. Only track_list and notification_list are hidden here.
	 */
	public final void showResults(int targetViewId, boolean... flags) {
		ListView resultsList = (ListView) root.findViewById(targetViewId);
		ArrayList<RaceInfo> races = database.getStatusList();
		RaceInfo currentRace = trip;
		ResultReport report = new ResultReport(database, currentRace, true);
		String totalTimeString = ResultReport.groupDigits(report.boaTime + report.timeBalance + report.totalTime)
				.toString();
		boolean aniscri = (database.getXmlNum("aniscri") == 1);
		boolean butritiro = (database.getXmlNum("butritiro") == 1);
		int penalty = database.getXmlNum("penalty");
		float regatalun = FormatUtils.parseRounded(database.getXmlTst("regatalun"), 2);
		String srtel = database.getXmlTst("srtel");
		RaceDetailAdapter adapter = new RaceDetailAdapter(forker, races, totalTimeString, aniscri, butritiro, penalty,
				regatalun, srtel);
		resultsList.setAdapter(adapter);
		if (flags.length > 0) {
			RaceInfo deviceStatus = races.get(0);
			int penaltyMinutes = (int) (deviceStatus.penaltyMillis / 60000L);
			adapter.penaltyMinutes = penaltyMinutes;
			adapter.penaltyLabel = "PENALITÀ";
		}

		root.findViewById(R.id.track_list).setVisibility(View.INVISIBLE);
		root.findViewById(R.id.notification_list).setVisibility(View.INVISIBLE);
		resultsList.setVisibility(View.VISIBLE);
	}

	/**
	 * Rebuilds the adapter in history_list the same way showResults does, but without penalty data
	 * and without changing visibility.
	 */
	public final void refreshResults() {
		ListView list = (ListView) root.findViewById(R.id.history_list);
		ArrayList<RaceInfo> data = database.getStatusList();

		ResultReport report = new ResultReport(database, trip, true);
		long totalMillis = report.boaTime + report.timeBalance + report.totalTime;
		String formattedTotal = ResultReport.groupDigits(totalMillis).toString();

		boolean anis = (database.getXmlNum("aniscri") == 1);
		boolean brit = (database.getXmlNum("butritiro") == 1);
		int penalty = database.getXmlNum("penalty");
		float rat = FormatUtils.parseRounded(database.getXmlTst("regatalun"), 2);
		String srtel = database.getXmlTst("srtel");

		RaceDetailAdapter adapter = new RaceDetailAdapter(forker, data, formattedTotal, anis, brit, penalty, rat, srtel);
		list.setAdapter(adapter);
	}

	/**
	 * Does nothing before initMap or after releaseMap, since map is null then.
	 */
	public final void updateOdometer(final String s) {
		if (map == null)
			return;
		map.setWayOdo(s);
	}

	/**
	 * Looks the map up and hands it the database only while no map is held.
	 */
	public final void initMap() {
		if (map == null) {
			map = (VirtuaMap) root.findViewById(R.id.quavovia_map);
			map.setDB(database);
		}
	}
}
