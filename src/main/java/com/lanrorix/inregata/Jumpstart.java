package com.lanrorix.inregata;

import app.nav.FormatUtils;
import app.nav.JumpstartClickHandler;
import app.nav.EmptyAnimationListener;

import app.model.VrtlDatabase;
import app.model.RaceInfo;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.client.ClientContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import androidx.core.content.ContextCompat;

/*******************************************************************************************************/
public class Jumpstart extends ClientContext 
{
/**
 * Onboarding activity: shows startup, status, permission and date panels in turn, then hands off
 * to Sponsors.
 */
private static final int STEP_START=0;
public VrtlDatabase database;
public int nextStep;
public boolean hasStoredData=false;
public Button stepButtons[]=null;
public String androidId;

@Override
public void onCreate(Bundle savedInstanceState)
{
super.onCreate(savedInstanceState);
setContentView(R.layout.activity_jumpstart);

//STATUS BAR
FormatUtils.setLightStatusBar(this.getWindow());
//END STATUS BAR

int size[] = {R.layout.jumpstart_step_start,R.layout.jumpstart_step_1,  R.layout.jumpstart_step_2,R.layout.jumpstart_step_end};
RelativeLayout step_parent=findViewById(R.id.jumpstart_step_parent);
LayoutInflater inflater=LayoutInflater.from(this);
       
// All step layouts are inflated into one parent at once; showPanel then toggles their visibility
// rather than swapping views.
if(inflater!=null) 
for(int i=0;i<size.length;i++)
   inflater.inflate(size[i], step_parent ,true);
        
//mostro il pannello di avvio
showPanel(R.id.step_parent_start);
        
//creo immagine
View immagine=(ImageView)findViewById(R.id.virtual_logo);
Animation animaZoom=AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.zoom_image);
animaZoom.setAnimationListener(new EmptyAnimationListener());
immagine.startAnimation(animaZoom);
//immagine
TextView empty=(TextView)findViewById(R.id.step_0_line_empty);
Animation dissolveText=AnimationUtils.loadAnimation(this, R.anim.dissolve);
empty.setAnimation(dissolveText);
//corpo
Button scopri=(Button)findViewById(R.id.step_0_button_scopri);
Animation rollUpButton=AnimationUtils.loadAnimation(this, R.anim.roll_up_button);
scopri.setAnimation(rollUpButton);
//piede
TextView piede=(TextView)findViewById(R.id.step_0_line_disclaimer);
piede.setAnimation(AnimationUtils.loadAnimation(this, R.anim.dissolve));     

//indici per accelerare recuperi database
this.database=VrtlDatabase.getInstance(this);
// Every open/close pair is done inside a lock on the shared instance so other users of the
// singleton do not close it mid-use.
synchronized(database)
  {
  SQLiteDatabase sqlDb=database.openDatabase();
  try
  {
  // IF NOT EXISTS makes this safe to repeat on each launch; failures are ignored so startup goes
  // on without the index.
  sqlDb.execSQL("CREATE INDEX if not EXISTS keysindex on VrtlXmlData (keys)");
  }catch(Exception e){}
  database.releaseDatabase();
  }

synchronized(database)
  {
  SQLiteDatabase sqlDb=database.openDatabase();
  try
  {
  sqlDb.execSQL("CREATE INDEX if not EXISTS numboaidx on VrtlSms (numBoa)");
  }catch(Exception e){}
  try
  {
  sqlDb.execSQL("CREATE INDEX if not EXISTS smsnumsr on VrtlSms (numsr)");
  }catch(Exception e){}
  database.releaseDatabase();
  }

//riscrivo nel db le voci dell'xml di tipo 0 con i valori predefiniti delle risorse (tipo,chiave,valore,tipo voce)
synchronized(database)
  {
  SQLiteDatabase sqlDb=database.openDatabase();
  ContentValues values=new ContentValues();
  sqlDb.beginTransaction();
  // Each row is "type,key,value,kind"; a row with fewer than four comma-separated fields throws
  // here, and values containing commas are cut short.
  String[] rows=database.context.getResources().getStringArray(R.array.xml_defaults);
  for(String row:rows)
     {
     String[] fields=row.split(",");
     // Only kind-0 entries are reset to defaults on every launch; entries of other kinds keep
     // their stored values.
     if(fields[3].equalsIgnoreCase("0"))
       {
       // Delete then insert acts as an upsert keyed on keys, avoiding duplicate rows for the same
       // key.
       sqlDb.execSQL("DELETE FROM VrtlXmlData WHERE keys=?", new Object[]{fields[1]});
       values.put("keys", fields[1]);
       // An unrecognised type leaves tst, num and numr holding whatever the previous row set,
       // because values is reused.
       if(fields[0].equalsIgnoreCase("int"))
         {
         values.put("tst", "");
         values.put("num", fields[2]);
         values.put("numr", Integer.valueOf(0));
         }
       else if(fields[0].equalsIgnoreCase("float"))
         {
         values.put("tst", "");
         values.put("num", Integer.valueOf(0));
         values.put("numr", fields[2]);
         }
       else if(fields[0].equalsIgnoreCase("tst"))
         {
         values.put("tst", fields[2]);
         values.put("num", Integer.valueOf(0));
         values.put("numr", Integer.valueOf(0));
         }
       values.put("kind", Integer.valueOf(Integer.parseInt(fields[3])));
       sqlDb.insert("VrtlXmlData", null, values);
       }
     }
  // No try/finally: an exception in the loop skips endTransaction and leaves the transaction and
  // database open.
  sqlDb.setTransactionSuccessful();
  sqlDb.endTransaction();
  database.releaseDatabase();
  }

//STORE BUTTONS IN ARRAY
try
{
// Index meaning, set by setupButtons: 0 start, 1 continue after permissions, 2 repeat, 3 enable
// permissions, 4 and 5 the date-step choices.
stepButtons=new Button[6];//i 6 pulsanti dei passi

stepButtons[0]=(Button)findViewById(R.id.step_0_button_scopri);
stepButtons[1]=(Button)findViewById(R.id.step_2_button_continua);
stepButtons[2]=(Button)findViewById(R.id.step_1_button_repeat);
stepButtons[3]=(Button)findViewById(R.id.step_1_button_enable_permissions);
stepButtons[4]=(Button)findViewById(R.id.step_3_button_change_mobi);
stepButtons[5]=(Button)findViewById(R.id.step_3_button_change_auto);
}catch(Exception sex){}
//END STORE BUTTONS IN ARRAY

showStep(STEP_START); 

//verifico se lo stato gara salvato è già oltre lo zero
try
{
// Any failure reading the status counts as no stored data.
hasStoredData=database.getStatus().status>0;
}
catch(Exception e){hasStoredData=false;}

//salvo la dimensione dello schermo
if((getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_LARGE)
    database.saveXmlKey("screen_size",1,1);
else if((getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_NORMAL)
    database.saveXmlKey("screen_size",2,1);
else if((getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_SMALL )
    database.saveXmlKey("screen_size",3,1);
else database.saveXmlKey("screen_size",0,1);//altri
//salvo la densità dei pixel dello schermo
DisplayMetrics dm = new DisplayMetrics();
getWindowManager().getDefaultDisplay().getMetrics(dm);
int density = dm.densityDpi;
database.saveXmlKey("screen_density",density, 1);
//end
}//end CREATE-------------------------------------------------------------------------------------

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

@Override
public void onDestroy()
{
try
{
database.close();
}catch(Exception dbe){}
super.onDestroy();   
}//fine onDestroy---------------------------------------------------------------------------------        

@Override
public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults)    
{
super.onRequestPermissionsResult(requestCode, permissions, grantResults);

// 200 matches the request code used in checkAndRequestPermissions; once all are granted, checking
// again moves on to nextStep. A denial leaves the permission panel and its button for a new try.
if(requestCode==200 && grantResults.length>0 && java.util.Arrays.stream(grantResults).allMatch(r -> r==PackageManager.PERMISSION_GRANTED))
    {
    //risposta dell'utente: ricontrollo i permessi
    checkAndRequestPermissions();
    }//end if request id 200       
}//on request permission------------------------------------------------------------------------------

@Override
public void onResume() 
{
super.onResume();
FormatUtils.log("resume jumpstart");
}//end OnResume---------------------------------------------------------------------------------------

@Override
public boolean onKeyDown(int keyCode, KeyEvent event)
{
// Returning true for BACK swallows it, so back does not leave the onboarding; other keys go on.
return keyCode==KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event); //ignora back
}//ignora back---------------------------------------------------------------------------

/****************************************************************************************************/
//var
private static final int STEP_STATUS=1;
private static final int STEP_ASK_PERM=2;
private static final int STEP_SYS_DATE=3;   
private static final int STEP_CHECK_DATE=4;
private static final int STEP_FINISH=5;
//fine var

public void showStep(int selected_state)
{
switch(selected_state)
   {
   case STEP_START:
    this.showPanel(R.id.step_parent_start);//rendo visibile il pannello di avvio
                    
    TextView messaggio=(TextView)findViewById(R.id.step_0_line_disclaimer);
    messaggio.setText(R.string.disclaimer);
    this.setupButtons(STEP_START);
    break;

   case STEP_STATUS:
    this.showPanel(R.id.step_parent_show_status);
                     
    InputStream inputStream=null;
    String status="";
    byte[] buffer;
        
    try
    {
    inputStream=getResources().openRawResource(R.raw.testo_prepermesso);
    // available() is taken as the full raw-resource length, and a single read is assumed to fill
    // the buffer.
    buffer=new byte[inputStream.available()];//faccio un array della lunghezza del file
    inputStream.read(buffer);
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    byteArrayOutputStream.write(buffer); byteArrayOutputStream.close(); inputStream.close();
    // toString() decodes the bytes with the platform default charset.
    status=byteArrayOutputStream.toString();
        
    TextView testo_prepermesso=(TextView)findViewById(R.id.step_1_status_info);
    if(testo_prepermesso!=null)
          {
          testo_prepermesso.setText(status);
          testo_prepermesso.setMovementMethod(new ScrollingMovementMethod());
          }//end IF test not null
    }//end TRY clause startup info
    catch(IOException fe_in)
    {}
        
    //mostro i nuovi
    this.setupButtons(STEP_STATUS);
    break;
      
   case STEP_ASK_PERM://finestra di richiesta permessi   
    //se ho già permesso salto al controllo della data
    int permgrant=this.database.getXmlNum("permgrant");
    // A stored grant skips the permission panel on later launches.
    if(permgrant==1)
        showStep(STEP_CHECK_DATE);
    else
      {
      this.showPanel(R.id.step_parent_ask_permission);
      this.setupButtons(STEP_ASK_PERM);
      }
   break;

   case STEP_SYS_DATE:
    this.showPanel(R.id.step_parent_ask_permission);
    this.setupButtons(STEP_SYS_DATE);
   break;
       
   case STEP_CHECK_DATE:
    // Date step buttons are set up before the auto_time check, so they are in place if the date
    // panel is shown.
    this.setupButtons(STEP_SYS_DATE);
   
    // The date panel appears only when automatic time is on; otherwise onboarding finishes
    // directly.
    if(Settings.Global.getInt(this.getContentResolver(), "auto_time", 0)==1)
      {
      this.showPanel(R.id.step_parent_sys_date);//attivo pannello relativo
      this.stepButtons[4].setOnClickListener(new JumpstartClickHandler(this, 0));
      this.stepButtons[5].setOnClickListener(new JumpstartClickHandler(this, 1));
      }//end se auto
     else 
       {
       showStep(STEP_FINISH);
       }//salto il pannello e vado avanti
    
    break;
    
   case STEP_FINISH:
    // -1 hides all panels before handing over to the next activity.
    this.showPanel(-1);
    try
    {
    // The singleton is closed here and again in onDestroy; the second close is wrapped in try for
    // that reason.
    this.database.close();
    }catch(Exception se){}
    Intent sponsorspage=new Intent(this, Sponsors.class); 
    this.startActivity(sponsorspage);
    finish();
    break;         
   }//end switch on step; pannello 0 è splash
     
}//fine showStep------------------------------------------------------------------------------------

/**
 * Panels not in this list, such as ones inflated from other layouts, are never hidden.
 */
public void showPanel(int id_da_mostrare)
//nasconde tutti i pannelli e mostra solo quello richiesto (-1 nessuno)
{
int panels[] = {R.id.step_parent_sys_date, R.id.step_parent_start, R.id.step_parent_show_status, R.id.step_parent_ask_permission};
for(int i=0;i<panels.length;i++)
   {
   View viewPanel=findViewById(panels[i]); viewPanel.setVisibility(View.INVISIBLE);
   }
        
if(id_da_mostrare==-1)return;
    
View viewPanel=findViewById(id_da_mostrare); viewPanel.setVisibility(View.VISIBLE);  
        
}//end showStep indexed panel------------------------------------------------------------------------

public void setupButtons(int stepnum)
{
try
{
//nascondo tutto, poi faccio vedere solo ciò che serve
for(Button button:stepButtons)
   {
   if(button!=null)
       button.setVisibility(View.INVISIBLE);
   }

//interrompo subito se 0, lo status zero
if(stepnum==STEP_START)
   {
   //show 0
   Jumpstart.this.stepButtons[0].setVisibility(View.VISIBLE);
   Jumpstart.this.stepButtons[0].setOnClickListener(new JumpstartClickHandler(this, 2));
   return;
   }

if(stepnum==STEP_STATUS) 
   {
   Jumpstart.this.stepButtons[2].setVisibility(View.VISIBLE);
   Jumpstart.this.stepButtons[2].setOnClickListener(new JumpstartClickHandler(this, 3));
   Jumpstart.this.stepButtons[3].setVisibility(View.VISIBLE);
   Jumpstart.this.stepButtons[3].setOnClickListener(new JumpstartClickHandler(this, 4));
   return;
  }//end if stato (status 1)over 0

if(stepnum==STEP_ASK_PERM)
    {
    // The permission callback calls showStep(nextStep) once permissions are granted, so it must be
    // set before any request is made.
    this.nextStep=STEP_CHECK_DATE;
    Jumpstart.this.stepButtons[1].setVisibility(View.VISIBLE);//show ok permission
    Jumpstart.this.stepButtons[1].setOnClickListener(new JumpstartClickHandler(this, 5));
    return;//ok fine
    }

if(stepnum==STEP_SYS_DATE) 
  {
  Jumpstart.this.stepButtons[4].setVisibility(View.VISIBLE);
                    
  //ora automatica di sistema
  boolean autoTime=Settings.Global.getInt(this.getContentResolver(), "auto_time", 0)==1;
  if(autoTime)
    Jumpstart.this.stepButtons[5].setVisibility(View.VISIBLE);
  return;
  }//end if stato 3
}
catch(Exception sex){}
        
}//end setupButtons----------------------------------------------------------------------------------

public void checkAndRequestPermissions()
{  
boolean needsPerms=false;

//GESTIONE ANDROID PERMISSION - controllo intanto che permessi ho, mi mancano?
int SDK_INT=android.os.Build.VERSION.SDK_INT;
if(SDK_INT>=android.os.Build.VERSION_CODES.TIRAMISU)
  {
  // needsPerms is true when any permission is missing; the grant is recorded only when none is.
  needsPerms=(ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) || 
    (ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) ||
    (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) ||        
    (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) ||
    (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) ||
    (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED);
  
   String[] KITKAT_PERMISSIONS={Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS};
     
  if(needsPerms)this.requestPermissions(KITKAT_PERMISSIONS,200);
        
  }//fine if siamo superiori alla TIRAMISU    
else //sotto TIRAMISU
  {
  needsPerms=(ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) || 
    (ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) ||
    (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) ||        
    (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) ||
    (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED);
      
   String[] KITKAT_PERMISSIONS={Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
     
  if(needsPerms)this.requestPermissions(KITKAT_PERMISSIONS,200);
  }//end else below TIRAMISU (2)

//END manage android permissions
if(!needsPerms)
  {
//memorizzo che ho già permesso
  database.saveXmlKey("permgrant",1,0);
    
  // On success the device id is stored in the race status: a new record is inserted when none
  // exists, otherwise the existing one is updated.
  androidId=Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);

  //inserisco lo stato gara se assente, altrimenti aggiorno l'androidId
  if(database.countStatus()==0)
      {
      database.insertStatus(new RaceInfo(androidId));
      }
  else //if status exists updates androidID
      {
      RaceInfo racestatus=database.getStatus();
      racestatus.androidId=androidId;
      database.updateStatus(racestatus);            
      }//end ELSE
  
  // nextStep is 0 (STEP_START) unless setupButtons ran for the permission step first.
  showStep(this.nextStep);
  }//end IF NEED PERMS        
}//fine check&request permissions----------------------------------------------------------------------

}//end Jumpstart class
