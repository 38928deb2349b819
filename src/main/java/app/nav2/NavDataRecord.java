/*
 * Builds one navigation log row from a position sample and inserts it into the VrtlNavData table.
 * The constructor takes the sample and identity values; the caller sets heading, deltaNav,
 * gpTimeBase and croText, then calls save, which formats everything and writes inside the
 * NavHelper lock.
 */
package app.nav2;

import app.model.NavHelper;
import app.model.VrtlDatabase;
import app.nav.FormatUtils;

import android.content.ContentValues;

public final class NavDataRecord {
    public String latText;
    public String lonText;
    public String speedText;
    public String headingText;
    public final String type;
    public final double[] samples;
    public final VrtlDatabase database;
    public String heading;
    public int deltaNav;
    public String gpTimeBase;
    public String croText;
    public float speed;
    public final int trackNumber;

    public NavDataRecord(double[] positionData, float sog, String entryType, int trackNumber,
            VrtlDatabase db) {
        samples = positionData;
        type = entryType;
        speed = sog;
        this.trackNumber = trackNumber;
        database = db;
    }

    /**
     * samples needs at least four entries: two coordinates, a speed scaled by 1.94384 (5 gives
     * 9.7) and a heading; text fields left unset are concatenated as "null", and speed itself is
     * rounded in place.
     */
    public final void save() {
        String coords[] = FormatUtils.formatCoordinates(samples[0],
                samples[1]);
        latText = coords[0];
        lonText = coords[1];
        speedText = FormatUtils.formatFloat(1, (float) (1.9438400268554688 * samples[2]));
        headingText = FormatUtils.formatFloat(0, (float) samples[3]);
        speed = FormatUtils.roundFloat(1, speed);

        NavHelper navHelper = database.navHelper;
        String gpTime = gpTimeBase + "\nCRO " + croText;
        String topSpeeds = speedText + "|" + heading + "|" + speed + "|" + trackNumber;
        String cog = headingText + "°";
        // The helper's owner opens and releases the database under the helper lock, so concurrent
        // saves do not interleave their inserts.
        synchronized (navHelper) {
            navHelper.db = navHelper.owner.openDatabase();
            ContentValues values = new ContentValues();
            values.put("lat", latText);
            values.put("lon", lonText);
            values.put("gpTime", gpTime);
            values.put("topvels", topSpeeds);
            values.put("cog", cog);
            values.put("tipo", type);
            values.put("deltanav", Integer.valueOf(deltaNav));
            values.put("numtratta", Integer.valueOf(trackNumber));
            navHelper.db.insert("VrtlNavData", null, values);
            navHelper.owner.releaseDatabase();
        }
    }
}
