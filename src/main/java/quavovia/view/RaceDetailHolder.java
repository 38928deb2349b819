/*
 * Caches the five Grider tables and two buttons of one race_detail_row, so rebinding a recycled
 * row skips lookups.
 */
package quavovia.view;

import android.widget.Button;

import com.lanrorix.inregata.Views.Grider;

public final class RaceDetailHolder {
	
	public Grider	dateGrid;
	public Grider	timeGrid;
	public Button	enrollButton;
	public Grider	windGrid;
	public Grider	secretaryGrid;
	public Grider	routeCodeGrid;
	public Button	retireButton;
}
