package app.nav;

import android.view.View;

/**
 * action 0 toggles showStartTime and records the time in timestamps[6]. Actions 1, 2 and any other
 * value choose nav modes 3, 0 and 1 on tabs 0, 1 and 2. The route check is cleared before
 * handleNavMode() runs.
 */
public final class ModeClickListener implements View.OnClickListener {
    public final int action;
    public final NavController panel;

    public ModeClickListener(NavController panel, int action) {
        this.action = action;
        this.panel = panel;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                NavController panel = this.panel;
                panel.showStartTime = !panel.showStartTime;
                long time = panel.timer.getTime();
                panel.timestamps[6] = time;
                panel.raceView.setBlinking(panel.showStartTime);
                break;
            case 1:
                panel = this.panel;
                panel.navMode = 3;
                panel.selectTab(0);
                panel.routeChecked = false;
                panel.handleNavMode();
                break;
            case 2:
                panel = this.panel;
                panel.navMode = 0;
                panel.routeChecked = false;
                panel.selectTab(1);
                panel.handleNavMode();
                break;
            default:
                panel = this.panel;
                panel.navMode = 1;
                panel.routeChecked = false;
                panel.selectTab(2);
                panel.handleNavMode();
                break;
        }
    }
}
