/*
 * Turns a button click into a broadcast with the action "VRTL_DIALOG", sent through the adapter's
 * activity. Action 0 adds the extra "ritiro" set to 1; every other value adds "aniscri" set to 1.
 */
package quavovia.view;

import android.content.Intent;
import android.view.View;

public final class DialogActionListener implements View.OnClickListener {
	
	
	public final int			action;
	public final RaceDetailAdapter	adapter;
	
	
	public DialogActionListener ( RaceDetailAdapter adapter , int action ) {
		
		this.action = action;
		this.adapter = adapter;
	}
	
	@Override
	public void onClick ( View view ) {
		
		switch ( action ) {
			
			case 0:
				
				Intent intent = new Intent();
				intent.setAction("VRTL_DIALOG");
				intent.putExtra("ritiro",1);
				
				adapter.activity.sendBroadcast(intent);
				break;
			
			default:
				
				intent = new Intent();
				intent.setAction("VRTL_DIALOG");
				intent.putExtra("aniscri",1);
				
				adapter.activity.sendBroadcast(intent);
				break;
		}
	}
}
