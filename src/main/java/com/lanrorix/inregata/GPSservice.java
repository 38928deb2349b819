package com.lanrorix.inregata;

import app.nav.GpsLocationListener;
import app.nav.GpsServiceReceiver;
import app.nav.ServiceTimerTask;

import app.model.VrtlDatabase;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Timer;

import app.notify.NotifBuilder;

import app.util.ReceiverCompat;

/**
 * Foreground location service: reads tuning values from the database, posts an ongoing
 * notification, listens for pings, SMS and clock changes, and runs a repeating timer task.
 */
public class GPSservice extends Service
{
/**
 * Stays null until a fix arrives; broadcastState only attaches a location once this is set.
 */
public Location lastLocation=null;//posizione ricevuta più recente, salvata (di modo da poter essere inviata a richiesta)
public final Handler handler = new Handler(Looper.getMainLooper());
public LocationManager locationManager;
public int minTimeUpdateMs, forceCheckMs, deltaLocationMs, accuracyLimitMt, gpsFrequency, minDistance;
public long lastFixTime=0;
public GpsLocationListener locationListener;
public Intent broadcastIntent;
public boolean signalLost=false;
public VrtlDatabase dbHelper;
public String deviceId="";
public GpsServiceReceiver pingReceiver=null, smsReceiver=null;
public boolean active=false;
public Timer gpsTimer;
public GpsServiceReceiver timeReceiver=null;

public GPSservice()
{
}//end constructor GPSservice-------------------------------------------------------------------

@Override
public IBinder onBind(Intent intent)
{
    //serve per restituire un IBinder che le attività possano usare per parlare con questo servizio... qui non serve quindi return null.
return null;
}//end IBinder onBind------------------------------------------------------------------------------

/**
 * Broadcasts on the shared broadcastIntent; state 1 means signal lost and 2 means signal present,
 * and any other value sends only the location.
 */
public static void broadcastState(GPSservice parent, int newState)
{
// The bundle is built fresh each call and replaces the intent's earlier one; it holds the last
// position once there is one.
Bundle dataBundle=new Bundle();
if(parent.lastLocation!=null)//invio ultima posizione salvata
  {
  dataBundle.putParcelable("Location", parent.lastLocation);
  }
// The Signal strings are put into dataBundle after this putExtra, so they reach the broadcast
// only if the intent holds the same bundle instance.
parent.broadcastIntent.putExtra("Location", dataBundle);

switch(newState)//notifico eventuale stato di segnale gps
  {
  case 1: //segnale perso: avviso con Off se prima era presente
    // Edge-triggered: Signal=off goes out only on the first loss, and repeated losses stay silent
    // until a state 2 resets the flag.
    if(!parent.signalLost)
       {
       parent.signalLost=true;//ho perso il segnale: lo scrivo nel bundle di dati con Signal=off
       dataBundle.putString("Signal","off");
       }//end if !signalLost
  break;
  
  case 2: //segnale presente: se era perso avviso con On
    if(parent.signalLost)
      {
      parent.signalLost=false;
      dataBundle.putString("Signal","on");
      }//end if signalLost
  break;
  }//end switch(newState)
  
parent.sendBroadcast(parent.broadcastIntent); //invio location via broadcast
return;
}//end broadcastState---------------------------------------------------------------------------------

@Override
public void onDestroy()
{
super.onDestroy();
// Cancel the timer first so no ServiceTimerTask runs against a listener or receivers that are
// being torn down.
if(gpsTimer!=null) gpsTimer.cancel();
gpsTimer=null;

try
{
locationManager.removeUpdates(locationListener);
// A null token clears every pending runnable and message posted on the main-thread handler.
handler.removeCallbacksAndMessages(null);

try
{    
// Nested tries: if the ping receiver fails to unregister, the sms and time receivers are skipped
// too; a failing sms unregister still lets the time one run.
unregisterReceiver(pingReceiver);
try
{
unregisterReceiver(smsReceiver);
smsReceiver=null;
}catch(Exception smse){}

unregisterReceiver(timeReceiver);
timeReceiver=null;
}catch(Exception re){}//fine receivers

}catch(Exception e){}
return;
}//end onDestroy--------------------------------------------------------------------------------------

@Override
public int onStartCommand(Intent intent, int flags, int startId)
{
// Every start rereads the tuning values, but the timer keeps the period from its first creation
// because it is only built when gpsTimer is null.
dbHelper=VrtlDatabase.getInstance(this);
minTimeUpdateMs=dbHelper.getXmlNum("srv_min_time_update_ms");
forceCheckMs=dbHelper.getXmlNum("srv_time_force_check_ms");
deltaLocationMs=dbHelper.getXmlNum("srv_delta_location_ms");
accuracyLimitMt=dbHelper.getXmlNum("srv_accuracy_limit_mt");
gpsFrequency=dbHelper.getXmlNum("srv_gps_frequency");
minDistance=dbHelper.getXmlNum("srv_gps_mindistance");
deviceId=dbHelper.getXmlTst("dgtel");

//vedo di far apparire la notifica della foreground service
int SDK_INT = android.os.Build.VERSION.SDK_INT;
// From Android O a channel must exist before startForeground; the inner check repeats the outer
// one and is always true here.
if(SDK_INT>=android.os.Build.VERSION_CODES.O)
  {
  Bitmap mbitmap=BitmapFactory.decodeResource(GPSservice.this.getResources(), R.drawable.ic_iconavirtualight);
  NotificationManager mNotificationManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
  if(SDK_INT>=Build.VERSION_CODES.O)
    {
    NotificationChannel mNotificationChannel = new NotificationChannel("service", getString(R.string.notification_description_1), NotificationManager.IMPORTANCE_HIGH);
    mNotificationChannel.enableLights(true); 
    mNotificationChannel.setShowBadge(true);
    // A single-element pattern is only an initial delay, so it gives no buzz.
    mNotificationChannel.setVibrationPattern(new long[] {1000});
    mNotificationChannel.enableVibration(true);
    mNotificationChannel.setBypassDnd(true);
    mNotificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
    mNotificationManager.createNotificationChannel(mNotificationChannel);
    }//fine if >=O
   
  NotifBuilder mNotif=new NotifBuilder(this);
  Notification mNotification=mNotif.notification;
  mNotif.setFlag(Notification.FLAG_ONGOING_EVENT, true) ;
  mNotification.icon=R.drawable.ic_iconavirtualight;
  mNotif.setLargeIcon(mbitmap) ;
  mNotif.title=NotifBuilder.styled(getString(R.string.messaggio_inglese));
  mNotif.text=NotifBuilder.styled(getString(R.string.notification_description_1));            
  mNotif.channelId="service";
  mNotification.vibrate=new long[]{1000L};
  mNotif.priority=Notification.PRIORITY_HIGH;
  mNotif.setFlag(Notification.FLAG_ONGOING_EVENT, true);
  mNotif.setFlag(Notification.FLAG_AUTO_CANCEL, false) ;
  mNotif.number=1;

  // Notification id 2 on O and later and 1 below; startForeground needs a nonzero id.
  startForeground(2, mNotif.build()); 
  }//fine if(SDK_INT>=android.os.Build.VERSION_CODES.O)
else
  {
  Bitmap mbitmap=BitmapFactory.decodeResource(GPSservice.this.getResources(), R.drawable.ic_iconavirtualight);
  NotifBuilder mNotif=new NotifBuilder(this);
  Notification mNotification=mNotif.notification;
  mNotif.title=NotifBuilder.styled(getString(R.string.messaggio_inglese));
  mNotif.text=NotifBuilder.styled(getString(R.string.notification_description_1));  
  mNotification.tickerText=NotifBuilder.styled("In funzione...");
  mNotification.icon=R.drawable.ic_iconavirtualight;
  mNotif.setLargeIcon(mbitmap) ;
  mNotification.vibrate=new long[]{1000L};
  mNotif.priority=Notification.PRIORITY_HIGH;
  mNotif.setFlag(Notification.FLAG_ONGOING_EVENT, true) ;
  mNotif.number=1;
  mNotif.setFlag(Notification.FLAG_AUTO_CANCEL, false) ;
  startForeground(1, mNotif.build());
  }//fine if <O

lastFixTime=0;           
locationManager=(LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
// One listener serves every start command, so onDestroy removes the only one.
if(locationListener==null) locationListener=new GpsLocationListener(this);

broadcastIntent=new Intent("VIRTUA_GPS_DATA");
// The receivers are kept across restarts, so each is registered once.
if(pingReceiver==null)
{
//registro ricevitore per "pinging" del servizio da parte dell'activity di controllo
pingReceiver=new GpsServiceReceiver(this, 0);
ReceiverCompat.registerReceiver(this, pingReceiver, new IntentFilter("VRTL_CHECKSRV"));
}//end if pingReceiver==null

//aggiungo receiver per gli sms ricevuti
if(smsReceiver==null)
{
smsReceiver=new GpsServiceReceiver(this, 1);
registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
}

//receiver per il cambiamento dell'ora di sistema
if(timeReceiver==null)
  {
  timeReceiver=new GpsServiceReceiver(this, 2);
  registerReceiver(timeReceiver, new IntentFilter(Intent.ACTION_TIME_CHANGED));
  }

//inizializzo il timer loop
if(gpsTimer==null)
{
gpsTimer=new Timer();
// First run after 5 ms, then every minTimeUpdateMs; a zero or negative value read from the
// database makes schedule throw.
gpsTimer.schedule(new ServiceTimerTask(this, 1), 5, minTimeUpdateMs);
}//end if gpsTimer==null


// START_STICKY lets the system recreate the service after it is killed, calling again with a null
// intent.
return START_STICKY;//riavvia se killato
}//end onStartCommand---------------------------------------------------------------------------------

@Override
public void onTaskRemoved(Intent rootIntent)
{
super.onTaskRemoved(rootIntent);

////terminati i receivers sms e ora
try
{
// Each unregister has its own try, so a receiver that was never registered or is already gone does
// not block the other.
unregisterReceiver(smsReceiver);
smsReceiver=null;
}
catch(Exception smse){}

try
{
unregisterReceiver(timeReceiver);
timeReceiver=null;
}
catch(Exception re){}
////fine terminati receivers

//pianifico il riavvio del servizio dopo un secondo
Intent restartServiceIntent = new Intent(getApplicationContext(),this.getClass());
restartServiceIntent.setPackage(getPackageName());

int SDK_INT = android.os.Build.VERSION.SDK_INT;
PendingIntent restartServicePendingIntent;
if(SDK_INT>=android.os.Build.VERSION_CODES.S)
  {
  // From S a PendingIntent must declare mutability; FLAG_IMMUTABLE is combined with UPDATE_CURRENT
  // to reuse request code 1.
  restartServicePendingIntent=PendingIntent.getService(getApplicationContext(),1,restartServiceIntent,PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
  }
else
  {      
  restartServicePendingIntent=PendingIntent.getService(getApplicationContext(),1,restartServiceIntent,PendingIntent.FLAG_ONE_SHOT);
  }
        
AlarmManager alarmService = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);
// ELAPSED_REALTIME does not wake the device, so the restart may wait until it wakes; the delay is
// 1000 ms of uptime, not wall-clock time.
alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePendingIntent);
}//end onTaskRemoved-----------------------------------------------------------------------------------

}//end class GPSservice ------------------------------------------------------------------------------
