/*
 * Handles list item taps by stepping a screen's display mode and redrawing it; the tapped position
 * and id are not used. Kind 0 drives a NavigationScreen and any other kind drives a RaceScreen.
 */
package app.nav;

import android.view.View;
import android.widget.AdapterView;

public final class ItemClickHandler implements AdapterView.OnItemClickListener {
    public final int kind;
    public final Object target;

    public ItemClickHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (kind) {
            case 0:
                NavigationScreen screen = (NavigationScreen) target;
                if (!screen.hasStoredBoat) {
                    // Adding 3 and wrapping anything above 3 to 0 maps 0 to 3 and maps 1, 2 or 3
                    // to 0, so taps from 0 give 3, then 0. Taps do nothing while hasStoredBoat is
                    // true.
                    screen.tab += 3;
                    if (screen.tab > 3) {
                        screen.tab = 0;
                    }
                    screen.mode = 0;
                    screen.updateDashboard();
                    return;
                }
                return;
            default:
                RaceScreen raceScreen = (RaceScreen) target;
                raceScreen.displayMode += 3;
                if (raceScreen.displayMode > 3) {
                    raceScreen.displayMode = 0;
                }
                raceScreen.state = 0;
                raceScreen.updateSpeedRow();
                return;
        }
    }
}
