/*
 * Handles taps for a QuavoviaController by action code. Code 0 toggles showStartTime and passes
 * the new flag to raceView.setBlinking. Codes 1, 2 and 3 select tabs 0, 1 and 2, set step to 3, 0
 * and 1, clear mainSet and call handleLegTick. Any other code broadcasts a VRTL_DIALOG intent with
 * newiscri set to 1.
 */
package app.nav;

import android.content.Intent;
import android.view.View;

public final class QuavoviaClickListener implements View.OnClickListener {
    public final int action;
    public final QuavoviaController owner;

    public QuavoviaClickListener(QuavoviaController owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {

        switch (this.action) {
            case 0: {

                // Toggling showStartTime also records the time of the toggle in timestamps[1].
                owner.showStartTime = !owner.showStartTime;
                long store = owner.chrono.getTime();
                owner.timestamps[1] = store;

                owner.raceView.setBlinking(owner.showStartTime);

                return;
            }

            case 1: {

                owner.step = 3;
                owner.selectTab(0);
                // Case 1 selects the tab before clearing mainSet, cases 2 and 3 after;
                // handleLegTick always comes last.
                owner.mainSet = false;
                owner.handleLegTick();

                return;
            }

            case 2: {

                owner.step = 0;
                owner.mainSet = false;
                owner.selectTab(1);
                owner.handleLegTick();

                return;
            }

            case 3: {

                owner.step = 1;
                owner.mainSet = false;
                owner.selectTab(2);
                owner.handleLegTick();

                return;
            }

            default:
                Intent rotorIntent = new Intent();
                rotorIntent.setAction("VRTL_DIALOG");
                rotorIntent.putExtra("newiscri", 1);
                owner.forker.sendBroadcast(rotorIntent);

                return;
        }
    }

}
