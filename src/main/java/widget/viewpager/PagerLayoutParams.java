package widget.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Layout params for pager children; the two constructors mirror the ViewGroup.LayoutParams ones.
 */
public final class PagerLayoutParams extends ViewGroup.LayoutParams {
   public boolean isDecor;
   public int gravity;
   public float widthFactor;
   public boolean needsMeasure;

   public PagerLayoutParams(int width, int height) {
      super(width, height);
   }

   public PagerLayoutParams(Context context, AttributeSet attrs) {
      super(context, attrs);
   }
}
