/*
 * Lists the child pages of the page given by the "id" argument: those whose "parent" is that id,
 * up to 1000, ordered by "position". The page with id udu3E7GUy4 gets a grid layout and every
 * other page a list, and the search filter uses whichever view exists. Results are pinned to the
 * local datastore and kept in listItems. On every keystroke, the search narrows listItems into a
 * new adapter. On each resume, the page's own title becomes the activity title, read from the
 * local datastore when offline.
 */
package ides.com.appides;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ListFragment extends Fragment {
    private View view;
    private ListView mListView;
    private GridView mGridView;
    private SearchView searchView = null;
    private SearchView.OnQueryTextListener queryTextListener;
    /**
     * Holds the last full fetch; the search filter always starts from it, so a search before the
     * fetch returns finds nothing.
     */
    final ArrayList<ParseObject> listItems = new ArrayList<>();
    /**
     * Kept from onCreateView and handed to every adapter built here.
     */
    private Bundle savedInstanceState;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Only the layout matching the id is inflated, so exactly one of mGridView and mListView
        // is set and the other stays null.
        if(this.getArguments().getString("id").equals("udu3E7GUy4")) {
            view = inflater.inflate(R.layout.fragment_grid, container, false);
            this.mGridView = view.findViewById(R.id.gridView);
        } else {
            view = inflater.inflate(R.layout.fragment_list, container, false);
            this.mListView = view.findViewById(R.id.listView);
        }

        ParseQuery<ParseObject> query = new ParseQuery<>("Page");
        // Children refer to their parent by storing its object id in "parent".
        query.whereEqualTo("parent", this.getArguments().getString("id"));
        query.setLimit(1000);
        query.addAscendingOrder("position");
        this.savedInstanceState = savedInstanceState;

        query.findInBackground(new FindCallback<ParseObject>() {
            public void done( List<ParseObject> pages, ParseException e) {
                if (e != null) {
                    return;
                }
                // Pinning lets the article screen and this screen's title lookup find these pages
                // while offline.
                ParseObject.pinAllInBackground(pages);
                // Replaces the shared list, so a recreated view does not show entries twice.
                listItems.clear();
                listItems.addAll(pages);

                // The fetch can end after the fragment is detached; without a context, no adapter
                // is built.
                if(getContext() != null) {
                    PageListAdapter adapter;
                    if (ListFragment.this.getArguments().getString("id").equals("udu3E7GUy4")) {
                        adapter = new PageListAdapter(getContext().getApplicationContext(), R.layout.grid_item, listItems,ListFragment.this, savedInstanceState);
                        mGridView.setAdapter(adapter);
                    } else {
                        adapter = new PageListAdapter(getContext().getApplicationContext(), R.layout.list_item, listItems,ListFragment.this, savedInstanceState);
                        mListView.setAdapter(adapter);
                    }
                }
            }
        });
        return this.view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is always shown in portrait, including after coming back from another screen.
        this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ParseQuery<ParseObject> query = new ParseQuery<>("Page");
        // Offline, the title comes from the copy pinned when this page was fetched by its parent's
        // list or the drawer.
        if (!isNetworkAvailable()) {
            query.fromLocalDatastore();
        }
        query.getInBackground( this.getArguments().getString("id"), new GetCallback<ParseObject>() {
            public void done(ParseObject object, ParseException e) {
                // A fragment detached in the meantime has no activity to title.
                if (e != null || getActivity() == null) {
                    return;
                }
                ListFragment.this.getActivity().setTitle((String)object.get("title"));
            }
        });
    }

    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.share_menu, menu);
        // Shares the article's menu but hides its share item, leaving only the search.
        menu.findItem(R.id.shareButton).setVisible(false);
        this.searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        this.queryTextListener = new SearchView.OnQueryTextListener() {
            // Filters by a case-insensitive substring of "title". Every page needs a title, or the
            // cast and call throw. Results go to the view and item layout this screen has.
            public boolean onQueryTextChange( String newText) {
                // Example: the query "KON" keeps the title "Kontakt", as both become lowercase; an
                // empty query keeps every page.
                ArrayList<ParseObject> filteredList = new ArrayList<>();
                for (ParseObject pageObject : listItems) {
                    System.out.println(pageObject.get("title"));
                    System.out.println(newText);
                    if (((String)pageObject.get("title")).toLowerCase().contains(newText.toLowerCase())) {
                        filteredList.add(pageObject);
                    }
                }
                PageListAdapter adapter;
                // mGridView is non-null only on the grid screen, so this branch matches the layout
                // chosen in onCreateView.
                if (mGridView != null) {
                    adapter = new PageListAdapter(getContext().getApplicationContext(), R.layout.grid_item, filteredList, ListFragment.this, savedInstanceState);
                    mGridView.setAdapter(adapter);
                } else {
                    adapter = new PageListAdapter(getContext().getApplicationContext(), R.layout.list_item, filteredList, ListFragment.this, savedInstanceState);
                    mListView.setAdapter(adapter);
                }
                return true;
            }

            public boolean onQueryTextSubmit(String query) {
                // Submitting adds nothing, since the list is already filtered while typing.
                return true;
            }
        };
        this.searchView.setOnQueryTextListener(this.queryTextListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    public boolean onOptionsItemSelected( MenuItem item) {
        if (item.getItemId() == R.id.search) {
            // The search item is not consumed here, so the menu's own handling of it goes on.
            return false;
        }
        // Every other item sets the search listener again before the base handling.
        this.searchView.setOnQueryTextListener(this.queryTextListener);
        return super.onOptionsItemSelected(item);
    }

    //Network System States
    private boolean isNetworkAvailable() {
        // Throws if the fragment has no activity; here it runs only from onResume.
        ConnectivityManager connectivityManager = (ConnectivityManager) Objects.requireNonNull(this.getActivity()).getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
