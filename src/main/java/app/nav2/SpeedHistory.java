/*
 * Keeps rolling speed statistics from a stream of samples and persists them as pipe-joined
 * strings. reset or load must run first, since the lists and the stats array are null until then.
 * addSample pushes into a six-item window and, once it is full, into a sixty-item history of
 * trimmed means; save and load round-trip those lists and the stats under plain or "T"-prefixed
 * keys.
 */
package app.nav2;

import app.model.VrtlDatabase;
import app.nav.FormatUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public final class SpeedHistory {
    /**
     * Layout: 0 latest trimmed mean, 1 best ten-entry minimum, 2 best sixty-entry minimum, 3 peak
     * mean, 4 running sum of means, 5 that sum divided by sampleCount.
     */
    public float[] stats;
    public int sampleCount;
    public ArrayList recentSpeeds;
    public final int precision;
    public ArrayList history;
    public float speedAverage;
    public float speedFloor;
    public float speedCeiling;
    public float peakSpeed;

    public SpeedHistory(int precision) {
        this.precision = precision;
    }

    public final void addSample(float sog) {
        int decimals = precision;
        float smoothedSpeed = FormatUtils.roundFloat(decimals, sog);

        recentSpeeds.add(0, smoothedSpeed);
        if (recentSpeeds.size() > 6) {
            recentSpeeds.remove(recentSpeeds.size() - 1);
        }

        // Example: the sorted window 1, 2, 3, 4, 5, 10 drops 1 and 10 and gives (2+3+4+5)/4 = 3.5.
        if (recentSpeeds.size() >= 6) {
            // average of the last six samples without the lowest and the highest
            ArrayList recent6 = new ArrayList(recentSpeeds.subList(0, 6));
            Collections.sort(recent6);
            float avg = 0.0F;
            for (int i = 1; i < 5; i++) {
                avg += (Float) recent6.get(i);
            }
            avg /= 4.0F;
            stats[0] = FormatUtils.roundFloat(decimals, avg);

            if (stats[0] > stats[3]) {
                stats[3] = stats[0];
            }

            history.add(0, stats[0]);
            if (history.size() > 60) {
                history.remove(history.size() - 1);
            }

            sampleCount += 1;
            if (sampleCount > 0) {
                stats[4] += stats[0];
                stats[5] = stats[4] / sampleCount;
            }
        }

        // Keeps the highest value the minimum of the newest ten history entries has reached, the
        // best speed held across ten entries.
        if (history.size() >= 10) {
            float localMin = (Float) Collections.min(history.subList(0, 10));
            if (localMin > stats[1]) {
                stats[1] = localMin;
            }
        }

        if (history.size() >= 60) {
            float minuteMin = (Float) Collections.min(history.subList(0, 60));
            if (minuteMin > stats[2]) {
                stats[2] = minuteMin;
            }
        }
    }

    /**
     * Lists are newest first; [1.2, 3.4] is written as "1.2|3.4", and an empty list gives "" and
     * writes nothing. The stats line rounds stats in place and appends sampleCount as a seventh
     * field.
     */
    public final void save(boolean global, VrtlDatabase db) {
        String data = recentSpeeds.toString().replace("[", "").replace("]", "").replace(", ", "|");
        if (data.length() > 1) {
            if (!global) {
                db.saveXmlData("kts6", data, 0);
            } else {
                db.saveXmlData("Tkts6", data, 0);
            }
        }

        data = history.toString().replace("[", "").replace("]", "").replace(", ", "|");
        if (data.length() > 1) {
            if (!global) {
                db.saveXmlData("kts60", data, 0);
            } else {
                db.saveXmlData("Tkts60", data, 0);
            }
        }

        for (int i = 0; i < 6; i++) {
            stats[i] = FormatUtils.roundFloat(precision, stats[i]);
        }

        data = Arrays.toString(stats).replace("[", "").replace("]", "").replace(", ", "|")
                + "|" + sampleCount;
        if (data.length() > 1) {
            if (!global) {
                db.saveXmlData("Gkts", data, 0);
            } else {
                db.saveXmlData("GTkts", data, 0);
            }
        }
    }

    public final String formatStats() {
        return FormatUtils.formatFloat(1, 1.94384F * stats[1]) + "|"
                + FormatUtils.formatFloat(1, 1.94384F * stats[2]) + "|"
                + FormatUtils.formatFloat(1, 1.94384F * stats[3]) + "|"
                + FormatUtils.formatFloat(1, 1.94384F * stats[5]);
    }

    public final float getTopSpeedKnots() {
        return FormatUtils.roundFloat(1, stats[3] * 1.94384F);
    }

    public final void reset() {
        recentSpeeds = new ArrayList();
        history = new ArrayList();
        float[] arr = {0, 0, 0, 0, 0, 0};
        stats = arr;
        stats[0] = 0.0F;
        stats[1] = 0.0F;
        stats[2] = 0.0F;
        stats[3] = 0.0F;
        stats[4] = 0.0F;
        stats[5] = 0.0F;
        sampleCount = 0;
    }

    /**
     * The presence check reads the unprefixed "kts6" key in either mode; if it is missing, the
     * lists stay empty and the stats stay zero. sampleCount comes from st, not from the stored
     * seventh field, and stats[4] is rebuilt as mean times st so later averages continue, e.g.
     * mean 3 with st 10 gives a sum of 30.
     */
    public final void load(boolean global, VrtlDatabase db, float st) {
        recentSpeeds = new ArrayList();
        history = new ArrayList();
        stats = new float[6];

        Object test = db.getXmlEntry("kts6");
        if (test == null) {
            return;
        }

        String keys[] = {"kts6", "kts60", "Gkts"};
        String tuples[] = new String[3];
        for (int i = 0; i < 3; i++) {
            String key = keys[i];
            if (global) {
                key = "T" + key;
            }
            tuples[i] = db.getXmlTst(key);
        }
        
        int decimals = precision;
        float arr6[] = FormatUtils.parseFloatArray(tuples[0], 6, decimals);

        for (float v : arr6) {
            recentSpeeds.add(v);
        }

        float arr60[] = FormatUtils.parseFloatArray(tuples[1], 60, decimals);
        for (float v : arr60) {
            history.add(v);
        }

        float arr7[] = FormatUtils.parseFloatArray(tuples[2], 7, decimals);
        System.arraycopy(arr7, 0, stats, 0, 6);

        sampleCount = (int) st;
        stats[4] = stats[5] * st;
    }
}
