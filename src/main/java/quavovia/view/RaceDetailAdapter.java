/*
 * Shows one race_detail_row per RaceInfo, filling five Grider tables from the race and from values
 * fixed for the whole adapter: route name, track length and secretary. The retire and enroll
 * buttons are set up once per inflated view, get DialogActionListener instances with actions 0 and
 * 1, and are enabled from constructor flags. Only the penalty minutes and label can change after
 * construction. Both are read on each bind, so a new value shows the next time a row is drawn.
 */
package quavovia.view;

import app.model.RaceInfo;

import app.nav.FormatUtils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.lanrorix.inregata.Forker;
import com.lanrorix.inregata.R;
import com.lanrorix.inregata.Views.Grider;

import java.util.ArrayList;

import androidx.core.content.ContextCompat;

public final class RaceDetailAdapter extends ArrayAdapter<RaceInfo> {
	
	
	public final Forker			activity;
	public final ArrayList<RaceInfo>	races;
	public final boolean			retireEnabled;
	
	public final float				trackLength;
	
	public final boolean			enrollEnabled;
	public int							penaltyMinutes;
	public String						penaltyLabel = "PENALITÀ PREVISTE";
	
	public final String				secretary;
	
	
	public final String				routeName;
	
	
	public RaceDetailAdapter ( Forker activity , ArrayList<RaceInfo> races , String routeName ,
			boolean enrollEnabled , boolean retireEnabled , int penaltyMinutes , float trackLength ,
			String secretary ) {
		super(activity,R.layout.race_detail_row,races);
		
		this.activity = activity;
		this.races = races;
		this.routeName = routeName;
		this.enrollEnabled = enrollEnabled;
		this.retireEnabled = retireEnabled;
		this.penaltyMinutes = penaltyMinutes;
		this.trackLength = trackLength;
		this.secretary = secretary;
	}
	
	@Override
	public int getCount ( ) {
		
		return races.size();
	}
	
	@Override
	public RaceInfo getItem ( int position ) {
		
		return races.get(position);
	}
	
	@Override
	public long getItemId ( int position ) {
		
		return position;
	}
	
	@Override
	public View getView ( int i , View view , ViewGroup group ) {
		
		RaceInfo race = races.get(i);
		RaceDetailHolder holder;
		
		if ( view == null ) {
			
			holder = new RaceDetailHolder();
			
			LayoutInflater inflater = LayoutInflater.from(activity);
			view = inflater.inflate(R.layout.race_detail_row,group,false);
			holder.dateGrid = (Grider) view.findViewById(R.id.dateGrid);
			holder.timeGrid = (Grider) view.findViewById(R.id.timeGrid);
			holder.windGrid = (Grider) view.findViewById(R.id.windGrid);
			holder.secretaryGrid = (Grider) view.findViewById(R.id.secretaryGrid);
			holder.routeCodeGrid = (Grider) view.findViewById(R.id.routeCodeGrid);
			holder.retireButton = (Button) view.findViewById(R.id.quitButton);
			holder.enrollButton = (Button) view.findViewById(R.id.addButton);
			// Action 0 broadcasts the retire extra and action 1 the enroll extra. Each listener
			// keeps this adapter so it can reach the activity.
			holder.retireButton.setOnClickListener(new DialogActionListener(this,0));
			holder.enrollButton.setOnClickListener(new DialogActionListener(this,1));
			
			// The enabled state is set only at inflation, which is enough because both flags are
			// final. A disabled button also gets white text.
			holder.enrollButton.setEnabled(enrollEnabled);
			if ( !enrollEnabled ) {
				holder.enrollButton.setTextColor(ContextCompat.getColor(activity,R.color.white));
			}
			
			holder.retireButton.setEnabled(retireEnabled);
			if ( !retireEnabled ) {
				holder.retireButton.setTextColor(ContextCompat.getColor(activity,R.color.white));
			}
			
			view.setTag(holder);
			
		} else {
			
			holder = (RaceDetailHolder) view.getTag();
		}
		
		// Fields 0, 1 and 3 of the race fill the first three cells; field 2 is not shown.
		holder.dateGrid.setLabels(new String[]{
				
				race.getField(0),race.getField(1),race.getField(3),penaltyMinutes + " min"
				
			},new String[]{"DATA REGATA","TEMPO LIMITE","ORA START",penaltyLabel
			});
		
		// A five-character time gains a leading field, so "12:34" becomes "00:12:34". Values of
		// other lengths pass through unchanged.
		String chronoStart = race.startTime.length() == 5 ? "00:" + race.startTime : race.startTime;
		String chronoArrival = race.endTime.length() == 5 ? "00:" + race.endTime : race.endTime;
		
		holder.timeGrid.setLabels(new String[]{chronoStart,chronoArrival,"","",},new String[]{
				"CRONO START","CRONO ARRIVO","",""
			});
		
		// The cell labelled VEL MAX shows race.distance. The three race values go through
		// FormatUtils.formatFloat with 1 as the first argument, while trackLength is joined as it
		// is, so 12.5f gives "12.5 Nm".
		holder.windGrid.setLabels(new String[]{
				
				FormatUtils.formatFloat(1,race.speedKnots) + " Kts",FormatUtils.formatFloat(1,race.distance) + " Kts",FormatUtils.formatFloat(1,race.odometer) + " Nm",trackLength + " Nm"
				
			},new String[]{"VEL MEDIA","VEL MAX","ODOMETRO","TRACCIATO"
			});
		
		holder.secretaryGrid.setLabels(new String[]{secretary,"","",""},new String[]{"SEGRETERIA REGATA","","",""
			});
		
		holder.routeCodeGrid.setLabels(new String[]{routeName,"","",""},new String[]{"CODICE PERCORSO","","",""
			});
		
		return view;
	}
}
