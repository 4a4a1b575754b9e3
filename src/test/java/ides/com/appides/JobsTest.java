/*
 * Each test starts the app through AppTest's helpers against the sample backend and checks one
 * behaviour a user sees: the toolbar and drawer, the news slider, list and grid screens with their
 * search, article loading and sharing, the video player's fullscreen, pushes, token registration,
 * the order of back presses and permission results. Because Parse answers on background threads,
 * the tests wait with await on a condition rather than asserting right after a tap. Titles, ids
 * and counts in the assertions are those of the sample pages. AppTest's @After resets Parse, so
 * each test starts its activity from fresh Parse state.
 */
package ides.com.appides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/** One test a job of ../shared/JOBS.md, numbered as there. */
public class JobsTest extends AppTest {
    /**
     * A push payload with an alert and a pageId; job10 sends the same payload as both the receive
     * and the open broadcast, and the page it opens shows the text that job03 finds behind "Über
     * uns".
     */
    static final String PUSH = "{\"alert\":\"Neu\",\"pageId\":\"aboutPage0\"}";

    @Test
    public void job01_launcherShowsToolbarDrawerToggleAndStartScreen() throws Exception {
        // launch() returns only once the drawer holds its six items, so the start screen is
        // already in place when the assertions run.
        MainActivity activity = launch();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The navigation icon is what the drawer toggle puts on the toolbar; without the toggle it
        // stays null.
        assertNotNull(activity.getSupportActionBar());
        assertNotNull(toolbar.getNavigationIcon());
        assertTrue(shown(activity) instanceof MainFragment);
    }

    @Test
    public void job02_drawerListsTopLevelPagesByPosition() throws Exception {
        MainActivity activity = launch();
        // Each title is followed by ';', the last one too, so a missing, extra or reordered item
        // changes the joined string.
        String titles = "";
        for (int i = 0; i < drawer(activity).size(); i++) {
            titles += drawer(activity).getItem(i).getTitle() + ";";
        }
        assertEquals("Startseite;Über uns;Video der Woche;Veranstaltungen;Galerie;Neuigkeiten;", titles);
    }

    @Test
    public void job03_drawerItemOpensArticleOrListAndCloses() throws Exception {
        MainActivity activity = launch();
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        // Opening without animation makes the drawer count as open at once, so the close that the
        // item tap causes is what the later await observes.
        drawerLayout.openDrawer(Gravity.START, false);
        assertTrue(open(activity, "Über uns") instanceof ArticleFragment);
        assertTrue(article(activity).contains("Wir berichten aus dem Institut"));
        // drawerOpen draws the window each round, which lets the closing slide advance until the
        // drawer reports closed.
        await(() -> !drawerOpen(activity));
        assertTrue(open(activity, "Veranstaltungen") instanceof ListFragment);
    }

    @Test
    public void job04_sliderShowsFiveNewestPagesOutsideExcludedOnesAndOpensThem() throws Exception {
        MainActivity activity = launch();
        assertTrue(((ViewPager) activity.findViewById(R.id.newsPages)).getAdapter() instanceof NewsFeedListAdapter);
        String[] newest = {"Preisverleihung", "Kurzmeldung", "Termine", "Interview", "Neues Semester"};
        for (int i = 0; i < newest.length; i++) {
            // slide(i) pages the pager to i and waits for the title, so the five newest pages must
            // appear in this order.
            assertEquals(newest[i], title(slide(activity, i), R.id.slideTitle));
        }
        ImageView image = slide(activity, 0).findViewById(R.id.sliderImage);
        // The slide's image arrives after its title, so the test waits until it is a bitmap 80
        // pixels wide.
        await(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 80);
        slide(activity, 2).findViewById(R.id.slideTitle).performClick();
        await(() -> shown(activity) instanceof ListFragment);
        // The third slide's title opens a list screen, and the page id travels in the fragment's
        // "id" argument.
        assertEquals("news000003", shown(activity).getArguments().getString("id"));
        activity.onBackPressed();
        idle();
        // After going back, the slider still shows the same page at position 2.
        assertEquals("Termine", title(slide(activity, 2), R.id.slideTitle));
    }

