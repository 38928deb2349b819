/*
 * Handles broadcasts for GPSservice, with the mode fixed at construction selecting the job. Mode 0
 * answers VRTL_CHECKSRV pings with VRTL_CHECKSRVAN, which ForkerEventReceiver mode 1 turns into
 * warningShown. Mode 1 keeps only SMS whose shortened sender appears in deviceId, stores each as a
 * ScoreEntry and schedules one delayed VRTL_SRVSMS broadcast per burst. Every other mode writes a
 * marker file, broadcasts a warntime dialog request and replaces the repeating GPS watchdog timer.
 */
package app.nav;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.lanrorix.inregata.GPSservice;

import app.prefs.PrefsHolder;
import app.model.ScoreEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Timer;

public final class GpsServiceReceiver extends BroadcastReceiver {
    public final GPSservice service;
    public final int mode;

    public GpsServiceReceiver(GPSservice gpsService, int mode) {
        super();
        this.mode = mode;
        service = gpsService;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        GPSservice gpsService = service;
        switch (mode) {
            case 0:
                if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase("VRTL_CHECKSRV")) {
                    if (intent.getIntExtra("ping", 0) == 1) {
                        Intent pingAnswer = new Intent();
                        pingAnswer.setAction("VRTL_CHECKSRVAN");
                        pingAnswer.putExtra("ping", 1);
                        gpsService.sendBroadcast(pingAnswer);
                        return;
                    }
                    return;
                }
                return;
            case 1:
                if (intent != null && intent.getAction() != null && intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                    // A single intent can carry several messages, and each one is matched and
                    // stored separately.
                    for (SmsMessage smsMessage : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
                        String displayOriginatingAddress = smsMessage.getDisplayOriginatingAddress();
                        // Drop the international prefix
                        if (displayOriginatingAddress.length() > 3) {
                            // Addresses of three characters or fewer are kept whole; "+441234"
                            // becomes "1234" before the containment check.
                            displayOriginatingAddress = displayOriginatingAddress.substring(3);
                        }
                        if (gpsService.deviceId.contains(displayOriginatingAddress)) {
                            String messageBody = smsMessage.getMessageBody();
                            try {
                                // The body is split on "|": bodies with "O:" take points from
                                // field 17 and leave position 0, bodies with "B:" take position
                                // from field 7 and points from field 11, and all others get 1000
                                // for both. Too few fields or a non-number throws, so no entry is
                                // stored, but the timer below still runs.
                                String[] split = messageBody.split("\\|");
                                int points;
                                int position;
                                if (messageBody.contains("O:")) {
                                    points = Integer.parseInt(split[17]);
                                    position = 0;
                                } else if (messageBody.contains("B:")) {
                                    position = Integer.parseInt(split[7]);
                                    points = Integer.parseInt(split[11]);
                                } else {
                                    points = 1000;
                                    position = 1000;
                                }
                                PrefsHolder prefsHolder = gpsService.dbHelper.xmlCache;
                                // The stored text joins the shortened sender and the full body
                                // with "!!".
                                String message = displayOriginatingAddress + "!!" + messageBody;
                                ScoreEntry entry = new ScoreEntry();
                                entry.boatNumber = position;
                                entry.readFlag = 0;
                                entry.text = message;
                                entry.serial = points;
                                prefsHolder.addEntry(entry);
                            } catch (Exception ignored) {

                            }
                            // active holds back further scheduling: the first matching message
                            // sets it and schedules ServiceTimerTask mode 0 for 5 s later, which
                            // broadcasts VRTL_SRVSMS and clears it. Messages arriving in that
                            // window are stored without a new schedule.
                            if (!gpsService.active) {
                                gpsService.active = true;
                                new Timer().schedule(new ServiceTimerTask(gpsService, 0), 5000L);
                            }
                        } else {
                            // abortBroadcast only has an effect on ordered broadcasts, where it
                            // stops lower-priority receivers from getting the message.
                            abortBroadcast();
                        }
                    }
                    return;
                }
                return;
            default:
                try {
                    // The file "warntempo" in the cache directory is overwritten with "1"; if
                    // writing fails, the dialog broadcast and timer setup still happen.
                    File file = new File(gpsService.getCacheDir().toString(), "warntempo");
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                    outputStreamWriter.write("1");
                    outputStreamWriter.close();
                } catch (Exception ignored) {

                }
                Intent warnIntent = new Intent();
                warnIntent.setAction("VRTL_DIALOG");
                warnIntent.putExtra("warntime", 1);
                gpsService.sendBroadcast(warnIntent);
                // Cancelling the previous timer first leaves only one watchdog running; the new
                // one fires after 5 ms and then every minTimeUpdateMs.
                if (gpsService.gpsTimer != null) gpsService.gpsTimer.cancel();
                Timer timer = new Timer();
                gpsService.gpsTimer = timer;
                timer.schedule(new ServiceTimerTask(gpsService, 1), 5L, gpsService.minTimeUpdateMs);
                return;
        }
    }

}
