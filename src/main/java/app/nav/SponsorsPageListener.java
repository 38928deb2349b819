/*
 * Keeps the Sponsors buttons and page dots in step with the pager. Each selected page updates the
 * dots. The last page, layouts.length - 1, sets the right button to the label_data_fault string
 * and hides the left button; every other page restores the next label and shows the left button.
 */
package app.nav;

import android.view.View;

import com.lanrorix.inregata.R;
import com.lanrorix.inregata.Sponsors;

import androidx.viewpager.widget.ViewPager;

public final class SponsorsPageListener implements ViewPager.OnPageChangeListener {
    public final Sponsors sponsors;

    public SponsorsPageListener(Sponsors sponsors) {
        this.sponsors = sponsors;
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageSelected(int position) {
        sponsors.updateDots(position);
        if (position == sponsors.layouts.length - 1) {
            sponsors.rightButton.setText(sponsors.getString(R.string.label_data_fault));
            sponsors.leftButton.setVisibility(View.GONE);
            return;
        }
        sponsors.rightButton.setText(sponsors.getString(R.string.next));
        sponsors.leftButton.setVisibility(View.VISIBLE);
    }
}
