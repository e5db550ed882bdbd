/*
 * Lists cashout records as rows with an invoice label, status, diamond count and formatted date.
 * Each bind reads the Cashout at that position and turns its time, taken as seconds since the
 * epoch, into a long date string. Taps on the status text go to the caller's ItemClickListener1
 * with the row position.
 */
package com.torvania.talkwee.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torvania.talkwee.Interface.ItemClickListener1;
import com.torvania.talkwee.Modal.Cashout;
import com.torvania.talkwee.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class CashoutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    PlacesViewHolder placesViewHolder = null;
    ArrayList<Cashout> cashouts;
    ItemClickListener1 itemClickListener1;

    public CashoutAdapter(Context mainActivity, ArrayList<Cashout> cashouts, ItemClickListener1 itemClickListener1) {
        this.context = mainActivity;
        this.cashouts = cashouts;
        this.itemClickListener1 = itemClickListener1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layout; //inflates the row layout
        layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.cashoutsingle, parent, false);
        return new PlacesViewHolder(layout, itemClickListener1);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        placesViewHolder = (PlacesViewHolder) holder;
        // The id gets a "tw" prefix, so id 57 shows as "Invoice tw57".
        placesViewHolder.txtinvoice.setText("Invoice tw"+cashouts.get(position).getId());
        placesViewHolder.txtstatus.setText(cashouts.get(position).getStatus());
        // Concatenating with a string turns the count into text, for example 120 becomes "120 ".
        placesViewHolder.txtdimonds.setText(cashouts.get(position).getDimonds()+" ");


        Calendar calendar = Calendar.getInstance();
        // getTime is treated as seconds, so it is multiplied by 1000L, for example 86400 becomes
        // 86400000 ms. The long literal keeps the product in long arithmetic even if getTime
        // returns an int.
        calendar.setTimeInMillis(cashouts.get(position).getTime() * 1000L);
        // A new formatter is built on every bind. It uses the default locale, and the Calendar
        // uses the default time zone, so the shown day can differ between devices.
        SimpleDateFormat fmt = new SimpleDateFormat("MMMM d, yyyy");
        placesViewHolder.txtdate.setText(""+ fmt.format(calendar.getTime()));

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
        return cashouts.size();
    }

    public static class PlacesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener{
        View view;
        TextView txtdimonds,txtstatus,txtdate, txtinvoice;
        ItemClickListener1 itemClickListener1;

        public PlacesViewHolder(@NonNull View itemView, ItemClickListener1 itemClickListener1) {
            super(itemView);
            this.itemClickListener1 = itemClickListener1;
            view = itemView;
            txtdimonds = view.findViewById(R.id.headingdiamondsidone);
            txtstatus = view.findViewById(R.id.txtstatus);
            txtdate = view.findViewById(R.id.dateidone);
            txtinvoice = view.findViewById(R.id.invoiceidone);
            // Only the status text listens for taps, so tapping elsewhere in the row does nothing.
            txtstatus.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            itemClickListener1.onPositionClicked(v, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            itemClickListener1.onLongClicked(getAdapterPosition());
            return false;
        }
    }
}
