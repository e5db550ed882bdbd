/*
 * Binds each User in the caller's list to a host card: first name, thumb loaded by Picasso, and
 * the live label and viewer figure for hosts whose gender field holds "true". Taps go to the
 * ItemClickListener1 with the row's position.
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

/**
 * Host cards of the Live tab: name and thumb; a live host (gender "true") also shows that it is
 * live and its viewer figure, which LiveFragment keeps in dob.
 */
public class MainHostLiveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * Held as given, not copied; changes show only after a notify call on this adapter.
     */
    ArrayList<User> users;
    ItemClickListener1 itemClickListener1;

    public MainHostLiveAdapter(Context mainActivity, ArrayList<User> users, ItemClickListener1 itemClickListener1) {
        this.context = mainActivity;
        this.users = users;
        this.itemClickListener1 = itemClickListener1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.hostsingle, parent, false);
        return new PlacesViewHolder(layout, itemClickListener1);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PlacesViewHolder placesViewHolder = (PlacesViewHolder) holder;
        User user = users.get(position);
        placesViewHolder.txtname.setText(user.getFirstname());
        // The loading drawable stands in while the image loads and stays if the load fails.
        Picasso.get().load(user.getThumb()).placeholder(R.drawable.talkweereplaceloading)
                .error(R.drawable.talkweereplaceloading).into(placesViewHolder.img);
        // Exact, case-sensitive match; a null gender throws here.
        boolean live = user.getGender().equals("true");
        // Visibility and text are set in both branches on every bind because holders are reused: a
        // card last bound to a live host would otherwise keep its labels.
        placesViewHolder.txtlive.setVisibility(live ? View.VISIBLE : View.GONE);
        placesViewHolder.txtviewers.setVisibility(live ? View.VISIBLE : View.GONE);
        // The viewer figure is read through getDob, which returns User's age field.
        placesViewHolder.txtviewers.setText(live ? user.getDob() : "");
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public static class PlacesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView img;
        TextView txtname, txtlive, txtviewers;
        ItemClickListener1 itemClickListener1;

        public PlacesViewHolder(@NonNull View itemView, ItemClickListener1 itemClickListener1) {
            super(itemView);
            this.itemClickListener1 = itemClickListener1;
            img = itemView.findViewById(R.id.img);
            txtname = itemView.findViewById(R.id.txtname);
            txtlive = itemView.findViewById(R.id.txtlive);
            txtviewers = itemView.findViewById(R.id.txtviewers);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Same listener for every row; the position may be -1 (NO_POSITION) if the row is not
            // laid out.
            itemClickListener1.onPositionClicked(v, getAdapterPosition());
        }
    }
}
