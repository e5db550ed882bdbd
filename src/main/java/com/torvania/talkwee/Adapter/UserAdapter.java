package com.torvania.talkwee.Adapter;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torvania.talkwee.Interface.ItemClickListener1;
import com.torvania.talkwee.Modal.User;
import com.torvania.talkwee.R;

import java.util.ArrayList;

/** Rows of found users: name, thumb and a follow control (txtfollow) that shows whether a request or friendship stands. */
public class UserAdapter extends TopupAdapter {

    public UserAdapter(Context mainActivity, ArrayList<User> users, ItemClickListener1 itemClickListener1) {
        super(mainActivity, users, itemClickListener1, R.layout.usersingle, R.id.txtfollow);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ((TextView) ((PlacesViewHolder) holder).action).setText(users.get(position).isIsfriend() ? "Added" : "Follow");
    }
}
