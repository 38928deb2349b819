/*
 * Handles broadcasts for a Forker, with the mode fixed at construction selecting which kind;
 * results go into Forker fields and status icons. Mode 0 reads battery level and plug state, mode
 * 1 records the GPS service's answer to a ping, and mode 2 unpacks a location and a GPS signal
 * state. Mode 3 maps dialog flags onto warning handling, and every other mode starts SMS sync on
 * request. Modes 0 and 2 do not check the intent action, so each instance must be registered only
 * for the broadcasts its mode expects.
 */
package app.nav;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.lanrorix.inregata.Forker;
import com.lanrorix.inregata.R;

import app.prefs.PrefsHolder;

public final class ForkerEventReceiver extends BroadcastReceiver {
    public final Forker forker;
    public final int mode;

    public ForkerEventReceiver(Forker forker, int mode) {
        super();
        this.mode = mode;
        this.forker = forker;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Forker forker = this.forker;
        switch (mode) {
            case 0:
                if (intent != null) {
                    // A missing extra gives -1, and a level of -1 passes the check against 20, so
                    // it counts as low battery.
                    int level = intent.getIntExtra("level", -1);
                    int plugged = intent.getIntExtra("plugged", -1);
                    boolean lowBattery = level <= 20;
                    // Plug types 1 and 2 are AC and USB in BatteryManager; any other value,
                    // wireless included, leaves charging false.
                    forker.charging = plugged == 1 || plugged == 2;
                    forker.batteryLevel = level;
                    // charging and batteryLevel are already set at this point, so an exception
                    // from the view lookup or the animation loses only the icon update.
                    try {
                        ImageView indicator = (ImageView) forker.findViewById(R.id.sos);
                        if (indicator != null) {
                            // The visibility check means the icon is changed only on a transition,
                            // so repeated low-battery broadcasts do not restart the blink
                            // animation.
                            boolean visible = indicator.getVisibility() == View.VISIBLE;
                            // lastStatus ends up 1 when the level is above 20 and 0 at or below
                            // it.
                            int status = 1;
                            if (!lowBattery) {
                                if (visible) {
                                    indicator.setAnimation(null);
                                    indicator.setVisibility(View.INVISIBLE);
                                }
                            } else {
                                if (!visible) {
                                    indicator.setVisibility(View.VISIBLE);
                                    indicator.setAnimation(AnimationUtils.loadAnimation(forker, R.anim.blinker));
                                }
                                status = 0;
                            }
                            if (forker.lastStatus != status) {
                                forker.lastStatus = status;
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
                break;
            case 1:
                // Only VRTL_CHECKSRVAN with ping 1, the reply GpsServiceReceiver mode 0 sends,
                // sets warningShown; GpsStartTimer then skips starting the GPS service.
                if (intent != null && intent.getAction() != null
                        && intent.getAction().equalsIgnoreCase("VRTL_CHECKSRVAN") && intent.getIntExtra("ping", 0) == 1) {
                    forker.warningShown = true;
                }
                break;
            case 2: {
                // The location sits in a Bundle extra named "Location", which itself holds a
                // Parcelable under the same key.
                Bundle bundleExtra = (Bundle) intent.getParcelableExtra("Location");
                if (bundleExtra != null) {
                    Location location = (Location) bundleExtra.getParcelable("Location");
                    if (location != null) {
                        // lastLocation is stored before the listener is called; ForkerTicker mode
                        // 0 reads it to take its speed samples.
                        forker.lastLocation = location;
                        ForkerCallback forkerCallback = forker.listener;
                        if (forkerCallback != null) {
                            forkerCallback.onLocation(location);
                        }
                    }
                    // The signal string is handled even when the bundle held no location; "off" in
                    // any case sets status 0 and blinks the gps icon, and any other value sets
                    // status 1 and hides it.
                    String string = bundleExtra.getString("Signal");
                    if (string != null) {
                        boolean equalsIgnoreCase = string.equalsIgnoreCase("off");
                        try {
                            ImageView indicator = (ImageView) forker.findViewById(R.id.gps);
                            if (indicator != null) {
                                boolean visible = indicator.getVisibility() == View.VISIBLE;
                                int status = 0;
                                if (!equalsIgnoreCase) {
                                    if (visible) {
                                        indicator.setAnimation(null);
                                        indicator.setVisibility(View.INVISIBLE);
                                    }
                                    status = 1;
                                } else if (!visible) {
                                    indicator.setVisibility(View.VISIBLE);
                                    indicator.setAnimation(AnimationUtils.loadAnimation(forker, R.anim.blinker));
                                }
                                // The message is written only when the status changes, so a run of
                                // identical broadcasts writes one "G" (signal on) or one "g"
                                // (off).
                                if (forker.gpsSignalStatus != status) {
                                    forker.gpsSignalStatus = status;
                                    new PrefsHolder(forker.db, 5).writeMessage("", status == 1 ? "G" : "g");
                                }
                            }
                        } catch (Exception ignored) {

                        }
                    }
                }
                break;
            }
            case 3:
                if (intent != null) {
                    if (intent.getAction() != null) {
                        // The flags are tested in a fixed order, and only the first one equal to 1
                        // has any effect, even if several are set.
                        if (intent.getAction().equalsIgnoreCase("VRTL_DIALOG")) {
                            // warntime, sent by GpsServiceReceiver's default mode, acts only while
                            // warningCount is below 1; for example, -2 is reset to 0 before
                            // handleWarning(3) runs.
                            if (intent.getIntExtra("warntime", 0) == 1 && forker.warningCount < 1) {
                                forker.warningCount = 0;
                                forker.handleWarning(3);
                            } else if (intent.getIntExtra("ritiro", 0) == 1) {
                                forker.warningCount = 0;
                                forker.handleWarning(2);
                            } else if (intent.getIntExtra("aniscri", 0) == 1) {
                                forker.warningCount = 0;
                                forker.handleWarning(1);
                            } else if (intent.getIntExtra("newiscri", 0) == 1) {
                                forker.warningCount = 0;
                                forker.handleWarning(0);
                            } else if (intent.getIntExtra("squalifok", 0) == 1) {
                                // The flags ending in "ok" repeat handleWarning only when
                                // warningCount is positive, while the ones ending in "ko" just
                                // reset the count to 0.
                                if (forker.warningCount > 0) {
                                    forker.handleWarning(3);
                                }
                            } else if (intent.getIntExtra("squalifko", 0) == 1) {
                                if (forker.warningCount > 0) {
                                    forker.handleWarning(3);
                                }
                            } else if (intent.getIntExtra("ritirook", 0) == 1) {
                                if (forker.warningCount > 0) {
                                    forker.handleWarning(2);
                                }
                            } else if (intent.getIntExtra("ritiroko", 0) == 1) {
                                forker.warningCount = 0;
                            } else if (intent.getIntExtra("aniscriok", 0) == 1) {
                                if (forker.warningCount > 0) {
                                    forker.handleWarning(1);
                                }
                            } else if (intent.getIntExtra("aniscriko", 0) == 1) {
                                forker.warningCount = 0;
                            } else if (intent.getIntExtra("newiscriok", 0) == 1) {
                                if (forker.warningCount > 0) {
                                    forker.handleWarning(0);
                                }
                            } else if (intent.getIntExtra("newiscriko", 0) == 1) {
                                forker.warningCount = 0;
                            }
                        }
                    }
                }
                break;
            default:
                if (intent != null) {
                    if (intent.getAction() != null) {
                        // ServiceTimerTask mode 0 sends exactly this action with sms "process",
                        // which is matched case-insensitively.
                        if (intent.getAction().equalsIgnoreCase("VRTL_SRVSMS")) {
                            String sms = intent.getStringExtra("sms");
                            if (sms != null && sms.equalsIgnoreCase("process")) {
                                forker.startSmsSync();
                            }
                        }
                    }
                }
                break;
        }
    }

}