    @Test
    public void job05_listScreenShowsChildrenByPositionAndOpensRows() throws Exception {
        MainActivity activity = launch();
        ListView list = open(activity, "Veranstaltungen").getView().findViewById(R.id.listView);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The row view is built straight from the adapter, so its click handler can be fired
        // without laying out the list.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Sommerfest", ((ParseObject) list.getAdapter().getItem(0)).get("title"));
        assertEquals("Archiv", title(row, R.id.pageTitle));
        // Pausing and resuming must not load the children again: the count stays at 2 and does not
        // double.
        controller.pause().resume();
        idle();
        assertEquals(2, list.getAdapter().getCount());
        int screens = activity.getSupportFragmentManager().getBackStackEntryCount();
        row.performClick();
        // A click on a row opens a new list screen, whose ListView is a different object from the
        // first one.
        await(() -> shown(activity).getView() != null && shown(activity).getView().findViewById(R.id.listView) != list);
        ListView nested = shown(activity).getView().findViewById(R.id.listView);
        await(() -> nested.getAdapter() != null && nested.getAdapter().getCount() == 1);
        // The nested screen goes onto the back stack, so back returns to the parent list.
        assertEquals(screens + 1, activity.getSupportFragmentManager().getBackStackEntryCount());
        AbsListView grid = open(activity, "Galerie").getView().findViewById(R.id.gridView);
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        // Leaving before the page loads lets its answer arrive after the screen is gone; the test
        // fails only if that late answer throws.
        openAndLeave(activity, "Veranstaltungen");
    }

    @Test
    public void job06_searchFiltersChildrenByTitleIgnoringCase() throws Exception {
        MainActivity activity = launch();
        ListView list = open(activity, "Neuigkeiten").getView().findViewById(R.id.listView);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        // An upper-case query matches "Termine", so the filter ignores case; only one of the five
        // children contains "term".
        search(activity, "TERM");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Termine", ((ParseObject) list.getAdapter().getItem(0)).get("title"));
    }

