/*
 * Gives the main screen's ViewPager exactly five pages, each a new SlideViewFragment built with
 * its position from 0 to 4; the state adapter may drop and recreate them.
 */
package ides.com.appides;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.parse.ParseObject;

import java.util.ArrayList;

public class NewsFeedListAdapter extends FragmentStatePagerAdapter {
    final ArrayList<ParseObject> lastArticles = new ArrayList<>();

    NewsFeedListAdapter( FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public Fragment getItem( int i) {
        return new SlideViewFragment(i);
    }

    public int getCount() {
        return 5;
    }
}
