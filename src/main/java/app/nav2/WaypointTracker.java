/*
 * Tracks the boat's latest position against one target mark and derives relative bearing,
 * distance, and speed and ETA towards the mark. update must come first, because deviation,
 * distance, formatParts and formatTarget read current and target without null checks.
 */
package app.nav2;

import app.nav.FormatUtils;

import android.location.Location;

public final class WaypointTracker {
    public int targetId;
    public Location current;
    public Location target;
    public final Location fakeLocation;
    public double latitude, longitude;
    public int marginMeters;

    public WaypointTracker() {
        targetId = -1;
        fakeLocation = new Location("BoaFake");
    }

    /**
     * The target position and marginMeters change only when id differs from the last one; targetId
     * starts at -1, so a first call with id -1 leaves target null.
     */
    public final void update(Location fix, double lat, double lon, int margin, int id) {
        current = fix;
        latitude = fix.getLatitude();
        longitude = fix.getLongitude();

        // the target is only rebuilt when the mark changes
        if (id != targetId) {
            target = new Location("Boa");
            target.setLatitude(lat);
            target.setLongitude(lon);
            marginMeters = margin;
        }

        targetId = id;
    }

    /**
     * Returns the course-to-mark angle in whole degrees, positive when the mark is clockwise of
     * the course: heading 10 with the mark at 350 gives delta -340, folded to 20 and returned as
     * -20, while heading 350 with the mark at 10 gives +20. Exactly 180 degrees is returned
     * unsigned.
     */
    public final int deviation() {
        float rawBearing = current.bearingTo(target);
        if (rawBearing < 0)
            rawBearing += 360;

        float heading = current.getBearing();
        float delta = heading - rawBearing;

        float deviation = Math.abs(delta);
        if (deviation >= 180)
            deviation = 360 - deviation;

        int relativeDegrees = (int) deviation;
        boolean isReciprocal = deviation == 180.0F;
        boolean isParallel = deviation < 1.0F;
        boolean isTargetOnStarboard = delta > 0.0F && delta < 180.0F;
        boolean isTargetOnStarboardBroad = delta < -180.0F;

        return (isReciprocal || isParallel
                || (!isTargetOnStarboard && !isTargetOnStarboardBroad))
                ? relativeDegrees
                : -(relativeDegrees);
    }

    public final float distance() {
        return current.distanceTo(target);
    }

    /**
     * Above half a nautical mile marginMeters is ignored; below it the margin is subtracted, e.g.
     * 800 m with margin 20 gives "780" and " mt.". A zero distance returns the defaults.
     */
    public final String[] formatParts(float interference) {
        String[] result = {"0", "Nm", "0"};
        float dist = current.distanceTo(target);

        if (interference > 0.0F)
            dist -= interference;

        result[2] = "" + dist;

        if (dist == 0.0F)
            return result;

        float nm = dist / 1852.0F;

        if (Math.abs(nm) >= 0.5) {
            result[1] = " Nm";
            result[0] = FormatUtils.formatFloat(2, nm > 9999.99F ? 9999.99F : nm);
        } else {
            dist = dist - marginMeters;
            result[1] = " mt.";
            result[0] = FormatUtils.formatFloat(0, dist);
        }

        return result;
    }

    public final float getSpeedKnots() {
        float f = 0.0F;
        if (current != null)
            f = FormatUtils.roundFloat(1, 1.94384F * current.getSpeed());
        return f;
    }

    public final String[] formatTarget() {
        String[] result = {"0.0", "--:--", ""};
        float speed = current.getSpeed();

        float bearing = current.bearingTo(target);
        if (bearing < 0.0F)
            bearing += 360.0F;

        float delta = Math.abs(current.getBearing() - bearing);

        if (delta >= 180.0F)
            delta = 360.0F - delta;

        float rounded = FormatUtils.roundFloat(0, delta);
        // speed component towards the target
        float effectiveSpeed = speed * (float) Math.cos(Math.toRadians(rounded));

        // Distance beyond the margin over the speed component towards the mark: 4 m/s at 60
        // degrees is 2 m/s, so 1020 m with margin 20 gives 500 s; a component at or below 0.01 kn
        // keeps "--:--".
        int etaSeconds = (int) ((distance() - marginMeters) / effectiveSpeed);
        float effectiveSpeedKnots = effectiveSpeed * 1.94384F;

        if (etaSeconds >= 0 && effectiveSpeedKnots > 0.01) {
            String[] times = FormatUtils.formatTimeParts(1, etaSeconds * 1000L);
            result[1] = times[0];
            result[2] = times[1];
        }

        result[0] = FormatUtils.formatFloat(1, effectiveSpeedKnots);

        if (!result[0].contains("."))
            result[0] += ".0";

        if (result[0].equalsIgnoreCase("-0.0"))
            result[0] = "0.0";

        return result;
    }
}
