/*
 * Builds a one-line, star-separated result message from the race marks, the race info and the
 * navigation entries. The constructor does all reading and arithmetic: it sums per-mark values
 * into boaTime and an alternating timeBalance, collects each mark's series in trace and derives
 * totalTime from the start and finish fields. Unless told to skip, it also takes the next stored
 * message number; buildReport only joins the fields.
 */
package app.quavovia;

import app.model.Boa;
import app.model.BoatPosition;
import app.model.RaceInfo;
import app.model.VrtlDatabase;
import app.nav.FormatUtils;

import java.util.ArrayList;

public final class ResultReport {
    public final StringBuilder trace = new StringBuilder();
    public final VrtlDatabase database;
    public String ppCode = "PP";
    public String marks = "0";
    public String ttCode = "TT";
    public String ttMarks = "0";

    public long boaTime;
    public long timeBalance;
    public long totalTime;
    public String note = "";
    public int messageNumber = 0;

    /**
     * Needs at least two marks, and dgStart and dgDateRace each need a second part after !, or an
     * index exception is thrown.
     */
    public ResultReport(VrtlDatabase database, RaceInfo raceInfo, boolean skipNumbering) {
        this.database = database;
        String[] order = {"num ASC"};
        ArrayList<Boa> boatPos = database.getBoaUis(order);
        this.timeBalance = 0L;
        this.boaTime = 0L;
        this.boaTime = appendEntryTime(boatPos.get(0));
        long secondBoaTime = appendEntryTime(boatPos.get(1));
        // A second mark named Boa disimpegno counts with the first in boaTime; any other second
        // mark opens timeBalance.
        if (boatPos.get(1).name.equalsIgnoreCase("Boa disimpegno")) {
            this.boaTime += secondBoaTime;
        } else {
            this.timeBalance += secondBoaTime;
        }

        // From index 2, even positions add and odd ones subtract: marks at 2, 3 and 4 with times
        // a, b and c give +a - b + c.
        for (int i = 2; i < boatPos.size(); i++) {
            long entryTime = appendEntryTime(boatPos.get(i));
            this.timeBalance = (i % 2 != 0) ? this.timeBalance - entryTime : this.timeBalance + entryTime;
        }

        String ppText = raceInfo.endTime;
        if (!ppText.isEmpty()) {
            this.ppCode = String.valueOf(FormatUtils.parseTimeMillis(ppText, 0L));
        }

        this.marks = String.valueOf(raceInfo.status);
        ArrayList<BoatPosition> positions = this.database.navHelper.getNavEntries("mix", "desc");
        if (!positions.isEmpty()) {
            this.ttCode = String.valueOf(positions.get(0).code);
            this.ttMarks = String.valueOf(positions.get(0).elapsed);
        }

        String[] finishParts = raceInfo.dgDateRace.split("!");
        String[] startParts = raceInfo.dgStart.split("!");
        String startDate = startParts[0];
        String startTime = startParts[1];
        String finishTime = finishParts[1];
        String penaltyStr = String.valueOf(this.database.getXmlNum("penalty"));
        this.totalTime = 0L;
        // A leading 0 becomes 3 in the start time and 4 in the finish time; start 09:15:00 gives
        // 3915, finish 10:40:00 gives 1040, and penalty 0 yields 391510400, which is added to the
        // date digits.
        if (!startDate.isEmpty() && !startTime.isEmpty() && !finishTime.isEmpty()) {
            long datePart = Long.parseLong(startDate.replace("-", ""));
            String startClean = startTime.replace(":", "");
            if (startClean.startsWith("0")) {
                startClean = "3" + startClean.substring(1);
            }
            String finishClean = finishTime.replace(":", "");
            if (finishClean.startsWith("0")) {
                finishClean = "4" + finishClean.substring(1);
            }
            String timePart = startClean.substring(0, 4) + finishClean.substring(0, 4);
            this.totalTime = datePart + Long.parseLong(timePart + penaltyStr);
        }

        // The raised counter is stored at once, so each numbered report takes the next value.
        if (!skipNumbering) {
            this.note = raceInfo.androidId;
            this.messageNumber = this.database.getXmlNum("lastmsgNUM") + 1;
            this.database.saveXmlKey("lastmsgNUM", this.messageNumber, 1);
        }
    }

    // Splits the digits into dash-separated groups of five, counted from the right
    public static StringBuilder groupDigits(long time) {
        // Example: 123456 gives 1-23456, 1234567890 gives 12345-67890, and a negative value keeps
        // its minus sign in front.
        String timeStr = String.valueOf(time).replace(".", "");
        StringBuilder formatted = new StringBuilder();
        int digitCount = 0;

        for (int i = timeStr.length() - 1; i > -1; i--) {
            formatted.append(timeStr.charAt(i));
            digitCount++;
            if (digitCount > 4 && i != 0) {
                formatted.append("-");
                digitCount = 0;
            }
        }

        formatted.reverse();
        return formatted;
    }

    /**
     * Joins the latitude and longitude digits with their decimal points removed, adds active,
     * drops any minus sign, then adds tmp, extmp, range, lineLength and brglp; trace collects
     * series in call order.
     */
    public final long appendEntryTime(Boa boatMark) {
        long base = boatMark.active;
        String latStr = String.valueOf(Boa.parseCoordinate(boatMark.latitude)).replace(".", "");
        String lonStr = String.valueOf(Boa.parseCoordinate(boatMark.longitude)).replace(".", "");
        long sum = Long.parseLong(latStr) + Long.parseLong(lonStr) + base;
        long timeA = Long.parseLong(String.valueOf(sum).replace("-", ""));
        long totalBoatTime = timeA + boatMark.tmp + boatMark.extmp + boatMark.range + boatMark.lineLength + boatMark.brglp;
        this.trace.append(boatMark.serie);
        return totalBoatTime;
    }

    public final String buildReport() {
        // With skipNumbering the number is 0 and the note empty; ppCode, ttCode and ttMarks keep
        // their PP, TT and 0 defaults when the race has no end time or there are no nav entries.
        return this.messageNumber + "*"
                + "RGT" + this.database.getXmlTst("NUMREGATA")
                + "*" + this.note + "*"
                + groupDigits(this.boaTime + this.totalTime) + "*"
                + groupDigits(this.timeBalance) + "*"
                + this.ppCode + "*"
                + this.marks + "*"
                + this.ttCode + "*"
                + this.ttMarks + "*"
                + this.trace;
    }
}
