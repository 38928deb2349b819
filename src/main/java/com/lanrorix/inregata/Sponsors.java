/*
 * Shows a swipeable pager of sponsor pages with a row of dot indicators and two navigation
 * buttons, then routes on to the right screen for the stored race state. At startup the first page
 * stays fixed and one of the later sponsors, picked at random, is moved to second place. The
 * layouts and the three color arrays are reordered with the same index, so entry i of each array
 * still belongs to page i. Page changes go through SponsorsPageListener and button taps through
 * SponsorsClickHandler, both built with this activity. updateDots repaints the indicators for a
 * page index, and openNextScreen reads "statoregata" to choose the next activity.
 */
package com.lanrorix.inregata;

import androidx.core.text.HtmlCompat;

import app.nav.FormatUtils;
import app.nav.SponsorsClickHandler;
import app.nav.SponsorsPageListener;
import app.nav.SponsorsPagerAdapter;

import app.model.VrtlDatabase;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lanrorix.inregata.Client.client_main;

import app.client.ClientContext;

import java.util.Random;

import androidx.core.content.ContextCompat;

/************************************************************************************************/
public class Sponsors extends ClientContext 
{
public ViewPager pager;
public final SponsorsPageListener pageListener=new SponsorsPageListener(this);
public int layouts[]= {R.layout.sponsors_0,R.layout.sponsors_1,R.layout.sponsors_2};
public int accentColors[], dotColors[], selectedDotColors[];
public LinearLayout dotsLayout;
public TextView captionView;
public Button leftButton, rightButton;

@Override
public void onCreate(Bundle savedInstanceState) 
{
super.onCreate(savedInstanceState);
setContentView(R.layout.activity_sponsors);

//STATUS BAR
FormatUtils.setLightStatusBar(this.getWindow());
//END STATUS BAR

 this.pager=(ViewPager)findViewById(R.id.pager);
        
 //load layout support
 dotsLayout=(LinearLayout)findViewById(R.id.layoutDots);
 leftButton=(Button)findViewById(R.id.btn_slide_left);
 rightButton=(Button)findViewById(R.id.btn_slide_right);
 captionView=(TextView)findViewById(R.id.slider_caption);
 
 selectedDotColors=this.getResources().getIntArray(R.array.slideSelectedDotColors);
 dotColors=this.getResources().getIntArray(R.array.slideDotColors);
 accentColors=this.getResources().getIntArray(R.array.slideAccentColors);
 
 //porto in seconda posizione uno degli sponsor successivi scelto a caso
 int startIndex=new Random().nextInt(2)+1;
 // All four arrays get the same index so page, dot and accent colors stay aligned. Each color
 // array must therefore hold at least as many entries as layouts.
 layouts=promoteElement(layouts,startIndex);   
 selectedDotColors=promoteElement(selectedDotColors,startIndex);
 dotColors=promoteElement(dotColors,startIndex);
 accentColors=promoteElement(accentColors,startIndex);
      
 //writes content to layout
 SponsorsPagerAdapter sponsorsListener=new SponsorsPagerAdapter(this,this);
 //assign listener
 this.pager.setAdapter(sponsorsListener);
 this.pager.addOnPageChangeListener(pageListener);
 // Paints the indicators for page 0, the page the pager shows first.
 updateDots(0);
            
 this.leftButton.setOnClickListener(new SponsorsClickHandler(this,0));
 this.rightButton.setOnClickListener(new SponsorsClickHandler(this,1));
}//end on create---------------------------------------------------------------------------------

/**
 * Rebuilds every dot on each call. All dots take the unselected color of the current page, then
 * the current dot is recolored with its selected color. currentIndex must be valid for layouts and
 * all three color arrays.
 */
public void updateDots(int currentIndex)
{
TextView dots[]=new TextView[layouts.length];
    
dotsLayout.removeAllViews();
for(int i=0;i<dots.length;i++)
   {
   dots[i]=new TextView(this);
   dots[i].setText(HtmlCompat.fromHtml("&#8226;", HtmlCompat.FROM_HTML_MODE_LEGACY));
   dots[i].setTextSize(35);
    
   dots[i].setTextColor(dotColors[currentIndex]);
    
   dotsLayout.addView(dots[i]);
   }
// This guards the indexing below, since with no layouts there is no dot or color to select.
if(dots.length>0)
  {
  dots[currentIndex].setTextColor(selectedDotColors[currentIndex]);
    
//setto testo e bottoni
  rightButton.setTextColor(accentColors[currentIndex]);  
  leftButton.setTextColor(ContextCompat.getColor(this, R.color.fasterBlackA80));  
  captionView.setTextColor(accentColors[currentIndex]);  
//fine set testo e bottoni
  }
}//end UPDATE DOTS--------------------------------------------------------------------------------

@Override
public void onDestroy()
{
super.onDestroy();
FormatUtils.log("destroy sponsor");
}//end onDestroy------------------------------------------------------------------------------------

@Override
public void onPause() 
{
super.onPause();
FormatUtils.log("pause sponsor");
}//end onPause------------------------------------------------------------------------------------

@Override
public void onResume() 
{
super.onResume();
FormatUtils.log("resume sponsor");
}//end onResume---------------------------------------------------------------------------------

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

/**
 * Chooses the next activity from the stored race state: 0 goes to client_main, 1 to 4 go to Rocker
 * and 5 goes to Forker. The database handle is closed as soon as the value has been read.
 */
public void openNextScreen()
{
Intent nextScreen=null;
//scelgo la schermata successiva in base allo stato della regata
VrtlDatabase db=VrtlDatabase.getInstance(this);
int i=db.getXmlNum("statoregata");
db.close();

switch(i)
   {
   case 0:
    nextScreen=new Intent(this,client_main.class);       
    break;
   
   case 1:
   case 2:
   case 3:
   case 4:
    nextScreen=new Intent(this, Rocker.class);
    break;
          
   case 5:
    nextScreen=new Intent(this,Forker.class);
    break;
    
   default:
//niente   
   }//end switch statoRegata
   
this.startActivity(nextScreen);
finish();
}//end RACE RETURN CHECKER----------------------------------------------------------------------

/**
 * Returns a new array of the same length. The first element stays in place, the promoted one moves
 * to index 1, and the rest follow in their order. Example {a,b,c} with index 2: res[0]=a,
 * res[1]=c, then the loop writes b into res[2], giving {a,c,b}. promotedIndex must be from 1 to
 * length-1, and the length must be at least 2.
 */
public static int[] promoteElement(final int[] inParam, final int promotedIndex)
{
int[] resArray=new int[inParam.length];
// currPos is the last filled slot, so each remaining element is written at currPos+1.
int currPos=1;
//il primo elemento resta al suo posto, quello promosso va in posizione 1
resArray[0]=inParam[0];
resArray[1]=inParam[promotedIndex];
//fill tail with remaining elements
for(int currElement=1;currElement<inParam.length;currElement++) 
{
if(currElement==promotedIndex)continue;
else 
  {
  resArray[currPos+1]=inParam[currElement];
  currPos++;
  }  
}//build array with promoted index 
return resArray;
}//end promoteElement----------------------------------------------------------------------------------------

}/*end Sponsors -------------------------------*/
