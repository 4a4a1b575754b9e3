package ides.com.appides;

import android.app.Application;

import com.google.firebase.FirebaseApp;
import com.parse.Parse;

/**
 * The app's start: Parse, with the local datastore that keeps pinned pages for offline use, and
 * Firebase, which TokenService reads its token from.
 */
public class PagesApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .enableLocalDataStore()
                .build());
        FirebaseApp.initializeApp(this);
    }
}
