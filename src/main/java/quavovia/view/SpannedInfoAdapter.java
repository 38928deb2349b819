/*
 * Renders each BoatPosition as a position_row: an icon chosen by type, plus multi-line text with
 * the boat name, coordinates and speeds taken from the pipe-separated trackCsv. Every occurrence
 * of each label word in that text is then painted in the alert colour through a
 * ForegroundColorSpan, and the spanned string is set on the row.
 */
package quavovia.view;

import app.model.BoatPosition;

import app.nav.FormatUtils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrorix.inregata.Forker;
import com.lanrorix.inregata.R;

import java.util.ArrayList;

import androidx.core.content.ContextCompat;

public final class SpannedInfoAdapter extends ArrayAdapter<BoatPosition> {
	
	
	/**
	 * Index 0 is the nav icon, 1 the start flag and 2 the buoy icon.
	 */
	public final int[]					iconImages;
	public final Forker				activity;
	public final ArrayList<BoatPosition>	items;
	public final int					highlightColor;
	
	
	public SpannedInfoAdapter ( Forker activity , ArrayList<BoatPosition> items ) {
		super(activity,R.layout.position_row,items);
		
		this.activity = activity;
		this.items = items;
		
		this.highlightColor = ContextCompat.getColor(activity,R.color.alert_text);
		this.iconImages = new int[]{R.drawable.icon_nav,R.drawable.flag_start,R.drawable.icon_boa
		};
	}
	
	@Override
	public int getCount ( ) {
		
		return items.size();
	}
	
	@Override
	public BoatPosition getItem ( int position ) {
		
		return items.get(position);
	}
	
	@Override
	public long getItemId ( int position ) {
		
		return position;
	}
	
	@Override
	public View getView ( int position , View convertView , ViewGroup parent ) {
		
		BoatPosition item = items.get(position);
		
		IconRowHolder holder;
		
		if ( convertView == null ) {
			
			holder = new IconRowHolder();
			
			LayoutInflater inflater = LayoutInflater.from(activity);
			convertView = inflater.inflate(R.layout.position_row,parent,false);
			
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			
			convertView.setTag(holder);
			
		} else {
			
			holder = (IconRowHolder) convertView.getTag();
		}
		
		switch ( item.type ) {
			
			case "boa":
				holder.icon.setImageResource(iconImages[2]);
				break;
			case "nav":
				holder.icon.setImageResource(iconImages[0]);
				break;
			case "start":
				holder.icon.setImageResource(iconImages[1]);
				break;
		}
		
		String str = item.boatName + "\n" + "Latitudine " + item.lat + "\n" + "Longitudine " +
				item.lon;
		
		// Indices up to 9 are read below, so this array must have at least ten entries.
		String[] data = FormatUtils.splitPadded(11,item.trackCsv,"\\|","0.0");
		
		// The odometer line and the average/max line appear only for these three types. The speed
		// and course line below is added for every type.
		switch ( item.type ) {
			
			case "start":
			case "nav":
			case "boa":
				
				str += "\n" + "Odometro" + " " + data[9] + " Nm";
				str += "\n" + "Media" + " " + data[8] + " " + "-" + " " + "Max" + " " + data[3] + " Kts";
				
				break;
		}
		
		str += "\n" + "Vel" + " " + data[0] + " kts" + " - " + "Cog" + " " + item.cog;
		
		SpannableString spannableString = new SpannableString(str);
		
		String[] tags = new String[]{
				"Latitudine","Longitudine","Odometro","Media","Max","Vel","Cog"
			};
		
		int[] colors = new int[]{
				highlightColor,highlightColor,highlightColor,highlightColor,highlightColor,
				highlightColor,highlightColor
			};
		// For each tag, the search resumes after the previous match, so every occurrence is
		// coloured, including any inside the boat name. A name such as "Velox" gets its "Vel"
		// coloured too.
		for ( int j = 0 ; j < tags.length ; j++ ) {
			
			int i = 0;
			while ( (i = str.indexOf(tags[j],i)) >= 0 ) {
				
				spannableString.setSpan(new ForegroundColorSpan(colors[j]),i,i + tags[j].length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				i += tags[j].length();
			}
		}
		
		holder.text.setText(spannableString);
		
		return convertView;
	}
}
