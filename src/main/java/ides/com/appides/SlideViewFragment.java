/*
 * Shows one slide of a carousel. When its view is created, it queries the newest five Page
 * objects, skipping one fixed objectId and pages under two fixed parent ids. It then fills a title
 * and an image from the result at this fragment's position. The image bytes come from a second
 * background call, so the title can appear before the picture. Tapping either view replaces the
 * main frame with an article or a list screen, chosen by the page's type, and puts that change on
 * the back stack.
 */
package ides.com.appides;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.parse.FindCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class SlideViewFragment extends Fragment {
    private final List<ParseObject> pages=new ArrayList<>();
    private Fragment mFragment;
    /**
     * Index into the query results, fixed when the fragment is built.
     */
    final int position;
    final ArrayList<ParseObject> lastArticles=new ArrayList<>();

    /**
     * position indexes the query results. It must be below 5; a slide whose position has no page
     * stays empty.
     */
    SlideViewFragment(int position){
        this.position=position;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        final View rootView=inflater.inflate(R.layout.page_slide, container, false);
        final TextView textView = rootView.findViewById(R.id.slideTitle);
        final ImageView imageView=rootView.findViewById(R.id.sliderImage);

        // Ordering newest first with a limit of 5 means position 0 is the latest matching page,
        // and positions 5 and above can never match.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Page");
        query.whereNotEqualTo("objectId", "twQUfHGeYY");
        query.whereNotContainedIn("parent", Arrays.asList("wvBKEHHO5c", "udu3E7GUy4"));
        query.orderByDescending("createdAt");
        query.setLimit(5);
        // Fall back to the cached pages when offline
        if(!isNetworkAvailable()){
            // Offline, only pages pinned earlier are searched, and slides beyond them stay empty.
            query.fromLocalDatastore();
        }
        // The callback runs after onCreateView has already returned rootView, so the views
        // captured from this inflation are filled in later.
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(final List<ParseObject> parseObjects, ParseException e) {
                // On error the slide keeps its empty layout, and the exception is only printed.
                if (e != null) {
                    e.printStackTrace();
                }else if (position < parseObjects.size()) {
                    // This is reached only when enough results came back: with 3 results,
                    // positions 0 to 2 load, while positions 3 and 4 stay blank.
                    ParseFile slideImage=(ParseFile) parseObjects.get(position).get("slideImage");

                    // A page with no slideImage still gets its title and click handlers below.
                    if(slideImage!=null){
                        slideImage.getDataInBackground(new GetDataCallback() {
                            @Override
                            public void done(byte[] data, @Nullable ParseException e) {
                                if(e!=null){
                                    // something went wrong
                                }else{
                                    // data has the bytes of the slide image
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    // Asks the decoder for a bitmap that can be changed after
                                    // decoding.
                                    options.inMutable=true;
                                    // decodeByteArray returns null for bytes it cannot decode, and
                                    // setImageBitmap(null) leaves the image empty.
                                    Bitmap bitmap=BitmapFactory.decodeByteArray(data,0,data.length,options);
                                    System.out.println(bitmap);
                                    imageView.setImageBitmap(bitmap);
                                }
                            }

                        });
                    }
                    // A page with no title throws NullPointerException here, before any click
                    // handler is attached.
                    textView.setText(Objects.requireNonNull(parseObjects.get(position).get("title")).toString());
                    // The image and the title both open the same page.
                    imageView.setOnClickListener(onClickItem(parseObjects.get(position)));
                    textView.setOnClickListener(onClickItem(parseObjects.get(position)));

                }
            }
        });
        return rootView;
    }

    /**
     * Returns a listener bound to one page, which reads the page's type and title at click time.
     */
    private View.OnClickListener onClickItem(final ParseObject item){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open the item's page, passing its id and type

                Bundle bundle=new Bundle();
                bundle.putString("id",item.getObjectId());
                // A page without a type throws NullPointerException on click.
                bundle.putString("type",item.get("type").toString());
                String itemTitle= (String) item.get("title");
                // The activity title is set before the switch, so the new screen opens under the
                // tapped page's title.
                Objects.requireNonNull(getActivity()).setTitle(itemTitle);


                // Only the exact strings ARTICLE and VIDEO open ArticleFragment; any other value,
                // including other casing, opens ListFragment.
                if((item.get("type").equals("ARTICLE"))||(item.get("type").equals("VIDEO"))){
                    ArticleFragment articleFragment=new ArticleFragment();
                    articleFragment.setArguments(bundle);


                    FragmentTransaction fragmentTransaction=getActivity().getSupportFragmentManager().beginTransaction();
                    // Only the article path gets slide animations, and the list path replaces the
                    // frame without them.
                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_right,R.anim.exit_to_left);
                    fragmentTransaction.replace(R.id.mainFrame,articleFragment,"ArticleFragment");
                    // Putting the change on the back stack lets Back return to the slider.
                    fragmentTransaction.addToBackStack(null).commit();

                }else{

                    ListFragment listFragment=new ListFragment();
                    listFragment.setArguments(bundle);


                    FragmentTransaction fragmentTransaction =getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.mainFrame,listFragment,"ListFragment");
                    fragmentTransaction.addToBackStack(null).commit();

                }
            }
        };
    }

    private boolean isNetworkAvailable(){
        // If the fragment is detached, getActivity is null and requireNonNull throws.
        ConnectivityManager cMgr = (ConnectivityManager) Objects.requireNonNull(getActivity()).getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cMgr.getActiveNetworkInfo();
        // True only when an active network exists and reports that it is connected.
        return (networkInfo!=null && networkInfo.isConnected());
    }
}
