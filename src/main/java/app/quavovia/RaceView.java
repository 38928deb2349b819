/*
 * Drives a race screen: the constructor binds and styles the views and fills the grid from the
 * race, and callers then push updates. updateProgress measures elapsed time against totalMillis to
 * set the bar percentage, a countdown and a delta or DNF status, and setStartTime changes that
 * total. updateGrid shows the race's category, status and penalty, and showSpeed writes the points
 * and sets the two arc sweeps from them.
 */
package app.quavovia;

import androidx.core.content.ContextCompat;
import app.model.RaceInfo;
import app.nav.FormatUtils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrorix.inregata.Forker;
import com.lanrorix.inregata.R;
import com.lanrorix.inregata.Views.ArcSpeeder;
import com.lanrorix.inregata.Views.Grider;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class RaceView {
    public final Forker activity;
    public final Grider grid;
    public final TextView detailView;
    public final TextView firstView;
    public final TextView secondView;
    public final TextView thirdView;
    public final TextView statusView;
    public final TextView headerView;
    public final ArcSpeeder outerArc;
    public final ArcSpeeder innerArc;
    public final TextView timeView;
    public final TextView titleView;
    public final String raceName;
    public final ProgressBar progressBar;
    /**
     * Set once the bar turns red, so while it stays true the drawable is not swapped again.
     */
    public boolean warned = false;
    public long totalMillis;
    public RaceInfo race;

    /**
     * updateGrid runs last because it reads grid and detailView, which are bound just above.
     */
    public RaceView(Forker forker, RaceInfo raceInfo, View rootView, String name) {
        // totalMillis is the divisor in updateProgress; a time that parses to 0 gives no progress.
        this.totalMillis = FormatUtils.parseTimeMillis(raceInfo.getField(1), 0L);
        this.raceName = name;
        this.activity = forker;
        this.race = raceInfo;
        this.progressBar = (ProgressBar) rootView.findViewById(R.id.raceProgress);
        this.progressBar.setMax(100);
        this.timeView = (TextView) rootView.findViewById(R.id.raceTimeText);
        this.firstView = (TextView) rootView.findViewById(R.id.halfpoints);
        this.secondView = (TextView) rootView.findViewById(R.id.penalitypoints);
        this.titleView = (TextView) rootView.findViewById(R.id.title1);
        this.thirdView = (TextView) rootView.findViewById(R.id.totalpoints);
        this.statusView = (TextView) rootView.findViewById(R.id.info);
        this.headerView = (TextView) rootView.findViewById(R.id.raceheader);
        this.outerArc = (ArcSpeeder) rootView.findViewById(R.id.raceArc);
        this.innerArc = (ArcSpeeder) rootView.findViewById(R.id.racearc2);
        this.outerArc.applyStyle(new int[]{R.color.borderColor, R.color.colorPrimary}, new int[]{10, 30}, 35);
        this.innerArc.applyStyle(new int[]{R.color.abc_menu_hardkey_panel_mtrl_mult, R.color.borderColor}, new int[]{10, 30}, 40);
        this.grid = (Grider) rootView.findViewById(R.id.raceGrid);
        this.detailView = (TextView) rootView.findViewById(R.id.sailnumber);
        updateGrid();
    }

    /**
     * When isRunning is false, elapsed counts as 0, so the bar shows 0 and the countdown shows the
     * full total.
     */
    public final void updateProgress(long elapsed, boolean isRunning) {
        if (!isRunning) {
            elapsed = 0;
        }
        // Example: totalMillis 3,600,000 and elapsed 900,000 give 90,000,000 / 3,600,000 = 25; a
        // zero total gives 0 instead of dividing.
        int progress = this.totalMillis != 0 ? (int) ((elapsed * 100) / this.totalMillis) : 0;
        this.progressBar.setProgress(progress);
        long remaining = this.totalMillis - elapsed;
        // Under 1,800,000 ms (thirty minutes) left, including any time past the end, counts as
        // near the end.
        boolean isNearEnd = remaining < 1800000;
        // Index 3 picks the hours-and-minutes pattern, which uses only the first two arguments, so
        // seconds are computed but not shown.
        int[] formatIndex = {3};
        Locale locale = FormatUtils.ITALIAN_LOCALE;
        Integer zero = 0;
        String countdownText;
        // Exactly zero left shows 00:00:00 in the three-field form instead of the chosen pattern.
        if (remaining == 0L) {
            countdownText = String.format(locale, "%02d:%02d:%02d", zero, zero, zero);
        } else {
            TimeUnit unit = TimeUnit.MILLISECONDS;
            long hours = unit.toHours(remaining);
            // Example: 5,430,000 ms left gives 1 hour, 1,830,000 ms over, 30 minutes and 30
            // seconds, shown as 01h:30m.
            long withoutHours = remaining - TimeUnit.HOURS.toMillis(hours);
            long minutes = unit.toMinutes(withoutHours);
            long seconds = unit.toSeconds(withoutHours - TimeUnit.MINUTES.toMillis(minutes));
            Object[] args = new Object[3];
            long[] parts = {hours, minutes, seconds};
            String pattern = (new String[]{"%02d:%02d:%02d", "%02dh:%02dm:%02ds", "%02d:%02d", "%02dh:%02dm"})[formatIndex[0]];
            // Past the end each part is negative; Math.abs makes the display count up again, so
            // -90,000 ms shows 00h:01m.
            args[0] = Math.abs(parts[0]);
            args[1] = Math.abs(parts[1]);
            args[2] = Math.abs(parts[2]);
            countdownText = String.format(locale, pattern, args);
        }
        if (isNearEnd && !this.warned) {
            this.progressBar.setProgressDrawable(ContextCompat.getDrawable(this.activity, R.drawable.progress_red));
            this.warned = true;
        }

        // Negative remaining time marks the boat DNF: the status label changes and the countdown
        // gets a DNF prefix.
        boolean isDnf = (this.totalMillis - elapsed) < 0L;
        if (isDnf) {
            this.statusView.setText(R.string.dnf);
        } else {
            this.statusView.setText(R.string.delta);
        }
        // The joining space is always added, so without DNF the text starts with a space.
        String displayText = (isDnf ? "DNF " : "") + " " + countdownText;
        this.timeView.setText(displayText);
    }

    public final void updateHeader(boolean showCurrentRace) {
        StringBuilder builder;
        if (showCurrentRace) {
            builder = new StringBuilder();
            Context context = this.activity;
            builder.append(context.getString(R.string.currentrace));
        } else {
            builder = new StringBuilder();
            Context context = this.activity;
            builder.append(context.getString(R.string.endedrace));
        }
        String headerText = builder.toString();
        this.headerView.setText(headerText);
    }

    // the race time blinks while the clock shows the official start
    public final void setBlinking(boolean on) {
        if (on) {
            this.timeView.startAnimation(AnimationUtils.loadAnimation(this.activity, R.anim.blinker));
        } else {
            this.timeView.clearAnimation();
        }
    }

    /**
     * Replaces the race length used by later updateProgress calls; nothing is redrawn here.
     */
    public final void setStartTime(String startTime) {
        this.totalMillis = FormatUtils.parseTimeMillis(startTime, 0L);
    }

    public final void updateGrid(boolean... flags) {
        String category = this.race.category;
        int status = this.race.status;
        String arrival = this.race.endTime;
        String statusText = "";
        // Status 1 reads OK until an arrival time is set, then arrivato; 2 is RET, 3 is DSQ, and
        // any other value leaves the cell blank.
        if (status == 1) {
            statusText = arrival.isEmpty() ? "OK" : "arrivato";
        } else if (status == 2) {
            statusText = "RET";
        } else if (status == 3) {
            statusText = "DSQ";
        }

        String penaltyText;
        long penaltyTime = this.race.penalty;
        // Penalty is shown in whole minutes, so 150,000 ms gives 2 min; anything under one minute
        // shows 0.
        if (penaltyTime >= 60000) {
            long penaltyMinutes = penaltyTime / 60000;
            penaltyText = "" + penaltyMinutes + " min";
        } else {
            penaltyText = "0";
        }

        // The two arrays pair by position: race values in the first, captions in the second, with
        // the second slot blank in both.
        String[] labels = {category, "", statusText, "" + penaltyText};
        String[] values = {"CATEGORIA", "", "STATO", "PENALITÀ"};
        this.grid.setLabels(labels, values, flags);
        String sailorInfo = this.race.boatName + " " + this.race.boatNumber;
        this.detailView.setText(sailorInfo);
    }

    /**
     * Only totalPoints goes into the title; the other three fill the three text views and set the
     * sweeps.
     */
    public final void showSpeed(float totalPoints, float positionPoints, float halfPoints, float penaltyPoints) {
        ArcSpeeder arcSpeeder = this.innerArc;
        ArcSpeeder outerArc = this.outerArc;
        String titleText = FormatUtils.formatFloat(1, totalPoints) + " di " + this.raceName;
        String[] spans = {"di"};
        SpannableString spannableString = new SpannableString(titleText);
        String spanText = spans[0];
        int index = 0;

        // Shrinks every occurrence of di to 25 dp, including any inside the race name, by
        // searching again from the end of each match.
        while (true) {
            int spanIndex = titleText.indexOf(spanText, index);
            if (spanIndex < 0) {
                break;
            }
            int spanEnd = spanIndex + spanText.length();
            spannableString.setSpan(new AbsoluteSizeSpan(25, true), spanIndex, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = spanEnd;
        }

        this.titleView.setText(spannableString);
        this.firstView.setText(FormatUtils.formatFloat(1, positionPoints));
        this.secondView.setText(FormatUtils.formatFloat(1, halfPoints));
        this.thirdView.setText(FormatUtils.formatFloat(1, penaltyPoints));
        // Sweeps are scaled so a value equal to positionPoints gives 280; penaltyPoints 5 over
        // positionPoints 10 gives 140, and a non-positive positionPoints gives 0.
        float positionSweep = positionPoints > 0.0f ? (penaltyPoints * 280.0f) / positionPoints : 0.0f;
        try {
            outerArc.setSweep(FormatUtils.roundFloat(1, positionSweep));
            float halfSweep = positionPoints > 0.0f ? (halfPoints * 280.0f) / positionPoints : 0.0f;
            arcSpeeder.setSweep(FormatUtils.roundFloat(1, halfSweep));
        } catch (Exception error) {
            // If setting either sweep throws, both arcs fall back to 0.
            outerArc.setSweep(0.0f);
            arcSpeeder.setSweep(0.0f);
        }
    }
}
