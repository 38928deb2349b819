/*
 * Caches the icon and text views of one position_row.
 */
package quavovia.view;

import android.widget.ImageView;
import android.widget.TextView;

public final class IconRowHolder {
	
	public ImageView	icon;
	public TextView	text;
}
