/*
 * Feeds the image slider one page per URL in banners, loading each into the page's ImageView with
 * Picasso and using a loading drawable both during the wait and after a failed load.
 */
package com.torvania.talkwee.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torvania.talkwee.R;
import com.smarteist.autoimageslider.SliderViewAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/** Banner pages of the Live tab's slider, each the banner's image. */
public class SliderAdapterExample extends SliderViewAdapter<SliderAdapterExample.SliderAdapterVH> {
    Context context;
    /**
     * Image addresses, one per page; the list is held as given, so its size is the page count.
     */
    ArrayList<String> banners;

    public SliderAdapterExample(Context context, ArrayList<String> banners) {
        this.context = context;
        this.banners = banners;
    }

    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup parent) {
        return new SliderAdapterVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.slideritem, parent, false));
    }

    @Override
    public void onBindViewHolder(SliderAdapterVH viewHolder, int position) {
        Picasso.get().load(banners.get(position)).placeholder(R.drawable.talkweereplaceloading)
                .error(R.drawable.talkweereplaceloading).into(viewHolder.imageViewBackground);
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    static class SliderAdapterVH extends SliderViewAdapter.ViewHolder {
        ImageView imageViewBackground;

        /**
         * Looks up the image view once per page view, so binding does no lookup.
         */
        SliderAdapterVH(View itemView) {
            super(itemView);
            imageViewBackground = itemView.findViewById(R.id.imgslider);
        }
    }
}
