/*
 * Binds Page objects to the list or grid item layout passed in, showing each "title", and turns a
 * tap into navigation. A tapped ARTICLE or VIDEO page opens an ArticleFragment, and any other type
 * opens a nested ListFragment. Either one replaces mainFrame through the host fragment's manager
 * and goes on the back stack. The caller's list, whether full or filtered, decides what appears.
 */
package ides.com.appides;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.parse.ParseObject;

import java.util.ArrayList;

public class PageListAdapter extends ArrayAdapter<ParseObject> {
    private ArrayList<ParseObject> pages = new ArrayList<>();
    private Context mContext;
    private int resourceLayout;
    private Fragment mFragment;
    private Bundle savedInstanceState;

    public PageListAdapter(Context context, int resource, ArrayList<ParseObject> data, Fragment fragment, Bundle savedInstanceState) {
        super(context, resource, data);
        this.resourceLayout = resource;
        // The given list is kept as it is, not copied; count and items are read straight from it.
        this.pages = data;
        this.mFragment = fragment;
        this.mContext = context;
    }

    public int getCount() {
        return this.pages.size();
    }

    public ParseObject getItem( int i) {
        return this.pages.get(i);
    }

    public View getView( final int position, View convertView, ViewGroup parent) {
        final ParseObject item = getItem(position);
        View view;
        // A recycled row is reused as it is; only its title and click listener are set again.
        if (convertView == null) {
            view = LayoutInflater.from(this.mContext).inflate(this.resourceLayout, parent, false);
        } else {
            view = convertView;
        }

        TextView title = view.findViewById(R.id.pageTitle);
        title.setText((CharSequence) item.get("title"));

        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("id", item.getObjectId());
                // Every listed page needs a "type"; it goes into the arguments, so ArticleFragment
                // need not read it from the page.
                args.putString("type", item.get("type").toString());

                // The activity title is set from the tapped page before navigating.
                mFragment.getActivity().setTitle((String)item.get("title"));
                if (PageListAdapter.this.savedInstanceState == null) {
                    if (item.get("type").equals("ARTICLE") || item.get("type").equals("VIDEO")) {
                        ArticleFragment fragment = new ArticleFragment();
                        fragment.setArguments(args);
                        FragmentTransaction transaction = mFragment.getFragmentManager().beginTransaction();
                        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                        transaction.replace(R.id.mainFrame, fragment, "ArticleFragment");
                        transaction.addToBackStack(null).commit();
                    } else {
                        ListFragment fragment = new ListFragment();
                        fragment.setArguments(args);
                        FragmentTransaction transaction = mFragment.getFragmentManager().beginTransaction();
                        transaction.replace(R.id.mainFrame, fragment, "ListFragment");
                        transaction.addToBackStack(null).commit();
                    }
                }
            }
        });
        return view;
    }
}
