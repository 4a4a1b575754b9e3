/*
 * Fetches one Page object in the background, from the server or, without a network, from the local
 * datastore. The layout is filled in only when the result arrives, so the view that onCreateView
 * returns starts empty. The fetched page is pinned for later offline use. Non-video pages load
 * their HTML into the WebView, and the share menu item reads that text back; video pages
 * initialize the child YouTube player fragment. The player, the fullscreen flag and the back-key
 * hook share state so that back leaves fullscreen first, and each resume or view teardown puts the
 * activity back in portrait.
 */
package ides.com.appides;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

/**
 * Shows one "Page" object, as HTML in a WebView or, when the "type" argument is "VIDEO", in an
 * embedded YouTube player. It reads the arguments "id" and "type"; without "type", the page's own.
 */
public class ArticleFragment extends Fragment {
    /**
     * The inflated layout; the fetch callback looks up the WebView and sets the key listener on it
     * after onCreateView has returned.
     */
    private View view;
    public String id;
    /**
     * Stays null for video pages and until a fetch succeeds; the share action does nothing while
     * it is null.
     */
    private WebView content;
    private YouTubePlayer.OnInitializedListener mOnInitializedListener;
    /**
     * Set only once the player has initialized, which is why the back-key hook checks it for null.
     */
    YouTubePlayer youTubePlayer;
    FrameLayout youtubeFrameLayout;
    /**
     * Follows the player's fullscreen state through its listener, and is reset to false on each
     * resume.
     */
    boolean isFullscreen = false;
    private final Handler handler = new Handler();

