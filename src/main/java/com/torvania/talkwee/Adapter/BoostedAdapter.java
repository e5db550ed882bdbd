/*
 * Shows Boosted entries as RecyclerView rows, each with a photo, name, age and country.
 * onCreateViewHolder inflates a row and hands it the shared click listener, and onBindViewHolder
 * fills that row from the list entry at its position. Taps on the row's message and add buttons go
 * back to the caller's ItemClickListener1 with the tapped view and the row position, so the caller
 * can tell which button was pressed.
 */
package com.torvania.talkwee.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torvania.talkwee.Interface.ItemClickListener1;
import com.torvania.talkwee.Modal.Boosted;
import com.torvania.talkwee.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class BoostedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * Holds only the holder bound most recently; each bind overwrites it.
     */
    PlacesViewHolder placesViewHolder = null;
    ArrayList<Boosted> boostedList;
    ItemClickListener1 itemClickListener1;

    public BoostedAdapter(Context mainActivity, ArrayList<Boosted> boostedList, ItemClickListener1 itemClickListener1) {
        this.context = mainActivity;
        this.boostedList = new ArrayList<>();
        // The adapter keeps the caller's list by reference, so changes the caller makes to it show
        // up after a notify call.
        this.boostedList = boostedList;
        this.itemClickListener1 = itemClickListener1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layout; //inflates the row layout
        layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.boostedsingle, parent, false);
        return new PlacesViewHolder(layout, itemClickListener1);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        placesViewHolder = (PlacesViewHolder) holder;
        // The photo is loaded without reading Picasso's memory or disk caches, so each bind
        // fetches it again; if the load fails, the loading drawable is shown instead.
        Picasso.get().load(boostedList.get(position).getImage()).networkPolicy(NetworkPolicy.NO_CACHE)
                .memoryPolicy(MemoryPolicy.NO_CACHE).error(R.drawable.talkweereplaceloading).into(placesViewHolder.img);
        placesViewHolder.txtname.setText(boostedList.get(position).getName());
        // The age gets a unit suffix, so 24 becomes "24 Years".
        placesViewHolder.txtage.setText(boostedList.get(position).getAge() + " Years");
        placesViewHolder.txtaddress.setText(boostedList.get(position).getCountry());


    }

    /**
     * Returning the position makes each row its own view type, so a holder is only reused for the
     * same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return boostedList.size();
    }

    public static class PlacesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView img, btnmsg, btnadd;
        View view;
        TextView txtname, txtage, txtaddress;
        ItemClickListener1 itemClickListener1;

        public PlacesViewHolder(@NonNull View itemView, ItemClickListener1 itemClickListener1) {
            super(itemView);
            this.itemClickListener1 = itemClickListener1;
            view = itemView;
            txtname = view.findViewById(R.id.txtname);
            txtaddress = view.findViewById(R.id.txtaddress);
            txtage = view.findViewById(R.id.txtage);
            img = view.findViewById(R.id.img);
            btnadd = view.findViewById(R.id.btnadd);
            btnmsg = view.findViewById(R.id.btnmsg);
            btnmsg.setOnClickListener(this);
            btnadd.setOnClickListener(this);

        }

        /**
         * getAdapterPosition returns RecyclerView.NO_POSITION when the row is no longer bound, and
         * that value is passed on unchanged.
         */
        @Override
        public void onClick(View v) {
            itemClickListener1.onPositionClicked(v, getAdapterPosition());
        }
    }
}