    @Test
    public void job07_articleShowsHtmlAndPinsThePage() throws Exception {
        MainActivity activity = launch();
        // A click on the image, not just on the title, opens the slide's page.
        slide(activity, 0).findViewById(R.id.sliderImage).performClick();
        // The '#' and '%' in the content must survive the load: article() cuts URL data at '#', so
        // if the HTML were passed unescaped this assertion would fail.
        assertEquals("<h1>Preis #1</h1><p>Gewonnen, mit Dank: 100%.</p>", article(activity));
        await(() -> {
            try {
                // get() throws while the page is not yet pinned; the catch turns that into false,
                // and await keeps polling.
                return ParseQuery.getQuery("Page").fromLocalDatastore().get("news000005") != null;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void job08_shareSendsTheArticleTextThroughAChooser() throws Exception {
        MainActivity activity = launch();
        open(activity, "Über uns");
        // Waiting for the article ensures that the share action finds a loaded WebView to evaluate
        // its script in.
        article(activity);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.shareButton, 0);
        ShadowWebView web = shadowOf((android.webkit.WebView) shown(activity).getView().findViewById(R.id.article));
        // The test answers the script itself with a JSON array of title and text, as the WebView
        // would.
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("[\"Über uns\",\"Wir berichten, für alle.\"]");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // Worked example: ["Über uns","Wir berichten, für alle."] becomes "Über uns\nWir
        // berichten\n für alle.\n". Each line ends in '\n', and the comma gives way to a line
        // break that keeps the leading space.
        assertEquals("Über uns\nWir berichten\n für alle.\n", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void job09_videoPlaysAndBackLeavesFullscreenInPortrait() throws Exception {
        MainActivity activity = launch();
        // The video page is first left before it loads, so the second opening must still set up
        // its player.
        openAndLeave(activity, "Video der Woche");
        ArticleFragment video = (ArticleFragment) open(activity, "Video der Woche");
        await(() -> video.youTubePlayer != null);
        idle();
        assertEquals(View.VISIBLE, video.youtubeFrameLayout.getVisibility());
        // The player fragment shows the id of the video it loaded as the text of its view, the
        // frame's first child.
        assertEquals("M7lc1UVf-VE", ((TextView) ((ViewGroup) video.youtubeFrameLayout).getChildAt(0)).getText().toString());
        // setFullscreen reports the change to the fragment's fullscreen listener, which sets
        // isFullscreen.
        video.youTubePlayer.setFullscreen(true);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Only a key-down back event is sent; it must be enough to leave fullscreen and return to
        // portrait.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(video.isFullscreen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // Landscape is requested again outside fullscreen, so a plain back must also restore
        // portrait.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        activity.onBackPressed();
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void job10_pushShowsNotificationAndOpensItsPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The receive broadcast carries the payload in "com.parse.Data", as Parse delivers it.
        app.sendBroadcast(push("com.parse.push.intent.RECEIVE", PUSH));
        idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        app.sendBroadcast(push("com.parse.push.intent.OPEN", PUSH));
        idle();
        // Opening the push starts an activity; the test takes that intent and starts MainActivity
        // with it, as Android would.
        MainActivity activity = start(shadowOf(app).getNextStartedActivity());
        assertTrue(article(activity).contains("Wir berichten aus dem Institut"));
        activity.onBackPressed();
        // The pushed page is the only screen, so back finishes the activity rather than going to
        // the start screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void job11_newTokenRegistersTheInstallationForNews() throws Exception {
        // The service is created as Android would create it, then handed a new token directly.
        Robolectric.buildService(TokenService.class).create().get().onNewToken("token");
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        // The installation counts as saved only when it has an objectId, is subscribed to "news"
        // and no longer has unsaved changes.
        await(() -> installation.getObjectId() != null && installation.getList("channels") != null
                && installation.getList("channels").contains("news") && !installation.isDirty());
        assertEquals("YOUR_GCM_SENDER_ID", installation.getString("GCMSenderId"));
        assertEquals("gcm", installation.getString("pushType"));
    }

    @Test
    public void job12_backClosesDrawerThenGoesBackThenLeaves() throws Exception {
        MainActivity activity = launch();
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        open(activity, "Veranstaltungen");
        // The drawer is opened over a list screen, so the first back can only close it.
        drawerLayout.openDrawer(Gravity.START, false);
        assertTrue(drawerLayout.isDrawerOpen(Gravity.START));
        activity.onBackPressed();
        idle();
        await(() -> !drawerOpen(activity));
        assertTrue(shown(activity) instanceof ListFragment);
        activity.onBackPressed();
        idle();
        // The second back pops the list screen and shows the start screen again.
        assertTrue(shown(activity) instanceof MainFragment);
        activity.onBackPressed();
        // With nothing left on the back stack, the third back finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void job13_videoSlidesShowMediaAndText() {
        Application app = RuntimeEnvironment.getApplication();
        // The object is built locally with a media path to a file under server/, relative to the
        // working directory, so no backend is involved.
        ParseObject clip = new ParseObject("Video");
        clip.put("media", new File("server/slide.png").getAbsolutePath());
        clip.put("text", "Campus-Film");
        SliderAdapter adapter = new SliderAdapter(app, new ArrayList<>(Collections.singletonList(clip)));
        FrameLayout pager = new FrameLayout(app);
        // instantiateItem adds the page to the container itself and returns that page.
        View page = (View) adapter.instantiateItem(pager, 0);
        assertEquals(1, adapter.getCount());
        assertEquals(page, pager.getChildAt(0));
        assertEquals("Campus-Film", title(page, R.id.slideTitle));
        ImageView image = page.findViewById(R.id.slideImage);
        // No await here: the adapter decodes the image at once, to a bitmap 80 pixels wide.
        assertEquals(80, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void job14_permissionResultsOfRequest5000AreRead() throws Exception {
        MainActivity activity = launch();
        // Results for the request code the activity uses, one permission granted and one denied;
        // neither may finish the activity.
        activity.onRequestPermissionsResult(MainActivity.PERMISSION_REQUEST_CODE,
                new String[]{Manifest.permission.INTERNET, Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertFalse(activity.isFinishing());
    }
}
