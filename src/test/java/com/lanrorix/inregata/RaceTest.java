package com.lanrorix.inregata;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.model.RaceInfo;
import app.model.VrtlDatabase;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RaceTest {
    private VrtlDatabase db;

    @Before
    public void setUp() {
        // Clearing the singleton makes getInstance build a new database object instead of handing
        // back the one an earlier test used.
        VrtlDatabase.singleton = null;
        db = VrtlDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    // the race starting at the given instant, stored with that instant's own date and time of day
    private RaceInfo register(long start, int state) {
        Date at = new Date(start);
        return RaceFixture.register(db, new SimpleDateFormat("dd-MM-yyyy").format(at), new SimpleDateFormat("HH:mm:ss").format(at), state);
    }

    // a race that started minutes ago, on the screen of the given state, past the buoys up to
    // boaIndex; the intervals named are 0, so what they time is due on every tick
    private Forker race(int state, int boaIndex, int startedMinutesAgo, String... everyTick) {
        // The minutes are multiplied as a long, so 60 minutes gives 3,600,000 ms with no int
        // overflow.
        RaceInfo info = register(System.currentTimeMillis() - startedMinutesAgo * 60000L, state);
        info.boaIndex = boaIndex;
        // boaIndex is written back through updateStatus before the activity is built, so the
        // screen starts past those buoys.
        db.updateStatus(info);
        db.saveXmlKey("crono_period", 100, 0);
        for (String key : everyTick) db.saveXmlKey(key, 0, 0);
        return Robolectric.buildActivity(Forker.class).setup().get();
    }

    // one fix a second from (lat, lon), moving by dlat a second northwards, until the state changes
    private int sail(Forker forker, double lat, double lon, double dlat, int seconds) throws Exception {
        int state = db.getXmlNum("statoregata");
        // The loop stops on the first state change, so no further fix reaches the next screen's
        // logic.
        for (int i = 0; i < seconds && db.getXmlNum("statoregata") == state; i++) {
            Location fix = ServiceAndSmsTest.fix(lat + i * dlat, lon);
            // The bearing follows the direction of travel: 0 when heading north, 180 when heading
            // south.
            fix.setBearing(dlat >= 0 ? 0 : 180);
            fix.setSpeed(2.5f);
            forker.sendBroadcast(ServiceAndSmsTest.gpsData(fix));
            // idleFor moves only the looper's clock by one second. The real sleep gives other
            // threads time to post their results, and the second idle then runs those results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(150);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return db.getXmlNum("statoregata");
    }

    private int records(String type) {
        return RaceFixture.count(db, "SELECT count(*) FROM VrtlNavData WHERE tipo='" + type + "'");
    }

    @Test
    public void crossingTheStartLineStartsTheLegs() throws Exception {
        // the last five minutes' 'nav' record is due on the crossing's tick too
        Forker forker = race(1, -1, 1, "max_view_orapart_dash");
        // The run starts at 44.999 and moves 0.00005 a second, so the 40 fixes reach 45.00095.
        assertEquals(2, sail(forker, 44.999, 13.001, 0.00005, 40));
        assertEquals(1, records("start"));
        assertTrue(forker.listener instanceof app.nav.NavigationScreenListener);
    }

    @Test
    public void reachingABuoyMovesToTheNext() throws Exception {
        Forker forker = race(2, 0, 10);
        sail(forker, 45.016, 13.0, 0.00005, 10);
        assertEquals(1, db.getStatus().boaIndex);
        assertEquals(1, records("boa"));
    }

    @Test
    public void theFinishAreaThenTheFinishLineEndTheRace() throws Exception {
        Forker forker = race(3, 3, 30);
        // the finish area's screen, opened at 4, has its 'nav' record due on the finish line's tick too
        db.saveXmlKey("srv_time_store_nav", 0, 0);
        // Heading south at 0.0001 a second, the 30 fixes run from 45.003 down to 45.0001.
        assertEquals(4, sail(forker, 45.003, 13.002, -0.0001, 30));
        // The fixes go to the current Forker instance rather than to the one built for state 3.
        assertEquals(5, sail(Forker.getInstance(), 44.999, 13.003, 0.00005, 40));
        assertFalse(db.getStatus().endTime.isEmpty());
    }

    private void swipe(Forker forker, float fromX, float toX) {
        View page = forker.findViewById(R.id.main_rel_layout);
        long now = SystemClock.uptimeMillis();
        // Down, move and up span 100 ms at a fixed y. Going from x 400 to 50 is a leftward swipe,
        // which turns to page 1.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 300, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aSwipeTurnsThePageAndTheLockStopsIt() {
        Forker forker = race(2, 0, 10);
        swipe(forker, 400, 50);
        assertEquals(1, forker.selectedIndex);
        assertEquals(View.VISIBLE, forker.findViewById(R.id.dashboard).getVisibility());
        // With the lock on, the same swipe has to leave the page at 1.
        forker.findViewById(R.id.page4_lock).performClick();
        swipe(forker, 400, 50);
        assertEquals(1, forker.selectedIndex);
    }

    @Test
    public void aLowBatteryShowsTheSos() {
        Forker forker = race(2, 0, 10);
        // Level 15 with plugged 0 means the phone is on battery.
        forker.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 15).putExtra("plugged", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, forker.findViewById(R.id.sos).getVisibility());
        assertEquals(15, forker.batteryLevel);
    }

    @Test
    public void theRetirementIsConfirmedThreeTimes() {
        Forker forker = race(2, 0, 10);
        forker.sendBroadcast(new Intent("VRTL_DIALOG").putExtra("ritiro", 1));
        // The status stays 1 through every confirmation and changes only after the third positive
        // press.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            android.app.AlertDialog ask = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(1, db.getStatus().status);
            ask.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, db.getStatus().status);
    }

    @Test
    public void aNewRegistrationWipesTheRaceAfterItsConfirmations() throws Exception {
        Forker forker = race(5, 4, 60);
        forker.findViewById(R.id.done_button).performClick();
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // The wipe gets up to five looper seconds, with a real pause in each, before finishing is
        // checked.
        for (int i = 0; i < 5 && !forker.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(150);
        }
        assertTrue(forker.isFinishing());
        assertEquals(0, db.getXmlNum("statoregata"));
        assertEquals(0, db.countStatus());
    }

    private String tick(android.widget.TextView clock, long seconds) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Thread.sleep(150);
        shadowOf(Looper.getMainLooper()).idle();
        return clock.getText().toString();
    }

    @Test
    public void theRaceClockCountsDownToTheStartAndOn() throws Exception {
        // The start is 40 s ahead, so the first ticks show a negative clock.
        register(System.currentTimeMillis() + 40000, 5);
        db.saveXmlKey("crono_period", 100, 0);
        Forker forker = Robolectric.buildActivity(Forker.class).setup().get();
        android.widget.TextView clock = forker.findViewById(R.id.clock_green);
        String first = tick(clock, 1), second = tick(clock, 1);
        assertTrue(first, first.startsWith("-00:00:"));
        assertNotEquals(first, second);
        // The three ticks total 47 s, so the clock should read about 7 s past the start.
        String after = tick(clock, 45);
        assertTrue(after, after.startsWith("00:00:") || after.startsWith("00:01:"));
    }

    // on the race overview (page 1) the clock counts the race time, and a tap shows the start time
    private void tapTheOverviewsClock(Forker forker) throws Exception {
        swipe(forker, 400, 50);
        android.widget.TextView clock = forker.findViewById(R.id.clock_green);
        String running = tick(clock, 1);
        // The race started 10 minutes ago, so the running clock reads 00:10.
        assertTrue(running, clock.isShown() && running.startsWith("00:10:"));
        clock.performClick();
        assertEquals(db.getStatus().getField(3), tick(clock, 1));
    }

    @Test
    public void aTapOnTheLegsAndStartLinesClockShowsTheStartTime() throws Exception {
        tapTheOverviewsClock(race(2, 0, 10));
        RaceInfo info = db.getStatus();
        // The second pass is on the start line, before the first buoy. A new activity is built so
        // that it opens in state 1.
        info.boaIndex = -1;
        db.updateStatus(info);
        db.saveXmlKey("statoregata", 1, 0);
        tapTheOverviewsClock(Robolectric.buildActivity(Forker.class).setup().get());
    }
}
