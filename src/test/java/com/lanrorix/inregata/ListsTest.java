package com.lanrorix.inregata;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.model.VrtlDatabase;
import app.nav.NavigationScreen;
import app.nav.NavigationScreenListener;
import app.prefs.PrefsHolder;
import app.quavovia.MainPanel;
import app.quavovia.RaceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    private VrtlDatabase db;
    private Forker forker;
    private NavigationScreen screen;

    @Before
    public void setUp() {
        VrtlDatabase.singleton = null;
        db = VrtlDatabase.getInstance(RuntimeEnvironment.getApplication());
        RaceFixture.register(db, "10:30:00", 2);
        // Disabling Boa 2 in the UI table is what gives row 2 its alert colour.
        db.openDatabase().execSQL("UPDATE VrtlBoeUI SET enabled=0 WHERE num=2");
        db.releaseDatabase();
        forker = Robolectric.buildActivity(Forker.class).setup().get();
        screen = ((NavigationScreenListener) forker.listener).owner;
    }

    private View row(int listId, int position) {
        ListView list = forker.findViewById(listId);
        ListAdapter adapter = list.getAdapter();
        // A null convertView makes the adapter inflate a new row.
        return adapter.getView(position, null, list);
    }

    @Test
    public void theListsAndTheMapShowTheStoredRace() throws Exception {
        MainPanel panel = screen.mapPanel;
        panel.showTrackList();
        // One row for each of the five course entries.
        assertEquals(5, ((ListView) forker.findViewById(R.id.track_list)).getAdapter().getCount());
        TextView disabled = row(R.id.track_list, 2).findViewById(R.id.titleText);
        assertEquals("Boa 2", disabled.getText().toString());
        assertEquals(forker.getColor(R.color.alert_text), disabled.getCurrentTextColor());
        // Row 0 is the start line, which carries the flag.
        assertEquals(View.VISIBLE, row(R.id.track_list, 0).findViewById(R.id.flagIcon).getVisibility());

        new PrefsHolder(db, 5).writeMessage("Boa 2 spostata", "B");
        panel.showNotifications();
        View note = row(R.id.notification_list, 0);
        // Kind "B" is shown as "Boa modificata" with the buoy icon.
        assertTrue(((TextView) note.findViewById(R.id.timelineText)).getText().toString().contains("Boa modificata"));
        assertEquals(R.drawable.notif_buoy, shadowOf(((ImageView) note.findViewById(R.id.timelineIcon)).getDrawable()).getCreatedFromResId());

        // The fix is delivered only once the main looper runs the broadcast.
        forker.sendBroadcast(ServiceAndSmsTest.gpsData(ServiceAndSmsTest.fix(45.005, 13.001)));
        shadowOf(Looper.getMainLooper()).idle();
        forker.startSender(1, "00:10:00", "nav", "Boa 1");
        // The sender writes off the main thread, so this polls until the first track row appears.
        OnboardingTest.idleUntil(() -> db.navHelper.count() > 0);
        panel.showHistory();
        assertTrue(((TextView) row(R.id.history_list, 0).findViewById(R.id.text)).getText().toString().contains("Latitudine 45.005"));

        panel.showResults(R.id.history_list);
        row(R.id.history_list, 0).findViewById(R.id.quitButton).performClick();
        Intent retire = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "VRTL_DIALOG".equals(i.getAction())).findFirst().get();
        // The quit button broadcasts VRTL_DIALOG with ritiro set to 1.
        assertEquals(1, retire.getIntExtra("ritiro", 0));

        panel.initMap();
        panel.map.getData();
        // The map holds one latitude for each course entry.
        assertEquals(5, panel.map.lats.length);
    }

    @Test
    public void theRaceViewShowsDnfPastTheTimeLimit() {
        screen.loadIcon();
        RaceView view = screen.raceView;
        // One minute either side of the time limit.
        view.updateProgress(view.totalMillis - 60000, true);
        assertFalse(((TextView) forker.findViewById(R.id.raceTimeText)).getText().toString().contains("DNF"));
        view.updateProgress(view.totalMillis + 60000, true);
        assertEquals(forker.getString(R.string.dnf), ((TextView) forker.findViewById(R.id.info)).getText().toString());
        assertTrue(((TextView) forker.findViewById(R.id.raceTimeText)).getText().toString().startsWith("DNF"));
        // a race with no time limit shows no progress
        view.setStartTime("");
        view.updateProgress(60000, true);
        assertEquals(0, ((android.widget.ProgressBar) forker.findViewById(R.id.raceProgress)).getProgress());
    }
}
