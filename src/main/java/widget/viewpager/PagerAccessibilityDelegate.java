package widget.viewpager;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.viewpager.widget.ViewPager;

import accessibility.NodeInfoCompat;
import app.nav.SponsorsPagerAdapter;
import core.AccessibilityDelegateCompat;

public final class PagerAccessibilityDelegate extends AccessibilityDelegateCompat {
   public final ViewPager viewPager;

   public PagerAccessibilityDelegate(ViewPager viewPager) {
      this.viewPager = viewPager;
   }

   @Override
   public final void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
      super.onInitializeAccessibilityEvent(host, event);
      event.setClassName(ViewPager.class.getName());
      ViewPager pager = this.viewPager;
      PagerAdapter adapter = pager.mAdapter;
      boolean scrollable;
      // Scrollable only when there is more than one page; a null adapter counts as not scrollable.
      if(adapter != null && ((SponsorsPagerAdapter)adapter).host.stateManager.length > 1) {
         scrollable = true;
      } else {
         scrollable = false;
      }

      event.setScrollable(scrollable);
      // Event type 4096 is the scrolled event; only it carries item count and the from/to index,
      // both set to the current item.
      if(event.getEventType() == 4096) {
         PagerAdapter currentAdapter = pager.mAdapter;
         if(currentAdapter != null) {
            event.setItemCount(((SponsorsPagerAdapter)currentAdapter).host.stateManager.length);
            event.setFromIndex(pager.mCurItem);
            event.setToIndex(pager.mCurItem);
         }
      }

   }

   @Override
   public final void onInitializeAccessibilityNodeInfo(View host, NodeInfoCompat nodeInfo) {
      // Calls the wrapped platform delegate directly with the unwrapped node so the default info
      // is filled in first.
      View.AccessibilityDelegate delegate = this.originalDelegate;
      AccessibilityNodeInfo info = nodeInfo.info;
      delegate.onInitializeAccessibilityNodeInfo(host, info);
      info.setClassName("androidx.viewpager.widget.ViewPager");
      ViewPager pager = this.viewPager;
      PagerAdapter adapter = pager.mAdapter;
      boolean scrollable;
      if(adapter != null && ((SponsorsPagerAdapter)adapter).host.stateManager.length > 1) {
         scrollable = true;
      } else {
         scrollable = false;
      }

      info.setScrollable(scrollable);
      // Actions 4096 and 8192 are scroll forward and backward, offered only when the pager can
      // move that way.
      if(pager.canScrollHorizontally(1)) {
         info.addAction(4096);
      }

      if(pager.canScrollHorizontally(-1)) {
         info.addAction(8192);
      }

   }

   @Override
   public final boolean performAccessibilityAction(View host, int action, Bundle arguments) {
      // Gives the base delegate first refusal; only unhandled actions move the page by one.
      if(super.performAccessibilityAction(host, action, arguments)) {
         return true;
      } else {
         ViewPager pager = this.viewPager;
         if(action != 4096) {
            if(action == 8192 && pager.canScrollHorizontally(-1)) {
               pager.setCurrentItem(pager.mCurItem - 1);
               return true;
            }
         } else if(pager.canScrollHorizontally(1)) {
            pager.setCurrentItem(pager.mCurItem + 1);
            return true;
         }

         return false;
      }
   }
}
