package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BaseImageView extends ImageView
{
	/**
	 * The only constructor: creating one needs a context, attributes and a default style
	 * attribute.
	 */
	public BaseImageView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}
}
