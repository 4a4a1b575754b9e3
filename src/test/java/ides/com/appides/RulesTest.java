/*
 * Covers the branches that the jobs rest on: reading pinned pages offline, the drawer's start
 * page, a page without content, pushes with no page or with a video page, and search on the grid
 * screen. Going offline means setting the active network to null on Robolectric's
 * ConnectivityManager shadow, and starting a new activity for each phase.
 */
package ides.com.appides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules and branches that the jobs rest on. */
public class RulesTest extends AppTest {
    @Test
    public void offlineTheDrawerSliderAndArticleReadPinnedPages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is kept so it can be restored before going online.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Nothing is pinned yet: the start screen stays, with empty slides.
        MainActivity first = start(app.getPackageManager().getLaunchIntentForPackage("ides.com.appides"));
        // start and settle rather than launch, so the test waits a fixed time and does not require
        // the drawer to fill up.
        settle();
        assertTrue(shown(first) instanceof MainFragment);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        MainActivity online = launch();
        open(online, "Über uns");
        // Loading an article pins pages to the local datastore, and the await below waits until
        // six Page objects are stored.
        article(online);
        await(() -> {
            try {
                return ParseQuery.getQuery("Page").fromLocalDatastore().count() == 6;
            } catch (Exception e) {
                return false;
            }
        });
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // launch() waits for six drawer items, so offline the drawer has to be built from the
        // pinned pages.
        MainActivity offline = launch();
        // Of the pinned pages, the top-level ones, the newest is first.
        assertEquals("Neuigkeiten", title(slide(offline, 0), R.id.slideTitle));
        open(offline, "Über uns");
        assertTrue(article(offline).contains("Wir berichten aus dem Institut"));
    }

    @Test
    public void theStartPageOfTheDrawerOpensTheStartScreen() throws Exception {
        MainActivity activity = launch();
        open(activity, "Über uns");
        // The start page's drawer item shows the start screen again instead of an article.
        assertTrue(open(activity, "Startseite") instanceof MainFragment);
    }

    @Test
    public void aPageWithoutContentLoadsAnEmptyParagraph() throws Exception {
        MainActivity activity = launch();
        slide(activity, 1).findViewById(R.id.slideTitle).performClick();
        // The slide at position 1 is a page without content, and it loads as an empty paragraph.
        assertEquals("<p></p>", article(activity));
    }

    @Test
    public void aPushWithoutPageIdOpensNothing() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(push("com.parse.push.intent.OPEN", "{\"alert\":\"Neu\"}"));
        idle();
        // A payload without a pageId starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aPushedVideoPageShowsItsPlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(push("com.parse.push.intent.OPEN", "{\"pageId\":\"videoPage0\"}"));
        idle();
        MainActivity activity = start(shadowOf(app).getNextStartedActivity());
        // The pushed page is the first screen, so the cast to ArticleFragment holds.
        await(() -> ((ArticleFragment) shown(activity)).youTubePlayer != null);
        idle();
        ViewGroup player = ((ArticleFragment) shown(activity)).youtubeFrameLayout;
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals("M7lc1UVf-VE", ((TextView) player.getChildAt(0)).getText().toString());
    }

    @Test
    public void searchOnTheGridScreenShowsItsResultsInTheGrid() throws Exception {
        MainActivity activity = launch();
        AbsListView grid = open(activity, "Galerie").getView().findViewById(R.id.gridView);
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        // The lower-case "bib" matches "Bibliothek", and the results replace the grid's own items:
        // one of three is left.
        search(activity, "bib");
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Bibliothek", ((ParseObject) grid.getAdapter().getItem(0)).get("title"));
    }
}
