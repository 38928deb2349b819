/*
 * Turns one position sample into guidance for a start compass view. setData does all the geometry
 * and fills the public fields: distances, angle errors, side labels, rates, texts and the
 * offCourse, targetPassed and turnRequired flags. refresh then maps those flags onto the back/ok
 * button state, and compute pushes the texts, ratio and buttons into the StartCompass found in the
 * constructor. getRows and the two text getters only read what the last setData left, so setData
 * must run first, or the label fields are still null.
 */
package app.nav2;

import app.nav.FormatUtils;

import android.view.View;

import com.lanrorix.inregata.Views.StartCompass;
import com.lanrorix.inregata.R;

public final class CompassData {
    public boolean backPressed, okPressed;
    public boolean turnRequired;
    public double distanceToTarget;
    public boolean offCourse;
    /**
     * Subtracted from the along-track distance in setData, so it works as a length in the same
     * unit as the destination argument.
     */
    public int offsetDeg;
    public StartCompass compassView;
    public double bearingError;
    public String etaText;
    public double crossTrackX;
    public double crossTrackRate;
    public double etaSeconds;
    public double lateralOffset;
    public double angleError;
    public float distance;
    public String trackSideLabel;
    public String speedText;
    public double speedKnots;
    public String[] displayValues;
    public int magneticVariation;
    public float ratio;
    public String sideLabel;
    public boolean targetPassed;

    public CompassData(View view) {
        compassView = (StartCompass) view.findViewById(R.id.compassView);
        okPressed = backPressed = false;
    }

    public final void setButtonState(String direction) {
        if (direction.equals("bck")) {
            backPressed = true;
            okPressed = false;
        } else if (direction.equals("ok")) {
            backPressed = false;
            okPressed = true;
        } else {
            okPressed = false;
            backPressed = false;
        }
    }

    /**
     * offCourse takes precedence and selects back; ok needs turnRequired while targetPassed is
     * false, and otherwise both flags are cleared.
     */
    public final void refresh() {
        if (offCourse) {
            setButtonState("bck");
        } else if (!targetPassed && turnRequired) {
            setButtonState("ok");
        } else {
            setButtonState("");
        }
    }

    public final String getAngleText() {
        return FormatUtils.formatDouble(angleError, 0, false) + trackSideLabel;
    }

    public final String getOffsetText() {
        return FormatUtils.formatDouble(bearingError, 0, false) + sideLabel;
    }