    public void onCreate(Bundle savedInstanceState) {
        // The saved state is passed on as null, so the base class gets nothing to restore.
        super.onCreate(null);
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed for onCreateOptionsMenu below to be called and add the share item.
        setHasOptionsMenu(true);
        view = inflater.inflate(R.layout.fragment_article, container, false);
        this.youtubeFrameLayout = view.findViewById(R.id.youtubePlayer);
        //YouTubePlayers
        YouTubePlayerSupportFragment youTubePlayerFragment = YouTubePlayerSupportFragment.newInstance();
        // The player fragment is committed into the youtubePlayer frame for every page; only video
        // pages later make the frame visible and initialize the player.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.youtubePlayer, youTubePlayerFragment).commit();

        ParseQuery<ParseObject> query = new ParseQuery<>("Page");
        // Offline, the page is read from the local datastore, where the pin below or an earlier
        // list or drawer fetch put it.
        if (!isNetworkAvailable()) {
            query.fromLocalDatastore();
        }
        // The "id" argument is required, so whoever creates the fragment must set arguments. Any
        // error, such as a page that is not found, leaves the layout as it was inflated.
        query.getInBackground( this.getArguments().getString("id"), new GetCallback<ParseObject>() {
            @Override
            public void done(final ParseObject object, ParseException e) {
                if (e != null) {
                    return;
                }
                // Unpins and then pins the fetched page again, so that it stays in the local
                // datastore for the offline branch above.
                object.unpinInBackground();
                object.pinInBackground();
                // Opened by id alone (from a push), the page itself gives its type.
                if (ArticleFragment.this.getArguments().getString("type") == null) {
                    ArticleFragment.this.getArguments().putString("type", (String) object.get("type"));
                }
                // A page without a type shows neither HTML content nor a video.
                if (ArticleFragment.this.getArguments().getString("type") != null && !ArticleFragment.this.getArguments().getString("type").equals("VIDEO")){
                    // The WebView is looked up only for non-video pages, so content stays null for
                    // videos and share then does nothing.
                    content = view.findViewById(R.id.article);

                    // on below line we are setting the web chrome client for our webview.
                    ArticleFragment.this.content.setWebChromeClient(new WebChromeClient());

                    // on below line we are getting webview settings and setting java script enabled as true.
                    WebSettings webSettings = ArticleFragment.this.content.getSettings();
                    // The share action's script also depends on JavaScript in this WebView.
                    webSettings.setJavaScriptEnabled(true);
                    // A missing "content" field still loads an empty paragraph, so the WebView
                    // always gets a document. The content goes as base64, so that '#', '%' and
                    // non-ASCII letters reach it as they are.
                    if(object.get("content")!=null) {
                        ArticleFragment.this.content.loadData(Base64.encodeToString(object.get("content").toString().getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html", "base64");
                    } else {
                        ArticleFragment.this.content.loadData("<p></p>", "text/html", null);
                    }
                }
                // The type is read again after the page may have filled it in above, so a pushed
                // video page also takes this branch.
                if(getContext() != null && ArticleFragment.this.getArguments().getString("type") != null && ArticleFragment.this.getArguments().getString("type").equals("VIDEO")) {
                    // Only video pages get a visible player frame and the back-key hook below,
                    // while the fragment is attached, as the player's key is one of its strings.
                    ArticleFragment.this.youtubeFrameLayout.setVisibility(View.VISIBLE);
                    // The root view takes focus so that it receives key events, which the key
                    // listener needs in order to see the back key.
                    view.setFocusableInTouchMode(true);
                    view.requestFocus();
                    view.setOnKeyListener( new View.OnKeyListener() {
                        @Override
                        public boolean onKey( View v, int keyCode, KeyEvent event )
                        {
                            if( keyCode == KeyEvent.KEYCODE_BACK && youTubePlayer != null && isFullscreen)
                            {
                                System.out.println("KEYKCODE_BACK");
                                youTubePlayer.setFullscreen(false);
                            }
                            // Returning false leaves the back key unconsumed, so normal back
                            // handling still runs after leaving fullscreen.
                            return false;
                        }
                    } );
                    YouTubePlayer.OnFullscreenListener onFullscreenListener = new YouTubePlayer.OnFullscreenListener() {
                        @Override
                        public void onFullscreen( boolean fullscreen) {
                            isFullscreen = fullscreen;
                            // Leaving fullscreen forces portrait; entering it changes nothing
                            // here.
                            if(!isFullscreen) {
                                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            }
                        }
                    };

                    mOnInitializedListener = new YouTubePlayer.OnInitializedListener() {
                            @Override
                            public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                                                YouTubePlayer player, boolean wasRestored) {
                                // Each video page needs a "videoId" field; its string form is the
                                // id handed to the player.
                                player.loadVideo( object.get("videoId").toString());
                                player.setOnFullscreenListener(onFullscreenListener);
                                // Stored after the listener is set; from this point on, the
                                // back-key hook can act on the player.
                                youTubePlayer = player;
                            }

                            @Override
                            public void onInitializationFailure(YouTubePlayer.Provider provider,
                                                                YouTubeInitializationResult result) {

                            }
                    };
                    // Initialization is asynchronous; the listener above receives the player, and
                    // a failure is ignored.
                    youTubePlayerFragment.initialize( getString(R.string.youtube_player_api_key), mOnInitializedListener);
                }
            }
        });

        return this.view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaving the article, for instance while a video is fullscreen in landscape, returns the
        // activity to portrait.
        this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A resumed fragment starts out of fullscreen, so the back key is not intercepted on a
        // stale flag.
        this.isFullscreen = false;
        this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.share_menu, menu);
        // The shared menu also holds a search item, which is hidden on an article.
        menu.findItem(R.id.search).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    public boolean onOptionsItemSelected( final MenuItem item) {
        if (item.getItemId() == R.id.shareButton) {
            if (this.content!=null) {
                // The script returns the body's text lines as an array, which the WebView hands
                // back as a JSON string; for example, lines Hello and World arrive as
                // ["Hello","World"].
                this.content.evaluateJavascript("(function() { return (document.getElementsByTagName('body')[0].innerText.split(/\\r?\\n|\\r/g)); })();", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue( String value) {
                        // Splitting on commas gives ["Hello" and "World"], and each gets a line
                        // separator. The replace below strips brackets, pipes and double and
                        // single quotes, leaving Hello and World on their own lines. A comma
                        // inside a line also starts a new line, and apostrophes in the text are
                        // dropped.
                        String[] parts = value.split(",");
                        String ret = "";
                        for (String part : parts) {
                            ret += part + System.getProperty("line.separator");
                        }
                        // Share Intent
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, ret.replaceAll("[\\[|\\]|\"|']",""));
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, "Wie möchtest du Teilen ?"));
                    }
                });
            }
        }
        // The share item is not reported as consumed; the base result is returned for every item.
        return super.onOptionsItemSelected(item);
    }

    //Network System States
    private boolean isNetworkAvailable() {
        // Throws if the fragment has no activity; here it runs only from onCreateView, while the
        // fragment is attached.
        ConnectivityManager connectivityManager = (ConnectivityManager) Objects.requireNonNull(this.getActivity()).getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
