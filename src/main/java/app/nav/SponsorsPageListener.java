package app.nav;

import android.view.View;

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
        // The last page swaps the right button text and hides the left button; any other page
        // restores both.
        if (position == sponsors.layouts.length - 1) {
            sponsors.rightButton.setText(sponsors.getString(2131689586));
            sponsors.leftButton.setVisibility(View.GONE);
            return;
        }
        sponsors.rightButton.setText(sponsors.getString(2131689548));
        sponsors.leftButton.setVisibility(View.VISIBLE);
    }
}
