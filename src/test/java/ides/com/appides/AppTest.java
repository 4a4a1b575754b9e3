package ides.com.appides;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.parse.ParseReset;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the app as Android does, against the local backend of server/ with its sample pages. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** Drives the activity that start() started last. */
    static ActivityController<MainActivity> controller;

    @After
    public void resetParse() {
        ParseReset.reset();
    }

    /** Parse answers on background threads: runs the main looper until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Runs what the main looper has due within a second, animations included. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Runs the main looper for two seconds, long enough for the backend to answer. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 80; i++) {
            idle();
            Thread.sleep(25);
        }
    }

    static MainActivity start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent);
        return controller.setup().get();
    }

    /** MainActivity as the launcher starts it, once its drawer has the top-level pages. */
    static MainActivity launch() throws InterruptedException {
        MainActivity activity = start(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("ides.com.appides"));
        await(() -> drawer(activity).size() == 6);
        return activity;
    }

    /** Robolectric draws nothing by itself: a drawn window lets the drawer's slide go on. */
    static boolean drawerOpen(MainActivity activity) {
        View window = activity.getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        return ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START);
    }

    static Menu drawer(MainActivity activity) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    /** Taps the drawer item with this title and waits until its screen is shown. */
    static Fragment open(MainActivity activity, String title) throws InterruptedException {
        tap(activity, title);
        await(() -> title.equals(activity.getTitle().toString()));
        idle();
        return shown(activity);
    }

    static void tap(MainActivity activity, String title) {
        Menu menu = drawer(activity);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
            }
        }
    }

    /** Taps the drawer item with this title and goes back at once, before its page has loaded. */
    static void openAndLeave(MainActivity activity, String title) throws InterruptedException {
        tap(activity, title);
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.onBackPressed();
        settle();
    }

    /** The view of the slide at this position in the shown slider, once it shows its title. */
    static View slide(MainActivity activity, int position) throws InterruptedException {
        ViewPager pager = activity.findViewById(R.id.newsPages);
        pager.setCurrentItem(position, false);
        View[] view = new View[1];
        await(() -> {
            for (Fragment fragment : shown(activity).getChildFragmentManager().getFragments()) {
                if (fragment instanceof SlideViewFragment && ((SlideViewFragment) fragment).position == position
                        && fragment.getView() != null && fragment.getView().getParent() == pager
                        && title(fragment.getView(), R.id.slideTitle).length() > 0) {
                    view[0] = fragment.getView();
                }
            }
            return view[0] != null;
        });
        return view[0];
    }

    static String title(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Types into the search field of the list screen. */
    static void search(MainActivity activity, String text) {
        idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery(text, false);
    }

    /** A push as Parse hands it to the app's receiver. */
    static Intent push(String action, String data) {
        return new Intent(action).setPackage("ides.com.appides").putExtra("com.parse.Data", data);
    }

    static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainFrame);
    }

    /**
     * The HTML that the article screen loaded, once loaded, as the WebView reads it: base64, or
     * else as URL data, which ends at a '#'.
     */
    static String article(MainActivity activity) throws InterruptedException {
        await(() -> loaded(activity) != null);
        ShadowWebView.LoadData data = loaded(activity);
        return "base64".equals(data.encoding) ? new String(Base64.decode(data.data, Base64.DEFAULT), StandardCharsets.UTF_8)
                : Uri.decode(data.data.split("#")[0]);
    }

    static ShadowWebView.LoadData loaded(MainActivity activity) {
        View view = shown(activity).getView();
        WebView web = view == null ? null : view.findViewById(R.id.article);
        return web == null ? null : shadowOf(web).getLastLoadData();
    }
}
