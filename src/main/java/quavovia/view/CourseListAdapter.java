/*
 * Binds course rows, String arrays read up to index 20, into course_row views with a flag icon,
 * title, value text and four Grider tables. Index 6 picks the kind ("boa", "start" or "end"),
 * index 20 a status where 0 marks the row disabled, and index 18 whether timing data is shown (1)
 * or not. Every position is its own view type, so a recycled view only returns to the row it was
 * built for, and settings made at inflation stay valid. The constructor may drop the second row
 * from the caller's list before any view is built.
 */
package quavovia.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrorix.inregata.Forker;
import com.lanrorix.inregata.R;
import com.lanrorix.inregata.Views.Grider;

import java.util.ArrayList;

import androidx.core.content.ContextCompat;

public final class CourseListAdapter extends ArrayAdapter<String[]> {
	
	
	/**
	 * Index 0 is the start flag, index 1 the end flag.
	 */
	public final int[]					flagImages;
	public final Forker				activity;
	/**
	 * This is the same list handed to ArrayAdapter, so the removal below also changes what the
	 * base class and the caller see.
	 */
	public final ArrayList<String[]>	rows;
	
	
	public CourseListAdapter ( Forker activity , ArrayList<String[]> rows ) {
		super(activity,R.layout.course_row,rows);
		
		this.activity = activity;
		this.rows = rows;
		this.flagImages = new int[]{R.drawable.flag_start,R.drawable.flag_end};
		
	//
	// drop the second row when it is a disabled "Boa disimpegno" mark
	//
		if ( rows.size() > 1 ) {
			
			// Only index 1 is checked. With three rows whose second has status "0" and title "BOA
			// DISIMPEGNO", the count drops to two, because the title match ignores case.
			String[] mark = rows.get(1);
			// An empty status counts as active, as in getView.
			if ( (mark[20].isEmpty() ? 1 : Integer.parseInt(mark[20])) == 0 && mark[2].equalsIgnoreCase("Boa disimpegno") ) {
				
				rows.remove(1);
			}
		}
	}
	
	@Override
	public int getCount ( ) {
		
		return rows.size();
	}
	
	/**
	 * One type per row means convertView always comes from the same position. The method returns 1
	 * when the list is empty, since a type count must be at least one.
	 */
	@Override
	public int getViewTypeCount ( ) {
		
		if ( rows.isEmpty() ) {
			return 1;
		}
		return rows.size();
	}
	
	@Override
	public int getItemViewType ( int row ) {
		
		return row;
	}
	
	@Override
	public String[] getItem ( int row ) {
		
		return rows.get(row);
	}
	
