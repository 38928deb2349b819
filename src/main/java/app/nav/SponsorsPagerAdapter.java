package app.nav;

import android.database.DataSetObservable;

import com.lanrorix.inregata.Sponsors;

import widget.viewpager.PagerAdapter;

public final class SponsorsPagerAdapter extends PagerAdapter {
    public final Sponsors source;
    public final Sponsors host;

    /**
     * Both Sponsors arguments are kept as given; they may be the same instance.
     */
    public SponsorsPagerAdapter(Sponsors host, Sponsors source) {
        this.host = host;
        // The observable is created and dropped, so no observers are ever registered here.
        new DataSetObservable();
        this.source = source;
    }
}
