package com.lanrorix.inregata;

import app.model.Boa;
import app.model.RaceInfo;
import app.model.VrtlDatabase;
import app.nav.FormatUtils;
import app.quavovia.BoatRoute;

import java.util.ArrayList;

import org.robolectric.Robolectric;

/**
 * A registered boat and its race, stored as the registration stores them: a start line, three
 * buoys and a finish line, the race starting at the given time of day, today or on the given day.
 */
final class RaceFixture {
    /**
     * Columns: latitude, longitude, name, tipo; the row index becomes the entry's number.
     */
    static final String[][] COURSE = {
            {"45.0", "13.0", "Partenza 1", "start"}, {"45.0166667", "13.0", "Boa 1", "boa"}, {"45.0333333", "13.01", "Boa 2", "boa"},
            {"45.0166667", "13.02", "Boa 3", "boa"}, {"45.0", "13.002", "Arrivo 4", "end"}};

    static RaceInfo register(VrtlDatabase db, String start, int state) {
        return register(db, FormatUtils.todayDate(), start, state);
    }

    // the race starting on the given dd-MM-yyyy day at the given time of day
    static RaceInfo register(VrtlDatabase db, String day, String start, int state) {
        // each launch writes the settings' defaults
        Robolectric.buildActivity(Jumpstart.class).create();
        ArrayList<Boa> boas = new ArrayList<>();
        for (int i = 0; i < COURSE.length; i++) {
            Boa b = new Boa();
            b.latitude = COURSE[i][0];
            b.longitude = COURSE[i][1];
            b.name = COURSE[i][2];
            b.tipo = COURSE[i][3];
            b.number = i;
            b.nextNumber = i;
            b.range = 50;
            // Only the start and finish lines get a length and a bearing.
            b.lineLength = i == 0 || i == 4 ? 200 : 0;
            b.brglp = i == 0 || i == 4 ? 90 : 0;
            b.serie = "A";
            b.active = 1;
            boas.add(b);
        }
        db.insertBoas(boas);
        // The UI table gets the course before renumbering.
        db.openDatabase().execSQL("INSERT INTO VrtlBoeUI SELECT * FROM VrtlBoe");
        db.releaseDatabase();
        // The renumbered and grouped entries are inserted again, after the first five rows.
        db.insertBoas(BoatRoute.assignBoaGroups(new BoatRoute(db).renumberEntries()));
        // Removes the first insert, ids 1 to 5, which holds only while VrtlBoe was empty
        // beforehand.
        db.openDatabase().execSQL("DELETE FROM VrtlBoe WHERE id <= 5");
        db.releaseDatabase();
        new BoatRoute(db).reportTotalDistance();
        RaceInfo info = new RaceInfo("device");
        info.boatName = "Vela";
        info.boatNumber = 123;
        info.category = "ORC";
        info.status = 1;
        info.dgStart = day + "!" + start;
        // Fields are separated by '!', the start time last.
        info.dgDateRace = day + "!03:00:00!0!" + start;
        db.insertStatus(info);
        db.saveXmlData("oraufficiapart", day + "!" + start, 1);
        db.saveXmlData("dgtel", "3331234567", 1);
        db.saveXmlData("srtel", "3337654321", 1);
        db.saveXmlKey("penalty", 5, 1);
        db.saveXmlData("NUMREGATA", "17", 1);
        db.saveXmlData("email_user", "boat@127.0.0.1", 1);
        db.saveXmlData("email_smtp", "127.0.0.1:3025", 1);
        db.saveXmlData("email_pass", "secret", 1);
        db.saveXmlData("email_to", "committee@127.0.0.1", 1);
        // Stored as kind 0, so deleteXmlKind keeps the caller's state.
        db.saveXmlKey("statoregata", state, 0);
        return db.getStatus();
    }

    /**
     * Like the count in VrtlDatabaseTest, but this one also releases the database.
     */
    static int count(VrtlDatabase db, String sql) {
        android.database.Cursor c = db.openDatabase().rawQuery(sql, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        db.releaseDatabase();
        return n;
    }
}
