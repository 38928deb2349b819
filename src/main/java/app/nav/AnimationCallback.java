/*
 * Clears the flags on rows 0 and 4 of a screen's list when an animation ends. The index given at
 * construction picks the screen type: 0 means the target is a NavigationScreen, and any other
 * value means a RaceScreen. Start and repeat events change nothing.
 */
package app.nav;

import android.view.animation.Animation;

public final class AnimationCallback implements Animation.AnimationListener {
   public final int index;
   public final Object target;


   public AnimationCallback(int index, Object target) {
      this.index = index;
      this.target = target;
   }

   private final void onEnterStart(Animation animation) {
   }

   private final void onEnterEnd(Animation animation) {
   }

   private final void onExitStart(Animation animation) {
   }

   private final void onExitEnd(Animation animation) {
   }

   @Override
   public final void onAnimationEnd(Animation animation) {
      // The index must match the target's class, or the cast throws ClassCastException. Either
      // list needs at least five entries.
      switch(this.index) {
      case 0:
         NavigationScreen navigation = (NavigationScreen)this.target;
         navigation.rows.get(0).setFlags(false, false, false);
         navigation.rows.get(4).setFlags(false, false, false);
         return;
      default:
         RaceScreen race = (RaceScreen)this.target;
         race.listData.get(0).setFlags(false, false, false);
         race.listData.get(4).setFlags(false, false, false);
      }
   }

   @Override
   public final void onAnimationRepeat(Animation animation) {
      int index = this.index;
   }

   @Override
   public final void onAnimationStart(Animation animation) {
      int index = this.index;
   }
}
