package app.model;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.quavovia.BoatRoute;
import app.quavovia.ResultReport;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VrtlDatabaseTest {
    private VrtlDatabase db;

    @Before
    public void setUp() {
        // Clearing the static singleton makes getInstance build a new database on this test's
        // application, not on the previous test's one.
        VrtlDatabase.singleton = null;
        db = VrtlDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * nextNumber starts equal to number, so the grouping assertions show only what assignBoaGroups
     * overwrote.
     */
    static Boa boa(int number, String lat, String lon, String name, int active) {
        Boa b = new Boa();
        b.number = number;
        b.nextNumber = number;
        b.latitude = lat;
        b.longitude = lon;
        b.name = name;
        b.tipo = "boa";
        b.serie = "A";
        b.range = 50;
        b.active = active;
        return b;
    }

    // three buoys a nautical mile apart along a meridian, stored and copied to the UI table as the server does
    private void storeCourse() {
        db.insertBoas(new ArrayList<>(Arrays.asList(boa(1, "45.0", "13.0", "Partenza 1", 1),
                boa(2, "45.0166667", "13.0", "Boa 1", 1), boa(3, "45.0333333", "13.0", "Boa 2", 1))));
        // Copies whole rows, so it holds only while VrtlBoe and VrtlBoeUI have the same columns in
        // the same order.
        db.openDatabase().execSQL("INSERT INTO VrtlBoeUI SELECT * FROM VrtlBoe");
        db.releaseDatabase();
    }

    /**
     * Reads the first column of the first row; the query must return at least one row.
     */
    private static int count(SQLiteDatabase sql, String query) {
        Cursor c = sql.rawQuery(query, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void schemaIsCreatedAndAnUpgradeRecreatesIt() {
        SQLiteDatabase sql = db.openDatabase();
        // Seven Vrtl tables; onUpgrade drops and recreates them, so the stored SMS row is gone
        // afterwards.
        assertEquals(7, count(sql, "SELECT count(*) FROM sqlite_master WHERE type='table' AND name LIKE 'Vrtl%'"));
        sql.execSQL("INSERT INTO VrtlSms (numboa, readn, txtsms, numsr) VALUES (1, 0, 'x', 1)");
        db.onUpgrade(sql, 12, 13);
        assertEquals(7, count(sql, "SELECT count(*) FROM sqlite_master WHERE type='table' AND name LIKE 'Vrtl%'"));
        assertEquals(0, count(sql, "SELECT count(*) FROM VrtlSms"));
        db.releaseDatabase();
    }

    @Test
    public void xmlKeysAreReadByType() {
        // The third argument is the kind: deleteXmlKind removes kind 1 entries and keeps kind 0
        // ones, like userdata.
        db.saveXmlKey("penalty", 5, 1);
        db.saveXmlData("dgtel", "+39333", 1);
        db.saveXmlData("userdata", "boat", 0);
        assertEquals(5, db.getXmlNum("penalty"));
        assertEquals("+39333", db.getXmlTst("dgtel"));
        // An unknown key gives null here, but 0 from getXmlNum after the kind 1 entries are
        // deleted.
        assertNull(db.getXmlEntry("missing"));
        // Saving a number under a key that held text makes the text read back as "".
        db.saveXmlKey("dgtel", 7, 1);
        assertEquals("", db.getXmlTst("dgtel"));

        // Inserted directly because numr must hold a float, and saveXmlKey takes an int.
        ContentValues row = new ContentValues();
        row.put("keys", "min_dist_arrivo");
        row.put("numr", 92.6f);
        row.put("kind", 0);
        db.openDatabase().insert("VrtlXmlData", null, row);
        db.releaseDatabase();
        assertEquals(92.6f, db.getMinDistArrivo(), 0.001f);

        db.deleteXmlKind();
        assertEquals(0, db.getXmlNum("penalty"));
        assertEquals("boat", db.getXmlTst("userdata"));
    }

    @Test
    public void statusRowIsAlwaysIdOne() {
        db.insertStatus(new RaceInfo("device"));
        RaceInfo info = db.getStatus();
        assertEquals(1, info.id);
        assertEquals("device", info.androidId);
        assertEquals("", info.startTime);
        info.boatName = "Vela";
        info.setField("12-06-2026", 0);
        info.setField("10:30", 3);
        db.updateStatus(info);
        assertEquals("Vela", db.getStatus().boatName);
        assertEquals("10:30", db.getStatus().getField(3));

        db.clearStatus();
        // After clearStatus a new insert still yields a single row with id 1.
        db.insertStatus(new RaceInfo("again"));
        assertEquals(1, db.countStatus());
        assertEquals("again", db.getStatus().androidId);
    }

    @Test
    public void buoysAreReadInTheirOrder() {
        storeCourse();
        // The argument is an ORDER BY clause, so "num DESC" puts Boa 2 first.
        ArrayList list = db.getBoas("num DESC");
        assertEquals(3, list.size());
        assertEquals("Boa 2", ((Boa) list.get(0)).name);
        assertEquals("45.0166667", ((Boa) list.get(1)).latitude);
        assertEquals("Boa 2", db.findBoaByField("num", 3).name);
        // Returns how many entries are enabled and fills locations in stored order.
        assertEquals(3, db.loadEnabledPositions());
        assertEquals("Partenza 1", db.locations[0]);
    }

    @Test
    public void boatRouteRenumbersGroupsAndMeasuresTheCourse() {
        storeCourse();
        BoatRoute route = new BoatRoute(db);
        ArrayList renumbered = route.renumberEntries();
        assertEquals(0, ((Boa) renumbered.get(0)).number);
        assertEquals(2, ((Boa) renumbered.get(2)).number);
        // Each active entry takes the number of the next active entry; the last keeps its own, so
        // 2 stays 2.
        ArrayList grouped = BoatRoute.assignBoaGroups(renumbered);
        assertEquals(1, ((Boa) grouped.get(0)).nextNumber);
        assertEquals(2, ((Boa) grouped.get(1)).nextNumber);
        assertEquals(2, ((Boa) grouped.get(2)).nextNumber);

        route.reportTotalDistance();
        // 0.0166667 degrees of latitude is one arc minute, about one nautical mile, so two legs
        // give about 2.0.
        assertEquals(2.0f, Float.parseFloat(db.getXmlTst("regatalun")), 0.02f);

        // an inactive mark first: each active entry still gets the next active entry's number
        ArrayList<Boa> marks = new ArrayList<>(Arrays.asList(boa(0, "45.0", "13.0", "Boa disimpegno", 0),
                boa(1, "45.0", "13.0", "Partenza 1", 1), boa(2, "45.01", "13.0", "Boa 1", 1), boa(3, "45.02", "13.0", "Boa 2", 1)));
        BoatRoute.assignBoaGroups(marks);
        // An inactive entry gets -1 and is skipped when the next active number is looked up.
        assertEquals(-1, marks.get(0).nextNumber);
        assertEquals(2, marks.get(1).nextNumber);
        assertEquals(3, marks.get(2).nextNumber);
        assertEquals(1, BoatRoute.assignBoaGroups(new ArrayList<>(Arrays.asList(marks.get(1)))).size());
        assertEquals(0, BoatRoute.assignBoaGroups(new ArrayList<>()).size());

        // no active entry: the course is 0 long
        db.deleteBoas();
        db.insertBoas(new ArrayList<>(Arrays.asList(marks.get(0))));
        route.reportTotalDistance();
        assertEquals(0f, Float.parseFloat(db.getXmlTst("regatalun")), 0f);
    }

    @Test
    public void resultReportNumbersEachMessage() {
        storeCourse();
        db.saveXmlKey("penalty", 2, 1);
        db.saveXmlData("NUMREGATA", "7", 1);
        RaceInfo info = new RaceInfo("device");
        info.dgStart = "12-06-2026!10:00";
        info.dgDateRace = "12-06-2026!14:00!!10:00";
        info.endTime = "01:02:03";
        info.status = 1;

        // Fields are separated by '*': counter, "RGT" plus NUMREGATA, device id; parts[5] is
        // endTime in ms, 01:02:03 = 3723 s = 3723000.
        String first = new ResultReport(db, info, false).buildReport();
        String[] parts = first.split("\\*");
        assertEquals("1", parts[0]);
        assertEquals("RGT7", parts[1]);
        assertEquals("device", parts[2]);
        assertEquals(String.valueOf(3723000L), parts[5]);
        assertEquals("1", parts[6]);
        // Three buoys, each with serie "A", give "AAA".
        assertEquals("AAA", parts[9]);
        // Each build raises lastmsgNUM, so the second report starts with 2.
        assertTrue(new ResultReport(db, info, false).buildReport().startsWith("2*"));
        assertEquals(2, db.getXmlNum("lastmsgNUM"));
    }
}
