/*
 * Presents users as cards in a RecyclerView, each with a main photo, first name, date of birth
 * text and unique id. The adapter keeps the caller's list by reference, and itemsadd appends more
 * users to that same list. Row taps reach the caller's ItemClickListener1 through
 * onPositionClicked and long presses through onLongClicked, both with the row position.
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
import com.torvania.talkwee.Modal.User;
import com.torvania.talkwee.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CardviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    PlacesViewHolder placesViewHolder = null;
    ArrayList<User> users;
    ItemClickListener1 itemClickListener1;
    public CardviewAdapter(Context mainActivity, ArrayList<User> users, ItemClickListener1 itemClickListener1) {
        this.context = mainActivity;
        // The caller's list is stored directly, so itemsadd and the caller both change this one
        // list.
        this.users = users;
        this.itemClickListener1 = itemClickListener1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layout; //inflates the row layout
        layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.singlecard, parent, false);
        return new PlacesViewHolder(layout, itemClickListener1);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        placesViewHolder = (PlacesViewHolder) holder;

        placesViewHolder.txtuser.setText(users.get(position).getFirstname());
        // The date of birth string is shown as given; no age is computed from it.
        placesViewHolder.txtage.setText(users.get(position).getDob());

        // The unique id goes into the view looked up as txtimgscount.
        placesViewHolder.txtimgscount.setText(users.get(position).getUniqid());
        // The placeholder and the error image are the same drawable, so a failed load looks the
        // same as one still in progress.
        Picasso.get().load(users.get(position).getPhoto()).placeholder(R.drawable.talkweereplaceloading).error(R.drawable.talkweereplaceloading).into(placesViewHolder.imgmainuser);


    }

    /**
     * Appends without notifying RecyclerView, so the caller must call a notify method afterwards
     * or the new rows won't appear. An empty list adds nothing.
     */
    public void itemsadd(ArrayList<User> list) {
        users.addAll(list);
    }

    /**
     * One view type per position means holders are only reused for the same row.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public static class PlacesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener{
        ImageView imgmainuser;
        View view;
        TextView txtage,txtimgscount, txtuser;
        ItemClickListener1 itemClickListener1;

        public PlacesViewHolder(@NonNull View itemView, ItemClickListener1 itemClickListener1) {
            super(itemView);
            this.itemClickListener1 = itemClickListener1;
            view = itemView;
            imgmainuser = view.findViewById(R.id.imgmainuser);
            txtage = view.findViewById(R.id.txtage);
            txtimgscount = view.findViewById(R.id.txtimgscount);
            txtuser = view.findViewById(R.id.txtname);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);

        }

        @Override
        public void onClick(View v) {
            itemClickListener1.onPositionClicked(v, getAdapterPosition());
        }

        /**
         * Returning false marks the long press as not handled, so when the finger lifts Android
         * also delivers a normal click and onPositionClicked runs too.
         */
        @Override
        public boolean onLongClick(View v) {
            itemClickListener1.onLongClicked(getAdapterPosition());
            return false;
        }
    }
}
