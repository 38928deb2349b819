package app.nav;

import android.view.View;

import com.lanrorix.inregata.Forker;

/**
 * A long press starts SMS sync through the activity singleton.
 */
public final class SmsSyncLongClickListener implements View.OnLongClickListener {
    public SmsSyncLongClickListener() {
    }

    @Override
    public final boolean onLongClick(View v) {
        // Goes through the Forker singleton, so the listener needs no reference to the activity.
        Forker.getInstance().startSmsSync();
        // Returning true consumes the long press, so no ordinary click fires after it.
        return true;
    }
}
