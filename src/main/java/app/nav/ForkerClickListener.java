/*
 * Click handler on a Forker activity: action 0 calls toggleLocker(true), and any other action
 * stores 0 under locker, posts a UI update, turns the locker off, selects index 3 and signals 3 to
 * any set listener.
 */
package app.nav;

import android.view.View;

import com.lanrorix.inregata.Forker;

public final class ForkerClickListener implements View.OnClickListener {
   public final int action;
   public final Forker forker;

   public ForkerClickListener(Forker forker, int action) {
      this.action = action;
      this.forker = forker;
   }

   @Override
   public final void onClick(View view) {
      Forker activity = this.forker;
      switch(this.action) {
      case 0:
         activity.toggleLocker(true);
         return;
      default:
         activity.db.saveXmlKey("locker", 0, 1);
         activity.postUiUpdate(false);
         activity.toggleLocker(false);
         activity.selectedIndex = 3;
         ForkerCallback callback = activity.listener;
         if(callback != null) {
            callback.onSignal(3);
         }
      }
   }
}
