/*
 * Holds one styled_row's three text views and flags saying which of them has an animation started.
 */
package quavovia.view;

import android.widget.TextView;

public final class StyledRowHolder {
	
	public TextView	firstText;
	public TextView	secondText;
	public TextView	thirdText;
	
	public boolean		firstAnimated;
	public boolean		secondAnimated;
	public boolean		thirdAnimated;
}
