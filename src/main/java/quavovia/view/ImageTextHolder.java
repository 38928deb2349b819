/*
 * Caches the icon and text views of one timeline_row.
 */
package quavovia.view;

import android.widget.ImageView;
import android.widget.TextView;

public final class ImageTextHolder {
	
	public ImageView	icon;
	public TextView	text;
}
