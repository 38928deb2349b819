/*
 * Does GPSservice work from a java.util.Timer thread, with the mode fixed at construction. Mode 0
 * broadcasts VRTL_SRVSMS with "process" and clears active so that the next matching SMS can
 * schedule again. Every other mode posts ActionRunnable mode 1 to the service handler with this
 * task as the target, so the stall check and the location request run on the handler's thread.
 */
package app.nav;

import android.content.Intent;

import com.lanrorix.inregata.GPSservice;

import java.util.TimerTask;

public final class ServiceTimerTask extends TimerTask {
    public final GPSservice service;
    public final int mode;

    public ServiceTimerTask(GPSservice gpsService, int mode) {
        super();
        this.mode = mode;
        service = gpsService;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public final void run() {
        GPSservice gpsService = service;
        switch (this.mode) {
            case 0:
                Intent intent = new Intent();
                intent.setAction("VRTL_SRVSMS");
                intent.putExtra("sms", "process");
                gpsService.sendBroadcast(intent);
                gpsService.active = false;
                return;
            default:
                gpsService.handler.post(new ActionRunnable(1, this));
                return;
        }
    }
}
