/*
 * Callbacks that Forker's listener receives; ForkerEventReceiver calls onLocation with each new
 * fix.
 */
package app.nav;

import android.location.Location;

public interface ForkerCallback {
    void onRefresh();

    void onLocation(Location location);

    void onClear();

    void onSignal(int state);
}
