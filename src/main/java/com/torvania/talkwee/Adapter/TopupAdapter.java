/*
 * Binds each User to a row with its first name and thumb, and reports taps on the whole row and on
 * one chosen child view to the same ItemClickListener1. The public constructor uses the
 * topupsingle layout with imgmsg as that child; the package-private one takes any layout and child
 * id, and UserAdapter uses it to reuse this binding and click wiring with its own row.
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

/** Rows of top-up agents: name, thumb and a message icon (imgmsg); a tap on the row or the icon is passed on. */
public class TopupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    ArrayList<User> users;
    ItemClickListener1 itemClickListener1;
    /**
     * Layout resource of each row, and id of the extra tappable view inside it.
     */
    int layout, actionid;

    public TopupAdapter(Context mainActivity, ArrayList<User> users, ItemClickListener1 itemClickListener1) {
        this(mainActivity, users, itemClickListener1, R.layout.topupsingle, R.id.imgmsg);
    }

    /** A row of the given layout, whose view actionid passes its taps on as well. */
    TopupAdapter(Context mainActivity, ArrayList<User> users, ItemClickListener1 itemClickListener1, int layout, int actionid) {
        this.context = mainActivity;
        this.users = users;
        this.itemClickListener1 = itemClickListener1;
        this.layout = layout;
        this.actionid = actionid;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // this.layout, because the local variable shadows the field.
        View layout = LayoutInflater.from(parent.getContext()).inflate(this.layout, parent, false);
        return new PlacesViewHolder(layout, itemClickListener1, actionid);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PlacesViewHolder placesViewHolder = (PlacesViewHolder) holder;
        placesViewHolder.txtname.setText(users.get(position).getFirstname());
        Picasso.get().load(users.get(position).getThumb()).placeholder(R.drawable.talkweereplaceloading)
                .error(R.drawable.talkweereplaceloading).into(placesViewHolder.img);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public static class PlacesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView img;
        View action;
        TextView txtname;
        ItemClickListener1 itemClickListener1;

        public PlacesViewHolder(@NonNull View itemView, ItemClickListener1 itemClickListener1, int actionid) {
            super(itemView);
            this.itemClickListener1 = itemClickListener1;
            txtname = itemView.findViewById(R.id.txtname);
            img = itemView.findViewById(R.id.img);
            // The id must exist in the row layout; otherwise findViewById gives null and setting
            // its listener throws.
            action = itemView.findViewById(actionid);
            itemView.setOnClickListener(this);
            action.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Row and action call the same method; the listener tells them apart by v, e.g.
            // whether v.getId() equals the action id.
            itemClickListener1.onPositionClicked(v, getAdapterPosition());
        }
    }
}
