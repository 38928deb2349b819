package app.nav;

import android.view.View;

/**
 * Tabs 0 to 2 pick a pending action and hide the panel; any other value toggles showStartTime.
 */
public final class ButtonClickListener implements View.OnClickListener {

   public final int tab;
   public final RaceScreen owner;


   public ButtonClickListener(RaceScreen owner, int tab) {
      this.tab = tab;
      this.owner = owner;
   }

   @Override
   public final void onClick(View view) {
      switch(this.tab) {
      case 0:
         this.owner.mapAction = 3;
         this.owner.setTab(0);
         this.owner.shown = false;
         this.owner.applyState();
         return;
      case 1:
         this.owner.mapAction = 0;
         this.owner.shown = false;
         this.owner.setTab(1);
         this.owner.applyState();
         return;
      case 2:
         this.owner.mapAction = 1;
         this.owner.shown = false;
         this.owner.setTab(2);
         this.owner.applyState();
         return;
      default:
         RaceScreen screen = this.owner;
         // Flipping showStartTime swaps the clock for the start time; phaseTimes[5] records when.
         screen.showStartTime ^= true;
         long now = screen.timer.getTime();
         screen.phaseTimes[5] = now;
         screen.raceView.setBlinking(screen.showStartTime);
      }
   }
}