    public final void setData(float boatBearing, float speed, float destination, float heading) {
        distance = destination;
        // knots to m/s
        double speedMs = speed * 0.5144444108009338;
        double headingAngle = heading - 180.0F - magneticVariation;

        if (headingAngle < 0.0D) {
            headingAngle += 360.0D;
        }

        crossTrackX = destination * Math.sin(Math.toRadians(headingAngle));
        double alongTrack = destination * Math.cos(Math.toRadians(headingAngle));
        // Remaining distance along the track; with crossTrackX it gives distanceToTarget as a
        // hypotenuse, e.g. alongTrack 30, offsetDeg 70 and crossTrackX 30 give remaining 40 and
        // distance 50.
        double remaining = offsetDeg - alongTrack;

        distanceToTarget = Math.sqrt(Math.pow(remaining, 2.0D) + Math.pow(crossTrackX, 2.0D));
        // Floored to a tiny positive value because it is divided by in the acos step and in
        // angleTime.
        if (distanceToTarget == 0.0D) {
            distanceToTarget = 1.0E-4D;
        }

        // Sideways speed component in m/s; its sign is flipped for a positive crossTrackX, and a
        // positive rate is what selects the cross-track ETA, speedKnots and turnRequired below.
        crossTrackRate = speedMs * Math.sin(Math.toRadians(boatBearing - magneticVariation));
        if (crossTrackX > 0.0D) {
            crossTrackRate *= -1;
        } else {
            crossTrackRate *= 1;
        }

        double targetBearing = offsetDeg - destination * Math.cos(Math.toRadians(headingAngle));
        // acos of remaining / distanceToTarget gives 0..180 degrees, e.g. 40 / 50 gives about
        // 36.9; the side of crossTrackX then decides whether it is taken from or added to the
        // variation.
        targetBearing = Math.toDegrees(Math.acos(targetBearing / distanceToTarget));

        // Wrapped into -180..180 so the label comes from the sign, e.g. 350 - 10 = 340 becomes -20
        // and is labelled "° Dx".
        bearingError = boatBearing - heading;

        if (bearingError > 180.0D) {
            bearingError -= 360.0D;
        } else if (bearingError < -180.0D) {
            bearingError += 360.0D;
        }

        sideLabel = bearingError < 0.0D ? "° Dx" : "° Sx";

        double destAngle;
        if (crossTrackX > 0.0D) {
            destAngle = magneticVariation - targetBearing;
        } else {
            destAngle = magneticVariation + targetBearing;
        }

        if (destAngle > 360.0D) {
            destAngle -= 360.0D;
        }

        if (destAngle < 0.0D) {
            destAngle += 360.0D;
        }

        angleError = boatBearing - destAngle;
        if (angleError > 180.0D) {
            angleError -= 360.0D;
        } else if (angleError < -180.0D) {
            angleError += 360.0D;
        }

        trackSideLabel = angleError < 0.0D ? "° Dx" : "° Sx";

        double crossTime = Math.abs(crossTrackRate != 0.0D ? crossTrackX / crossTrackRate
                : crossTrackX / 1.0E-4D);

        ratio = (float) (destination < distanceToTarget ? destination / distanceToTarget
                : distanceToTarget / destination);

        double bearingRate = Math.cos(Math.toRadians(bearingError)) * speedMs;
        double angleRate = Math.cos(Math.toRadians(angleError)) * speedMs;
        double bearingTime = Math.abs(bearingRate != 0.0D ? destination / bearingRate
                : destination / 1.0E-4D);
        double angleTime = Math.abs(angleRate != 0.0D ? distanceToTarget / angleRate
                : distanceToTarget / 1.0E-4D);

        // The cross-track time is used only when the two labels differ and the rate is positive;
        // otherwise 8.64E06 s is stored, which is over 99 hours and makes etaText "--:--".
        if (!trackSideLabel.equalsIgnoreCase(sideLabel) && crossTrackRate > 0.0D) {
            etaSeconds = crossTime;
        } else {
            etaSeconds = 8.64E06D;
        }

        // While 0 < alongTrack < offsetDeg the signed cross-track distance is shown; outside that
        // span the shorter of destination and distanceToTarget is shown, negative when crossTrackX
        // is negative.
        if (alongTrack > 0.0D && remaining > 0.0D) {
            lateralOffset = crossTrackX;
        } else if (destination - distanceToTarget < 0.0D) {
            lateralOffset = destination;
            if (crossTrackX < 0.0D) {
                lateralOffset *= -1;
            }
        } else {
            lateralOffset = distanceToTarget;
            if (crossTrackX < 0.0D) {
                lateralOffset *= -1;
            }
        }

        if (!trackSideLabel.equalsIgnoreCase(sideLabel) && crossTrackRate > 0.0D) {
            speedKnots = crossTrackRate;
        } else if (bearingTime < angleTime) {
            speedKnots = bearingRate;
        } else {
            speedKnots = angleRate;
        }

        if (crossTrackRate != 0.0D) {
            crossTrackRate *= 1.9438400268554688;
        }

        speedKnots *= 1.9438400268554688;
        angleError = Math.abs(angleError);
        bearingError = Math.abs(bearingError);

        displayValues = FormatUtils.splitPadded(2,
                formatDistance((float) lateralOffset), " ", "----");
        speedText = FormatUtils.formatDouble(speedKnots, 1, false);
        if (!speedText.contains(".")) {
            speedText = speedText + ".0";
        }

        float etaFloat = (float) etaSeconds;
        float rate = (float) crossTrackRate;
        int eta = (int) etaFloat;
        // eta is whole seconds; a time is shown only below 360000 s (99 whole hours) and when the
        // converted rate is not negative.
        etaText = eta / 3600 <= 99 && !(rate < 0.0F) ? FormatUtils.formatTimeParts(1, eta * 1000)[0] : "--:--";
        offCourse = formatDistance((float) crossTrackX).contains("-");
        targetPassed = trackSideLabel.endsWith(sideLabel);
        turnRequired = crossTrackRate > 0.0D;
    }

