/*
 * Shows the main screen: a ViewPager fed by NewsFeedListAdapter through the child fragment
 * manager, since its pages are fragments nested inside this one.
 */
package ides.com.appides;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

public class MainFragment extends Fragment {
    private ViewPager mSlider;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        this.mSlider = view.findViewById(R.id.newsPages);
        this.mSlider.setAdapter(new NewsFeedListAdapter(this.getChildFragmentManager()));
        return view;
    }
}
