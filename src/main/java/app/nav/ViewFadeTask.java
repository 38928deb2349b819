/*
 * Runnable that shows the activity's notifications_panel image with the blinker animation when
 * visible is true, or clears its animation and hides it otherwise; when the view is not found it
 * does nothing.
 */
package app.nav;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.lanrorix.inregata.Forker;
import com.lanrorix.inregata.R;

public final class ViewFadeTask implements Runnable {
   public final Forker activity;
   public final boolean visible;

   public ViewFadeTask(Forker activity, boolean visible) {
      this.activity = activity;
      this.visible = visible;
   }

   @Override
   public final void run() {
      Forker owner = this.activity;
      ImageView view = (ImageView)owner.findViewById(R.id.notifications_panel);
      if(view != null) {
         if(this.visible) {
            view.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(owner, R.anim.blinker);
            view.setAnimation(animation);
            return;
         }

         view.setAnimation(null);
         view.setVisibility(View.INVISIBLE);
      }
   }
}
