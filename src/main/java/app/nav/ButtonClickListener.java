package app.nav;

import android.view.View;

/**
 * Tabs 0 to 2 pick a pending action and hide the panel; any other value toggles dataDirty.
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
         RaceScreen first = this.owner;
         first.mapAction = 3;
         first.setTab(0);
         first.shown = false;
         first.applyState();
         return;
      case 1:
         RaceScreen second = this.owner;
         second.mapAction = 0;
         second.shown = false;
         second.setTab(1);
         second.applyState();
         return;
      case 2:
         RaceScreen third = this.owner;
         third.mapAction = 1;
         third.shown = false;
         third.setTab(2);
         third.applyState();
         return;
      default:
         RaceScreen screen = this.owner;
         // Flipping dataDirty forces a map data reload; timestamps[5] records when it was toggled.
         screen.dataDirty ^= true;
         long now = screen.timer.getTime();
         screen.phaseTimes[5] = now;
         screen.quavoviaView.setBlinking(screen.dataDirty);
      }
   }
}
