/*
 * Lists pending call requests in a RecyclerView, each row showing the caller's thumbnail, first
 * name, and username with unique id. The islive flag given at construction decides, for every row,
 * whether the accept and reject buttons appear. Taps on those two buttons go to the caller's
 * ItemClickListener1 with the tapped view and the row position, so one callback handles both
 * choices.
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
import com.torvania.talkwee.Modal.CallRequest;
import com.torvania.talkwee.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Callwaitingadapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    PlacesViewHolder placesViewHolder = null;
    ArrayList<CallRequest> callRequests;
    ItemClickListener1 itemClickListener1;
    /**
     * Only the constructor sets this in this class, so every row shares one visibility mode for
     * the adapter's lifetime.
     */
    boolean islive;
    public Callwaitingadapter(Context mainActivity, ArrayList<CallRequest> callRequests,boolean islive, ItemClickListener1 itemClickListener1) {
        this.context = mainActivity;
        this.callRequests = new ArrayList<>();
        this.islive=islive;
        this.callRequests = callRequests;
        this.itemClickListener1 = itemClickListener1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layout; //inflates the row layout
        layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.singlecallwaiting, parent, false);
        return new PlacesViewHolder(layout, itemClickListener1);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        placesViewHolder = (PlacesViewHolder) holder;
        // The thumbnail loads with Picasso's default caching, and a failed load shows the call
        // drawable.
        Picasso.get().load(callRequests.get(position).getUser().getThumb()).error(R.drawable.call).into(placesViewHolder.img);
        placesViewHolder.txttitle.setText(callRequests.get(position).getUser().getFirstname());
        // Builds text such as " alice  ID: 1042", with a leading space and two spaces before the
        // ID label.
        placesViewHolder.livestatus.setText(" "+callRequests.get(position).getUser().getUsername() +"  ID: " + callRequests.get(position).getUser().getUniqid());
        // Both branches set visibility explicitly, so a reused holder never keeps the state from
        // an earlier bind.
        if (!islive) {
            placesViewHolder.txtaccept.setVisibility(View.GONE);
            placesViewHolder.txtreject.setVisibility(View.GONE);

        } else {
            placesViewHolder.txtaccept.setVisibility(View.VISIBLE);
            placesViewHolder.txtreject.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returning the position makes each row its own view type, so holders are only reused for the
     * same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return callRequests.size();
    }

    public static class PlacesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView img;
        View view;
        TextView txttitle,livestatus;
        TextView txtreject, txtaccept;
        ItemClickListener1 itemClickListener1;

        public PlacesViewHolder(@NonNull View itemView, ItemClickListener1 itemClickListener1) {
            super(itemView);
            this.itemClickListener1 = itemClickListener1;
            view = itemView;
            img = view.findViewById(R.id.imageview);
            txtaccept = view.findViewById(R.id.txtaccept);
            txtreject = view.findViewById(R.id.txtreject);
            txttitle = view.findViewById(R.id.name);
            livestatus=view.findViewById(R.id.onlinestatus);
            txtreject.setOnClickListener(this);
            txtaccept.setOnClickListener(this);
        }

        /**
         * Accept and reject share this handler, and only the view argument tells them apart.
         */
        @Override
        public void onClick(View v) {
            itemClickListener1.onPositionClicked(v, getAdapterPosition());
        }
    }
}
