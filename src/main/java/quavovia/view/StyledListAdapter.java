/*
 * Shows each ChatConfig as a styled_row of three text views whose size, colour, style and
 * animation come from the config. Every position is its own view type, so a recycled view and its
 * StyledRowHolder return only to their own row. The holder's animated flags therefore track that
 * row's state between binds. getView applies each visual setting, starts or stops each animation,
 * and then sets the three texts.
 */
package quavovia.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.model.ChatConfig;

import com.lanrorix.inregata.R;

import java.util.List;

import androidx.core.content.ContextCompat;

public final class StyledListAdapter extends ArrayAdapter<ChatConfig> {
	
	
	/**
	 * Used to inflate rows and to resolve colours and animations.
	 */
	public final Context		context;
	public final List<ChatConfig>	items;
	
	
	public StyledListAdapter ( Context context , List<ChatConfig> items ) {
		super(context,R.layout.styled_row,items);
		
		this.context = context;
		this.items = items;
	}
	
	@Override
	public long getItemId ( int position ) {
		
		// Ids are positions, so they shift when items are inserted or removed.
		return position;
	}
	
	/**
	 * One view type per position, so a recycled view keeps the state of the same row. Returns 1
	 * when empty because a count of zero is not allowed.
	 */
	@Override
	public int getViewTypeCount ( ) {
		
		if ( items.isEmpty() ) {
			return 1;
		}
		return items.size();
	}
	
	/**
	 * The type is the position itself, from 0 to count minus 1, matching the count returned above.
	 */
	@Override
	public int getItemViewType ( int position ) {
		
		return position;
	}
	
	@Override
	public ChatConfig getItem ( int position ) {
		
		return items.get(position);
	}
	
	@Override
	public int getCount ( ) {
		
		return items.size();
	}
	
	/**
	 * When a view is recycled, the holder comes from its tag. Because the view belongs to this
	 * position, the holder's text views and flags reflect this row's last bind.
	 */
	@Override
	public View getView ( int position , View convertView , ViewGroup parent ) {
		
		ChatConfig config = items.get(position);
		View view = convertView;
		StyledRowHolder holder;
		
		if ( view == null ) {
			
			holder = new StyledRowHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.styled_row,parent,false);
			
			holder.firstText = (TextView) view.findViewById(R.id.labelText);
			holder.secondText = (TextView) view.findViewById(R.id.countText);
			holder.thirdText = (TextView) view.findViewById(R.id.dateText);
			
			view.setTag(holder);
			
		} else {
			
			holder = (StyledRowHolder) convertView.getTag();
		}
		
		if ( holder.firstText.getTextSize() != config.nameSize ) {
			
			holder.firstText.setTextSize(config.nameSize);
		}
		
		if ( holder.secondText.getTextSize() != config.textSize ) {
			
			holder.secondText.setTextSize(config.textSize);
		}
		
		if ( holder.thirdText.getTextSize() != config.descriptionSize ) {
			
			holder.thirdText.setTextSize(config.descriptionSize);
		}
		
		// The config colours are resource ids, resolved through ContextCompat.getColor before they
		// are applied.
		if ( holder.firstText.getCurrentTextColor() != config.nameColor ) {
			
			holder.firstText.setTextColor(ContextCompat.getColor(context,config.nameColor));
		}
		
		if ( holder.secondText.getCurrentTextColor() != config.textColor ) {
			
			holder.secondText.setTextColor(ContextCompat.getColor(context,config.textColor));
		}
		
		if ( holder.thirdText.getCurrentTextColor() != config.descriptionColor ) {
			
			holder.thirdText.setTextColor(ContextCompat.getColor(context,config.descriptionColor));
		}
		
		// setTypeface(Typeface, int) keeps the current face and applies the config's style flags
		// to it.
		if ( holder.firstText.getTypeface().getStyle() != config.nameStyle ) {
			
			holder.firstText.setTypeface(holder.firstText.getTypeface(),config.nameStyle);
		}
		
		if ( holder.secondText.getTypeface().getStyle() != config.textStyle ) {
			
			holder.secondText.setTypeface(holder.secondText.getTypeface(),config.textStyle);
		}
		
		if ( holder.thirdText.getTypeface().getStyle() != config.descriptionStyle ) {
			
			holder.thirdText.setTypeface(holder.thirdText.getTypeface(),config.descriptionStyle);
		}
		
		// The animated flags stop an animation from restarting on each rebind. animations must hold
		// three animation resource ids, in the order first, second, third.
		if ( config.animateName && !holder.firstAnimated ) {
			
			Animation animation = AnimationUtils.loadAnimation(context,config.animations[0]);
			animation.reset();
			holder.firstText.startAnimation(animation);
			holder.firstAnimated = true;
		}
		// Clearing the animation and detaching it both stop the view, and the flag is reset so a
		// later bind can start the animation again.
		if ( !config.animateName && holder.firstAnimated ) {
			
			holder.firstText.clearAnimation();
			holder.firstText.setAnimation(null);
			holder.firstAnimated = false;
		}
		
		if ( config.animateDescription && !holder.thirdAnimated ) {
			
			// The third text view uses index 2, while the second view's block below uses index 1.
			Animation animation = AnimationUtils.loadAnimation(context,config.animations[2]);
			animation.reset();
			holder.thirdText.startAnimation(animation);
			holder.thirdAnimated = true;
		}
		if ( !config.animateDescription && holder.thirdAnimated ) {
			
			holder.thirdText.clearAnimation();
			holder.thirdText.setAnimation(null);
			holder.thirdAnimated = false;
		}
		
		if ( config.animateText && !holder.secondAnimated ) {
			
			Animation animation = AnimationUtils.loadAnimation(context,config.animations[1]);
			animation.reset();
			holder.secondText.startAnimation(animation);
			holder.secondAnimated = true;
		}
		if ( !config.animateText && holder.secondAnimated ) {
			
			holder.secondText.clearAnimation();
			holder.secondText.setAnimation(null);
			holder.secondAnimated = false;
		}
		
		// The texts are set on every bind, whatever the checks above decided.
		holder.firstText.setText(config.name);
		holder.secondText.setText(config.text);
		holder.thirdText.setText(config.description);
		
		return view;
	}
	
}
