/*
 * Hosts the toolbar, the drawer and the mainFrame container in which every screen is swapped. On a
 * fresh start, it shows either the page named by a push extra or the main slider screen. It then
 * fetches the top-level pages, those with an empty "parent". For each titled page it adds one
 * drawer item and fills three maps keyed by the item id: object id, title and type. Choosing a
 * drawer item reads those maps to open the main screen, an article or a child list on the back
 * stack.
 */
package ides.com.appides;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Drawer item id to page object id; nav, titles and pageTypes are filled together and share
     * their keys.
     */
    public HashMap<Integer, String> nav;
    public HashMap<Integer, String> pageTypes;
    public HashMap<Integer, String> titles;
    private ArrayList<ParseObject> videos = new ArrayList<>();
    public static ViewPager mPager;
    static final int PERMISSION_REQUEST_CODE = 5000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        this.invalidateOptionsMenu();

        // Only on a fresh start; after recreation, the fragment manager restores the shown screen,
        // and replacing it here would drop it.
        if (savedInstanceState == null) {
            String extra = this.getIntent().getStringExtra("push");
            String pageId = this.getIntent().getStringExtra("pageId");
            ArticleFragment articleFragment = new ArticleFragment();
            MainFragment mainFragment = new MainFragment();

            Bundle args = new Bundle();
            // Any non-null "push" extra opens the pushed page. The article gets only an "id"
            // argument and takes the type from the page itself.
            if(extra != null){
                args.putString("id", pageId);
                articleFragment.setArguments(args);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.mainFrame, articleFragment, "ArticleFragment");
                // The first screen stays off the back stack, so back from it leaves.
                transaction.commit();
            } else  {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.mainFrame, mainFragment, "MainFragment");
                transaction.commit();
            }
        }

        NavigationView navigationView = findViewById(R.id.nav_view);
        Menu menu =navigationView.getMenu();
        navigationView.setNavigationItemSelectedListener(this);
        this.nav = new HashMap<>();
        this.titles = new HashMap<>();
        this.pageTypes = new HashMap<>();

        ParseQuery<ParseObject> query = new ParseQuery<>("Page");
        // An empty "parent" marks a top-level page.
        query.whereEqualTo("parent", "");
        query.setLimit(1000);
        query.addAscendingOrder("position");

        // Offline, the drawer is built from the local datastore, which the pin below filled on an
        // earlier online start.
        if (!isNetworkAvailable()) {
            query.fromLocalDatastore();
        }

        query.findInBackground(new FindCallback<ParseObject>() {
            public void done( List<ParseObject> pages, ParseException e) {
                if (e != null) {
                    return;
                }
                ParseObject.pinAllInBackground(pages);
                // Item ids are the list index plus one, so the map keys start at 1. For example,
                // the third page, i = 2, becomes item 3 in group 2, and nav, titles and pageTypes
                // all get key 3. An untitled page gets no item, leaving a gap in the ids.
                for (int i = 0; i < pages.size(); i++) {
                    if (pages.get(i).get("title") != null) {
                        menu.add(i, i + 1, 1, (String) pages.get(i).get("title"));
                        MainActivity.this.nav.put(i + 1, pages.get(i).getObjectId());
                        MainActivity.this.titles.put(i + 1, (String) pages.get(i).get("title"));
                        MainActivity.this.pageTypes.put(i + 1, (String) pages.get(i).get("type"));
                    }
                }
            }
        });
    }
    //Network System States
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        int fragments = this.getFragmentManager().getBackStackEntryCount();
        // An open drawer takes the back press first, then a back stack entry is popped; only when
        // neither applies does the activity go back by default.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else if (fragments != 0) {
            this.getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    public boolean onNavigationItemSelected( MenuItem menuItem) {
        int id = menuItem.getItemId();
        // The id is a key built in onCreate, so the maps give this item's title, page id and type.
        this.setTitle(titles.get(id));
        Bundle args = new Bundle();
        args.putString("id", this.nav.get(id));
        args.putString("type", this.pageTypes.get(id));

        ArticleFragment articleFragment = new ArticleFragment();
        ListFragment listFragment = new ListFragment();

        // The page with id twQUfHGeYY opens the main slider screen instead of its own content.
        if (this.nav.get(id).equals("twQUfHGeYY")) {
            MainFragment mainFragment = new MainFragment();
            FragmentTransaction mainTransaction = getSupportFragmentManager().beginTransaction();
            mainTransaction.replace(R.id.mainFrame, mainFragment, "MainFragment");
            // Unlike the first screen, drawer choices go on the back stack, so back returns to the
            // previous screen.
            mainTransaction.addToBackStack(null).commit();
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            drawer.closeDrawer(Gravity.START);
            return true;
        } else {
            // ARTICLE and VIDEO pages open an article; any other type opens a list of the page's
            // children.
            if (pageTypes.get(id).equals("ARTICLE") || pageTypes.get(id).equals("VIDEO")) {
                articleFragment.setArguments(args);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // Tags carry the item id, for example ArticleFragment_3 for item 3.
                transaction.replace(R.id.mainFrame, articleFragment, "ArticleFragment_" + id);
                transaction.addToBackStack(null).commit();
            } else {
                this.invalidateOptionsMenu();
                listFragment.setArguments(args);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.mainFrame, listFragment, "ListFragment_" + id);
                transaction.addToBackStack(null).commit();
            }
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            drawer.closeDrawer(Gravity.START);
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                HashMap<String, Integer> permissionResults = new HashMap<>();
                int i = 0;
                while (i < grantResults.length) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        permissionResults.put(permissions[i], grantResults[i]);
                    }
                    i++;
                }
        }
    }
}
