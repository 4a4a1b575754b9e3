package ides.com.appides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;


import com.google.android.material.navigation.NavigationView;
import com.parse.ParseReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @After
    public void resetParse() {
        ParseReset.reset();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void launcherShowsDrawerAndSlides() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("ides.com.appides");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        await(() -> menu.size() == 6);
        assertEquals("Startseite", menu.getItem(0).getTitle().toString());
        await(() -> {
            TextView t = activity.findViewById(R.id.slideTitle);
            return t != null && t.getText().length() > 0;
        });
        System.out.println(((TextView) activity.findViewById(R.id.slideTitle)).getText());
    }
}
