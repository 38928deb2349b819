/*
 * On long click, sets the controller's send status to 0 and builds a report, swallowing any
 * exception; returning false leaves the event unconsumed.
 */
package app.nav;

import android.view.View;

public final class ReportLongClickListener implements View.OnLongClickListener {
    public final QuavoviaController owner;

    public ReportLongClickListener(QuavoviaController owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onLongClick(View view) {
        try {

            owner.setSendStatus(0);
            owner.buildReport();

        } catch (Exception ignored) {
        }
        return false;
    }
}
