/*
 * Runs the screen shown while a race is under way, and offers a static helper that starts
 * GPSservice. onCreate registers a GpsReceiver for the "VIRTUA_GPS_DATA" action, which is the
 * action GPSservice broadcasts its position and signal state on. It then reads the stored race
 * status, starts the logo spinner, fills the labels with resource strings and the stored
 * androidId, and reports the total route distance. Next it pings any running service with
 * "VRTL_CHECKSRV", starts two countdowns and opens the location settings if GPS is off. The
 * receiver registered here is removed in onDestroy.
 */
package com.lanrorix.inregata;

import androidx.core.content.ContextCompat;

import app.nav.FormatUtils;
import app.nav.RockerCountdown;
import app.nav.GpsReceiver;

import app.model.VrtlDatabase;
import app.model.RaceInfo;

import app.quavovia.BoatRoute;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import app.client.ClientContext;

import app.util.ReceiverCompat;

public class Rocker extends ClientContext
{
public VrtlDatabase database;
public String androidId;
public ObjectAnimator rotationAnimator;
public boolean started=false;
public GpsReceiver gpsReceiver=null;

/**
 * From Android O, a service started from the background must be started as a foreground service,
 * and it must then call startForeground soon after. GPSservice does this in onStartCommand, so
 * this path and that call must stay in step.
 */
public static void startGpsService(Rocker rocker)
{   
if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
  {
  ContextCompat.startForegroundService(rocker, new Intent(rocker, GPSservice.class) );
  }
else rocker.startService(new Intent(rocker, GPSservice.class));
}//end startGpsService---------------------------------------------

@Override
public void onCreate(Bundle savedInstanceState)
{
super.onCreate(savedInstanceState);
setContentView(R.layout.activity_rocker);

FormatUtils.setLightStatusBar(this.getWindow());
database=VrtlDatabase.getInstance(this);
started=false;
//ricevitore attaccato al broadcastintent del gps service in esecuzione
gpsReceiver=new GpsReceiver(0,this);
// The receiver is registered before the ping below is sent. Any "VIRTUA_GPS_DATA" broadcast that
// follows the ping therefore reaches a receiver that is already listening.
ReceiverCompat.registerReceiver(this, gpsReceiver, new IntentFilter("VIRTUA_GPS_DATA"));

//tipo di gara
   RaceInfo raceStatus=database.getStatus();
   androidId=raceStatus.androidId;   

//start animation logo gioco
ImageView spinner = (ImageView) findViewById(R.id.spinner);  rotationAnimator=FormatUtils.createSpinAnimator(spinner);  
   
//azzero butritiro se lo stato gara non è 1
if(raceStatus.status!=1)database.saveXmlKey("butritiro",0,0);
rotationAnimator.start();
//SCRITTE GENERALI DEL ROCKER SCREEN   
TextView client_name=(TextView)findViewById(R.id.client_name);
   client_name.setTextSize(24);
   client_name.setText(resString(R.string.pacchetto_vuoto));
   
   TextView gpsQuality=(TextView)findViewById(R.id.stato_gps);
   gpsQuality.setText(resString(R.string.messaggio_inglese));
   TextView gpsPosition=(TextView)findViewById(R.id.step_0_line_empty);
   gpsPosition.setText(resString(R.string.bloccato));
   TextView raceStateLabel=(TextView)findViewById(R.id.step_0_line_disclaimer);
   raceStateLabel.setText(resString(R.string.disclaimer));
   TextView androidIdLabel=(TextView)findViewById(R.id.android_id);
   androidIdLabel.setText(resString(R.string.android_id)+androidId);

   new BoatRoute(database).reportTotalDistance();
        
//ping al servizio GPS eventualmente in esecuzione
    Intent pingSrv=new Intent();
    pingSrv.setAction("VRTL_CHECKSRV");
    pingSrv.putExtra("ping",1);
    // GPSservice registers its ping receiver on this action, so only a service that is already
    // running gets it. If no service is running, the broadcast reaches no receiver in the code
    // shown.
    this.sendBroadcast(pingSrv);
	
new RockerCountdown(this,0).start();
new RockerCountdown(this,1).start();

//avviso utente se gps off
if(!((LocationManager)getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER))
  {
  // This only opens the system location settings; the activity stays created underneath and
  // carries on when the user returns.
  startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
  }
//fine avviso utente se gps off

}//fine oncreate-----------------------------------------------------------------------------------

@Override
public void onResume() 
{
super.onResume();
FormatUtils.log("resume rocker");
}//end OnResume-----------------------------------------------------------------------------------

@Override
public void onDestroy()
{
try
{
// unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, such
// as when onCreate failed before registration. The empty catch lets super.onDestroy still run.
unregisterReceiver(gpsReceiver);
}catch(Exception e){}
super.onDestroy();
}//fine on Destroy--------------------------------------------------------------------------------------

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) 
{
// Returning true for BACK consumes the key, so back never leaves this screen; all other keys reach
// the default handling.
return keyCode==KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event); //ignora back
}//end on key down----------------------------------------------------------------------------------------

public String resString(int id)
{
return ""+getString(id);
}//res to string----------------------------------------------------------------------------------------

@Override
public void onWindowFocusChanged(boolean hasFocus)
{
super.onWindowFocusChanged(hasFocus);

//riattivo la status bar quando torna il focus
if ( hasFocus )
  {
  FormatUtils.setLightStatusBar(getWindow());
  }
}//end onWindowFocusChanged---------------------------------------------------------------------------
}//end main Activity class
