/*
 * Supplies the Sponsors pager with one page per entry of source.layouts. Each page is inflated
 * from that layout id with host as the context, added to the container and returned as its own
 * key. isViewFromObject matches that key by identity, and destroyItem removes the same view, so
 * the keys must stay the views themselves.
 */
package app.nav;

import android.database.DataSetObservable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanrorix.inregata.Sponsors;

import androidx.viewpager.widget.PagerAdapter;

public final class SponsorsPagerAdapter extends PagerAdapter {
    public final Sponsors source;
    public final Sponsors host;

    public SponsorsPagerAdapter(Sponsors host, Sponsors source) {
        this.host = host;
        new DataSetObservable();
        this.source = source;
    }

    @Override
    public final int getCount() {
        return source.layouts.length;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(host).inflate(source.layouts[position], container, false);
        container.addView(page);
        return page;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
