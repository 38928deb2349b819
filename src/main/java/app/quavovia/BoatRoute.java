package app.quavovia;

import app.model.Boa;
import app.model.VrtlDatabase;
import app.nav.FormatUtils;

import android.location.Location;

import java.util.ArrayList;

public final class BoatRoute {
    public final VrtlDatabase database;

    public BoatRoute(VrtlDatabase database) {
        this.database = database;
    }

    /**
     * Gives each kind-1 entry the number of the next kind-1 entry and every other entry -1; the
     * last kind-1 entry repeats the one before it, and a lone kind-1 entry gets 0.
     */
    public static ArrayList<Boa> assignBoaGroups(ArrayList<Boa> boatPos) {
        ArrayList<Boa> result = new ArrayList<>();
        int[] groupStarts = new int[boatPos.size()];
        int groupCount = -1;
        boolean first = true;
        for (int i = 0; i < boatPos.size(); i++) {
            Boa boa = boatPos.get(i);
            if (boa.active == 1) {
                // The first kind-1 entry opens no slot, so slots hold the numbers of the second
                // and later kind-1 entries.
                if (!first) {
                    groupCount++;
                    groupStarts[groupCount] = boa.number;
                }
                first = false;
            }
        }
        // Pads the last slot so the final kind-1 entry in the second pass still has a value.
        if (groupCount >= 0) {
            groupStarts[groupCount + 1] = groupStarts[groupCount];
        }
        int groupIndex = -1;
        for (int i = 0; i < boatPos.size(); i++) {
            Boa boa = boatPos.get(i);
            if (boa.active == 1) {
                groupIndex++;
                boa.nextNumber = groupStarts[groupIndex];
            } else {
                boa.nextNumber = -1;
            }
            result.add(boa);
        }
        return result;
    }

    /**
     * Sums straight-line distances between consecutive kind-1 entries in list order and stores the
     * total in nautical miles with two decimals.
     */
    public void reportTotalDistance() {
        String[] noFilter = new String[0];
        ArrayList<Boa> positions = this.database.getBoas(noFilter);
        // An empty list stores nothing; a list with no kind-1 entry stores 0.
        if (positions.isEmpty()) {
            return;
        }
        ArrayList<Boa> boats = new ArrayList<>();
        for (int i = 0; i < positions.size(); i++) {
            if (positions.get(i).active == 1) {
                boats.add(positions.get(i));
            }
        }
        int size = boats.size();
        Location lastLocation = new Location("boastart");
        if (size > 0) {
            lastLocation.setLatitude(Boa.parseCoordinate(boats.get(0).latitude));
            lastLocation.setLongitude(Boa.parseCoordinate(boats.get(0).longitude));
        }
        float totalDistance = 0.0f;
        for (int i = 1; i < size; i++) {
            Location nextLocation = new Location("boa");
            nextLocation.setLatitude(Boa.parseCoordinate(boats.get(i).latitude));
            nextLocation.setLongitude(Boa.parseCoordinate(boats.get(i).longitude));
            totalDistance += lastLocation.distanceTo(nextLocation);
            lastLocation = nextLocation;
        }
        // Metres to nautical miles
        this.database.saveXmlData("regatalun", FormatUtils.formatFloat(2, totalDistance / 1852.0f), 1);
    }

    /**
     * Renumbers entries from 0 in "num" order and keeps the old number in nextNumber; "Boa
     * disimpegno" entries are kept only when kind is 1.
     */
    public ArrayList<Boa> renumberEntries() {
        ArrayList<Boa> result = new ArrayList<>();
        String[] order = {"num ASC"};
        ArrayList<Boa> boatPos = this.database.getBoaUis(order);
        int count = -1;
        for (int i = 0; i < boatPos.size(); i++) {
            Boa current = boatPos.get(i);
            if (!current.name.equalsIgnoreCase("Boa disimpegno")) {
                count++;
                current.nextNumber = current.number;
                current.number = count;
                result.add(current);
            } else if (current.active == 1) {
                count++;
                current.nextNumber = current.number;
                current.number = count;
                result.add(current);
            }
        }
        return result;
    }
}
