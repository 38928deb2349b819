package app.prefs;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;

import app.dialog.DialogCallback;
import app.model.ScoreEntry;
import app.model.VrtlDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrefsHolderTest {
    private VrtlDatabase db;

    @Before
    public void setUp() {
        VrtlDatabase.singleton = null;
        db = VrtlDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Joins the first two columns with '|' and releases the database after reading.
     */
    private List<String> rows(String sql) {
        List<String> out = new ArrayList<>();
        Cursor c = db.openDatabase().rawQuery(sql, null);
        while (c.moveToNext()) out.add(c.getString(0) + "|" + c.getString(1));
        c.close();
        db.releaseDatabase();
        return out;
    }

    @Test
    public void notificationsAreWrittenInOrder() {
        new PrefsHolder(db, 5).writeMessage("Boa 2 spostata", "B");
        // An empty message is still stored, with only its kind.
        new PrefsHolder(db, 5).writeMessage("", "G");
        List<String> notes = rows("SELECT kind, message FROM VrtlNotifiche ORDER BY id DESC");
        assertEquals("G|", notes.get(0));
        assertEquals("B|Boa 2 spostata", notes.get(1));
        // The date is stored as dd-MM-yyyy HH:mm:ss.
        assertTrue(rows("SELECT date, kind FROM VrtlNotifiche").get(0).matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d\\|B"));
    }

    @Test
    public void smsIsStored() {
        ScoreEntry entry = new ScoreEntry();
        entry.boatNumber = 2;
        entry.text = "+39333!!B:|45.1|13.2";
        entry.serial = 7;
        // addEntry stores the entry in VrtlSms as unread (readn=0) under its serial.
        db.xmlCache.addEntry(entry);
        assertEquals("2|+39333!!B:|45.1|13.2", rows("SELECT numboa, txtsms FROM VrtlSms WHERE readn=0 AND numsr=7").get(0));
    }

    @Test
    public void dialogButtonsReachTheCallback() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> choices = new ArrayList<>();
        DialogCallback callback = new DialogCallback() {
            @Override public void onDialogReady(AlertDialog dialog) { dialog.dismiss(); }
            @Override public void onButtonChosen(int choice) { choices.add(choice); }
        };
        // "OC" shows two buttons; the negative one reports choice 1.
        PrefsHolder ask = new PrefsHolder(activity, "Ritiro", "Confermi?", "OC");
        ask.callback = callback;
        ask.dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // "O" hides the negative button; the positive one reports choice 0.
        PrefsHolder info = new PrefsHolder(activity, "IMPORTANTE", "Boa 2", "O");
        info.callback = callback;
        assertEquals(View.GONE, info.dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        info.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the clicks queued on the main looper before the choices are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(1, 0), choices);
        assertFalse(info.dialog.isShowing());
    }
}
