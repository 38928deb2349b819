package com.lanrorix.inregata.Views;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.model.Boa;
import app.model.VrtlDatabase;

import com.lanrorix.inregata.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {
    private Activity activity;
    private FrameLayout root;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    private Bitmap show(View view, int width, int height) {
        root.addView(view, new FrameLayout.LayoutParams(width, height));
        shadowOf(Looper.getMainLooper()).idle();
        return draw(view);
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private int color(int id) {
        return activity.getColor(id);
    }

    @Test
    public void batteryShowsWholeBarsAndThePartOfTheNext() {
        BatteryView battery = new BatteryView(activity, null);
        // set before the first draw, as the activity does
        battery.batteryLevel = 70;
        show(battery, 400, 200);
        Bitmap b = draw(battery);
        // The bars stand on a base 10 px above the view's bottom edge.
        int base = 200 - 10;
        int orange = color(R.color.colorInkOrange), yellow = color(R.color.colorInkYellow);
        // The bars are checked at 45 px steps from x 27, each at a height inside its charged part.
        assertEquals(orange, b.getPixel(27, base - 50));
        assertEquals(orange, b.getPixel(27 + 2 * 45, base - 100));
        // the fourth bar, 150 px high, is charged to half: 75 px, its tick above
        assertEquals(orange, b.getPixel(27 + 3 * 45, base - 70));
        assertEquals(yellow, b.getPixel(27 + 3 * 45, base - 100));
        // The fifth bar, past 70%, has no orange even 20 px above the base.
        assertNotEquals(orange, b.getPixel(27 + 4 * 45, base - 20));
    }

    @Test
    public void arcSweepsWhatWasSetBeforeItsFirstDraw() {
        ArcSpeeder arc = new ArcSpeeder(activity, null);
        arc.applyStyle(new int[]{R.color.borderColor, R.color.colorPrimary}, new int[]{10, 30}, 35);
        arc.setSweep(140);
        Bitmap b = show(arc, 300, 300);
        // The test points lie on a circle whose radius is the half-width less 35. With y growing
        // downwards, 300° is above-right and 60° is below-right.
        float r = 150 - 35;
        double inside = Math.toRadians(300), outside = Math.toRadians(60);
        assertEquals(color(R.color.colorPrimary), b.getPixel((int) (150 + r * Math.cos(inside)), (int) (150 + r * Math.sin(inside))));
        assertEquals(color(R.color.borderColor), b.getPixel((int) (150 + r * Math.cos(outside)), (int) (150 + r * Math.sin(outside))));
    }

    private static boolean hasColor(Bitmap b, int color) {
        for (int x = 0; x < b.getWidth(); x++)
            for (int y = 0; y < b.getHeight(); y++)
                if (b.getPixel(x, y) == color) return true;
        return false;
    }

    @Test
    public void startCompassShowsOkWhileActive() {
        ImageView pointer = new ImageView(activity);
        // The compass toggles a view with this id in the same window, so the pointer has to be
        // added to the root.
        pointer.setId(R.id.pointerImg);
        root.addView(pointer);
        StartCompass compass = new StartCompass(activity, null);
        show(compass, 400, 400);
        compass.update("12° SX", "30° DX", 0.5f, true, false, 0, 500, false, 999);
        Bitmap ok = draw(compass);
        assertTrue(compass.states[1]);
        assertTrue(hasColor(ok, color(R.color.green)));
        assertEquals(View.INVISIBLE, pointer.getVisibility());

        compass.update("12° SX", "30° DX", 0.5f, true, false, 10, 50, true, 0);
        assertFalse(compass.states[1]);
        assertTrue(compass.states[3]);
        assertEquals(View.VISIBLE, pointer.getVisibility());
    }

    @Test
    public void mapDrawsTheBoatInsideTheView() {
        // The map reads the buoys from the database, so it gets a new instance holding only these
        // three.
        VrtlDatabase.singleton = null;
        VrtlDatabase db = VrtlDatabase.getInstance(activity);
        ArrayList<Boa> boas = new ArrayList<>();
        for (String[] p : new String[][]{{"45.0", "13.0"}, {"45.02", "13.02"}, {"45.04", "13.0"}}) {
            Boa b = new Boa();
            b.latitude = p[0];
            b.longitude = p[1];
            b.name = "Boa";
            b.active = 1;
            boas.add(b);
        }
        db.insertBoas(boas);
        VirtuaMap map = new VirtuaMap(activity, null);
        map.setDB(db);
        map.boaLat = 45.01;
        map.boaLon = 13.005;
        map.boaMarked = true;
        Bitmap b = show(map, 400, 400);
        float[] xy = map.project(map.boaLat, map.boaLon);
        // A point's screen position is the offsets state[3] and state[4] plus scaleFactor times
        // its projected coordinates.
        int x = (int) (map.state[3] + map.scaleFactor * xy[0]), y = (int) (map.state[4] + map.scaleFactor * xy[1]);
        assertTrue(x > 0 && x < 400 && y > 0 && y < 400);
        assertEquals(color(R.color.accentColor), b.getPixel(x, y));
    }

    @Test
    public void gridAlignsTheWideCellToTheRight() {
        Grider grid = new Grider(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.axis, "2-1x2").build());
        grid.setAlign(2);
        show(grid, 400, 200);
        // the top cell spans the width, the two below share it
        assertEquals(400 - 40, grid.linePoints[0], 0.5f);
        assertEquals(200 - 40, grid.linePoints[4], 0.5f);
        assertEquals(400 - 40, grid.linePoints[6], 0.5f);

        // two rows of one cell each: centred, then at the right edge
        Grider rows = new Grider(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.axis, "2x1").build());
        show(rows, 400, 200);
        // With one cell a row, the lines start centred at half the 400 px width.
        assertEquals(200, rows.linePoints[0], 0.5f);
        assertEquals(200, rows.linePoints[4], 0.5f);
        rows.setAlign(2);
        // The new alignment shows only after another draw.
        draw(rows);
        assertEquals(400 - 40, rows.linePoints[0], 0.5f);
        assertEquals(400 - 40, rows.linePoints[4], 0.5f);
    }

    @Test
    public void gridPutsTheHeaderBelowItsValue() {
        Grider grid = new Grider(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.axis, "1x1")
                .addAttribute(R.attr.labelOffset, "4").addAttribute(R.attr.secondaryOffset, "4").build());
        grid.setLabels(new String[]{"10:30"}, new String[]{"ORA"});
        Bitmap b = show(grid, 300, 60);
        // the value is white, its header grey: the value's lowest row lies above the header's top
        int valueBottom = -1, headerTop = b.getHeight();
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 2; x < b.getWidth(); x++) {
                int p = b.getPixel(x, y);
                // Pixels less than half opaque, such as edges and background, are ignored. A red
                // channel above 200 counts as the white value; anything else counts as the grey
                // header.
                if (Color.alpha(p) < 128) continue;
                if (Color.red(p) > 200) valueBottom = y;
                else headerTop = Math.min(headerTop, y);
            }
        assertTrue(valueBottom + " < " + headerTop, valueBottom >= 0 && valueBottom < headerTop);
    }
}
