/*
 * Caches the views of one course_row so getView can rebind a recycled row without repeated
 * findViewById lookups.
 */
package quavovia.view;

import android.widget.ImageView;
import android.widget.TextView;

import com.lanrorix.inregata.Views.Grider;

public final class CourseViewHolder {
	
	public Grider		codeGrid;
	public Grider		coordsGrid;
	public Grider		chronoGrid;
	public Grider		speedGrid;
	public TextView	titleText;
	public TextView	valueText;
	public ImageView	flagIcon;
	
}
