package widget.viewpager;

import java.util.Comparator;

import items.ViewInfo;

/**
 * Orders by position; kind 0 compares ItemInfo, any other kind compares ViewInfo. Subtraction is
 * fine while positions stay small and non-negative.
 */
public final class IndexComparator implements Comparator {
   public final int kind;


   public IndexComparator(int kind) {
      this.kind = kind;
   }

   @Override
   public final int compare(Object first, Object second) {
      switch(this.kind) {
      case 0:
         ItemInfo firstItem = (ItemInfo)first;
         ItemInfo secondItem = (ItemInfo)second;
         return firstItem.position - secondItem.position;
      default:
         ViewInfo firstView = (ViewInfo)first;
         ViewInfo secondView = (ViewInfo)second;
         return firstView.position - secondView.position;
      }
   }
}