	@Override
	public View getView ( int i , View view , ViewGroup group ) {
		
		String[] data = rows.get(i);
		
		CourseViewHolder holder;
		View vi;
		
		if ( view == null ) {
			
			holder = new CourseViewHolder();
			
			LayoutInflater inflater = LayoutInflater.from(activity);
			vi = inflater.inflate(R.layout.course_row,group,false);
			
			holder.flagIcon = (ImageView) vi.findViewById(R.id.flagIcon);
			holder.titleText = (TextView) vi.findViewById(R.id.titleText);
			holder.chronoGrid = (Grider) vi.findViewById(R.id.chronoGrid);
			holder.codeGrid = (Grider) vi.findViewById(R.id.codeGrid);
			holder.coordsGrid = (Grider) vi.findViewById(R.id.coordsGrid);
			holder.speedGrid = (Grider) vi.findViewById(R.id.speedGrid);
			holder.valueText = (TextView) vi.findViewById(R.id.valueText);
			
			// The grid is hidden only when the view is first built, which is enough because the
			// view never moves to another row. Here data[18] is compared as text, but below it is
			// parsed as an integer.
			if ( data != null && data[18].equals("0") ) {
				holder.speedGrid.setVisibility(View.GONE);
			}
			vi.setTag(holder);
			
		} else {
			
			holder = (CourseViewHolder) view.getTag();
			vi = view;
		}
		
		if ( data != null ) {
			
			int status = data[20].isEmpty() ? 1 : Integer.parseInt(data[20]);
			
			holder.titleText.setText(data[2]);
			
			if ( status == 0 ) {
				
				holder.titleText.setTextColor(ContextCompat.getColor(activity,R.color.alert_text));
			}
			
			String info = "";
			String unit = "";
			String route = "";
			
			// A kind outside these three leaves info, unit and route empty, and it changes neither
			// the icon nor the value text.
			switch ( data[6] ) {
				
				case "boa":
					
					info = data[3]; // raggio
					unit = "RAGGIO mt.";
					
					route = "ATTESA min";
					
					holder.flagIcon.setVisibility(View.INVISIBLE);
					holder.valueText.setText(data[7]);
					
					if ( status == 0 ) {
						
						holder.valueText.setTextColor(ContextCompat.getColor(activity,R.color.disabled_value));
						
					} else {
						
						holder.valueText.setTextColor(ContextCompat.getColor(activity,R.color.active_value));
					}
					break;
				
				case "start":
					
					info = data[4]; // lunghezza linea
					unit = "LUNGHEZZA mt.";
					
					route = "BRG \u00b0";
					
					holder.flagIcon.setImageResource(flagImages[0]);
					holder.flagIcon.setVisibility(View.VISIBLE);
					holder.valueText.setText("");
					break;
				
				case "end":
					
					info = data[4]; // lunghezza linea
					unit = "LUNGHEZZA mt.";
					
					route = "BRG \u00b0";
					
					holder.flagIcon.setImageResource(flagImages[1]);
					holder.flagIcon.setVisibility(View.VISIBLE);
					holder.valueText.setText("");
					break;
			}
			
			// Any value other than 1 means no timing. The field must parse as an integer, or
			// binding throws.
			boolean tActive = Integer.parseInt(data[18]) == 1;
			
			if ( status == 0 ) {
				
				holder.coordsGrid.setColors(new int[]{R.color.active_value,R.color.disabled_value});
			}
			
			// The minus signs are stripped in the row array itself, so the stored value stays
			// stripped and later binds have nothing left to remove.
			data[8] = data[8].replace("-","");
			
			// For a buoy, the fourth cell shows data[8] under ATTESA; for other kinds it shows
			// data[5] with a degree sign under BRG.
			holder.coordsGrid.setLabels(new String[]{data[0],data[1],info,data[6].equalsIgnoreCase("boa") ?
					data[8] : data[5] + "\u00b0"},new String[]{"LATITUDINE","LONGITUDINE",unit,route});
			
			// Only status 1 shows the code. Any other status, 2 for example, shows "disattivata",
			// while the alert colours apply only to status 0.
			holder.codeGrid.setLabels(new String[]{status == 1 ? data[19] : "disattivata"},new String[]{"CODICE"});
			
			if ( status == 0 ) {
				
				holder.codeGrid.setColors(new int[]{R.color.disabled_value,R.color.alert_text});
			}
			
			holder.chronoGrid.setLabels(new String[]{tActive ? data[12] : "N.A.",tActive ? data[17] : "N.A.","","",},new String[]{tActive ? "CRONO" : "STATO","COG \u00b0","",""});
			
			if ( tActive ) {
				
				holder.speedGrid.setLabels(new String[]{data[16],data[15],data[14],data[13]},new String[]{
						"VEL Kts","VEL MAX Kts","VEL MEDIA Kts","ODOMETRO Nm"
					});
				
				// Only the buoy case fills valueText, so this highlight reaches buoy rows with a
				// non-empty data[7] while timing is on, and it replaces the colour set above.
				if ( !holder.valueText.getText().equals("") ) {
					
					holder.valueText.setBackgroundResource(R.drawable.value_background);
					holder.valueText.setTextColor(ContextCompat.getColor(activity,R.color.on_highlight));
				}
			}
		}
		
		return vi;
	}
	
}