    /**
     * Rows are offset, angle, stern distance, bow distance and unit. setData stores the errors as
     * magnitudes, so the sign comes from the labels, "- " for "Sx" and "+ " otherwise, and a value
     * rounding to 0 is shown without a sign.
     */
    public final String[] getRows() {
        String prefix1 = trackSideLabel.contains("Sx") ? "- " : "+ ";
        String angleValue = prefix1 + FormatUtils.formatDouble(angleError, 0, false) + "°";

        String prefix2 = sideLabel.contains("Sx") ? "- " : "+ ";
        String offsetValue = prefix2 + FormatUtils.formatDouble(bearingError, 0, false) + "°";

        if (FormatUtils.formatDouble(angleError, 0, false).equalsIgnoreCase("0")) {
            angleValue = "0°";
        }

        if (FormatUtils.formatDouble(bearingError, 0, false).equalsIgnoreCase("0")) {
            offsetValue = "0°";
        }

        double intersectToStern = Double.parseDouble(FormatUtils.formatFloat(0, distance));
        double intersectToBow = Double.parseDouble(
                FormatUtils.formatDouble(distanceToTarget, 0, false));

        String dStern;
        String dBow;
        String unit;

        // Nautical miles only when both distances reach 1000 m, e.g. 2000 and 1500 give 1.1 and
        // 0.8 at 1852 m each; if either is shorter, both stay in metres.
        if (!(intersectToStern < 1000.0D) && !(intersectToBow < 1000.0D)) {
            dStern = FormatUtils.formatDouble(intersectToStern / 1852.0D, 1, true);
            dBow = FormatUtils.formatDouble(intersectToBow / 1852.0D, 1, true);
            unit = "Nm";
        } else {
            dStern = "" + FormatUtils.formatDouble(intersectToStern, 0, false);
            dBow = "" + FormatUtils.formatDouble(intersectToBow, 0, false);
            unit = "mt.";
        }

        return new String[] { offsetValue, angleValue, dStern, dBow, unit };
    }

    /**
     * Picks which text goes first to the compass view by comparing sog with distanceToTarget, with
     * the comparison reversed when offCourse is set; on equality the offset text leads on course
     * and the angle text leads off course.
     */
    public final void compute(float sog, long cumulativeMillis, double bearing,
            boolean paused, float externalCurrent) {
        float ratio = FormatUtils.roundFloat(5, this.ratio);

        if (!offCourse) {
            if (sog < distanceToTarget) {
                compassView.update(getAngleText(), getOffsetText(), ratio, okPressed,
                        backPressed, cumulativeMillis, bearing, paused, externalCurrent);
            } else {
                compassView.update(getOffsetText(), getAngleText(), ratio, okPressed,
                        backPressed, cumulativeMillis, bearing, paused, externalCurrent);
            }
        } else {
            if (sog > distanceToTarget) {
                compassView.update(getOffsetText(), getAngleText(), ratio, okPressed,
                        backPressed, cumulativeMillis, bearing, paused, externalCurrent);
            } else {
                compassView.update(getAngleText(), getOffsetText(), ratio, okPressed,
                        backPressed, cumulativeMillis, bearing, paused, externalCurrent);
            }
        }
    }

    /**
     * Switches at half a nautical mile: 463 m is 0.25 Nm and stays "463 mt.", while 2778 m becomes
     * 1.5 Nm at two decimals; the 9999.99 cap only limits large positive mile values.
     */
    public static String formatDistance(float value) {
        if (value == 0.0F) {
            return "0";
        }
        float nm = value / 1852.0F;
        boolean isNm = Math.abs(nm) >= 0.5D;
        nm = isNm ? nm : nm * 1852.0F;

        String number = FormatUtils.formatFloat(isNm ? 2 : 0,
                nm > 9999.99F ? 9999.99F : nm);
        return number + (isNm ? " Nm" : " mt.");
    }
}
