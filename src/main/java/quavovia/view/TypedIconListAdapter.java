/*
 * Lists TimelineEntry items as timeline_row views with an icon and a two-part label. An entry's
 * kind is looked up in a fixed letter string, and that index picks both the label from
 * notification_labels and the icon from notification_icons, which are loaded once in the
 * constructor.
 */
package quavovia.view;

import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.TimelineEntry;

import com.lanrorix.inregata.Forker;
import com.lanrorix.inregata.R;

import java.util.ArrayList;

public final class TypedIconListAdapter extends ArrayAdapter<TimelineEntry> {
	
	
	public final Forker					activity;
	public final String[]				typeNames;
	public final ArrayList<TimelineEntry>	items;
	public final TypedArray			typeIcons;
	
	
	public TypedIconListAdapter ( Forker activity , ArrayList<TimelineEntry> items ) {
		super(activity,R.layout.timeline_row,items);
		
		this.activity = activity;
		this.items = items;
		
		this.typeNames = activity.getResources().getStringArray(R.array.notification_labels);
		this.typeIcons = activity.getResources().obtainTypedArray(R.array.notification_icons);
	}
	
	@Override
	public int getCount ( ) {
		
		return items.size();
	}
	
	@Override
	public TimelineEntry getItem ( int position ) {
		
		return items.get(position);
	}
	
	@Override
	public long getItemId ( int position ) {
		
		return position;
	}
	
	@Override
	public View getView ( int position , View convertView , ViewGroup parent ) {
		
		TimelineEntry item = items.get(position);
		
		ImageTextHolder holder;
		
		if ( convertView == null ) {
			
			holder = new ImageTextHolder();
			
			LayoutInflater inflater = LayoutInflater.from(activity);
			convertView = inflater.inflate(R.layout.timeline_row,parent,false);
			
			holder.icon = (ImageView) convertView.findViewById(R.id.timelineIcon);
			holder.text = (TextView) convertView.findViewById(R.id.timelineText);
			
			convertView.setTag(holder);
			
		} else {
			
			holder = (ImageTextHolder) convertView.getTag();
		}
		
		if ( item != null ) {
			
			String modality = "IDOBRrSCgGLpPE";
			// Both resource arrays must follow the order of the letters in modality, so a kind at
			// index 3 uses label 3 and icon 3. A kind not in the string gives -1, and
			// typeNames[-1] throws.
			int p = modality.indexOf(item.kind);
			
			String fullLabel = item.date + "\n" + typeNames[p];
			if ( item.detail == null ) {
				// The empty string is written back into the entry, so detail is never null after
				// its first bind.
				item.detail = "";
			}
			// The detail follows the type label with no separator.
			fullLabel += item.detail;
			
			// A missing or non-resource icon entry gives 0.
			holder.icon.setImageResource(typeIcons.getResourceId(p,0));
			holder.text.setText(fullLabel);
		}
		
		return convertView;
	}
}
