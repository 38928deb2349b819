package app.nav;

import android.location.Location;

public interface ForkerCallback {
    void refresh();

    void onLocationChanged(Location location);

    void reset();

    void onStateChanged(int state);
}
