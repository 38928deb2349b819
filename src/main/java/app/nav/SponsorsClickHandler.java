/*
 * Handles the two buttons of the Sponsors pager. Kind 0 leaves at once through openNextScreen.
 * Other kinds advance one page and leave only from the last one: with three layouts, a tap on page
 * 2 computes 3, which is not below 3, so the next screen opens.
 */
package app.nav;

import android.view.View;

import com.lanrorix.inregata.Sponsors;

public final class SponsorsClickHandler implements View.OnClickListener {
    public final int kind;
    public final Sponsors sponsors;

    public SponsorsClickHandler(Sponsors sponsors, int kind) {
        this.kind = kind;
        this.sponsors = sponsors;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                sponsors.openNextScreen();
                return;
            default:
                int position = sponsors.pager.getCurrentItem() + 1;
                if (position < sponsors.layouts.length) {
                    sponsors.pager.setCurrentItem(position);
                } else {
                    sponsors.openNextScreen();
                }
                return;
        }
    }
}
