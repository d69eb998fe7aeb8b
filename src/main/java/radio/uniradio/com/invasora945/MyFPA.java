/*
 * Pager adapter for a fixed set of four tabs. Each position gets a new fragment from the matching
 * factory, which receives the shared session. Tab titles come from tabTitles at the same index.
 * Positions outside 0–3 make getItem return null and make getPageTitle throw.
 */
package radio.uniradio.com.invasora945;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class MyFPA extends FragmentPagerAdapter {
    /**
     * Must stay equal to the length of tabTitles and to the number of cases in getItem.
     */
    final int PAGE_COUNT = 4;
    private Session session;
    private String tabTitles[] = new String[] { "Player", "Promos", "Xolos", "Locutores" };

    public MyFPA(FragmentManager fm, Session session) {
        super(fm);
        this.session = session;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public Fragment getItem(int position) {

        // The order of the cases must match the order of tabTitles so each tab shows the right
        // fragment.
        switch (position) {
            case 0:
                return player.newInstance(session);
            case 1:
                return promos.newInstance(session);
            case 2:
                return xolos.newInstance(session);
            case 3:
                return locutores.newInstance(session);
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }
}
