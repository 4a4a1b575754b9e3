/*
 * Pager adapter that builds one page view for each ParseObject in the list it is given. Each page
 * shows an image decoded from the file path held in media, with the text field as its caption.
 * instantiateItem returns the inflated view itself as the page key, and destroyItem removes that
 * same view.
 */
package ides.com.appides;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.parse.ParseObject;

import java.util.ArrayList;

public class SliderAdapter extends PagerAdapter {
    private ArrayList<ParseObject> videos=new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;

    public SliderAdapter(Context context,ArrayList<ParseObject> videos){
        this.context=context;
        // Keeps a reference to the caller's list, so getCount follows later changes made to that
        // list.
        this.videos=videos;
        this.inflater=LayoutInflater.from(context);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // This works because instantiateItem returns the view itself as the key.
        return view.equals(o);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View v=inflater.inflate(R.layout.video_slide,container,false);
        ImageView img = v.findViewById(R.id.slideImage);
        // decodeFile reads a local path and returns null if nothing can be decoded there, which
        // leaves the image blank; a missing media field throws NullPointerException.
        img.setImageBitmap(BitmapFactory.decodeFile(videos.get(position).get("media").toString()));
        TextView txt= v.findViewById(R.id.slideTitle);
        txt.setText(videos.get(position).get("text").toString());

        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        return videos.size();
    }
    /**
     * Saved pager state is ignored, so pages are rebuilt from the list.
     */
    @Override
    public void restoreState(Parcelable savedState, ClassLoader loader) {
        // Do Nothing
    }

}
