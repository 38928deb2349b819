package widget.viewpager;

import android.view.View;

/**
 * Per-page record; position is the sort key used by IndexComparator.
 */
public final class ItemInfo {

   public View object;
   public int position;
   public boolean scrolling;
   public float widthFactor;
   public float offset;
}
