/*
 * Lists past live streams and can narrow them to a range of days. The caller's list is held as
 * given; a Filter builds a second list on a worker thread, publishResults stores it in
 * filteredlist, and shown() picks whichever of the two is active, so binding, item count, gettime
 * and getcount all follow the current filter. Start and end times are strings of epoch seconds,
 * parsed on every use.
 */
package com.torvania.talkwee.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torvania.talkwee.Interface.ItemClickListener1;
import com.torvania.talkwee.Modal.Livesingle;
import com.torvania.talkwee.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Rows of past live streams. The filter takes "startMs,endMs" and keeps the streams that started on
 * those days, both days included; an empty constraint shows the whole list again.
 */
public class LiveHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    Context context;
    ArrayList<Livesingle> livesingles; // the caller's full list
    ArrayList<Livesingle> filteredlist; // null while no filter is set
    ItemClickListener1 itemClickListener1;

    public LiveHistoryAdapter(Context mainActivity, ArrayList<Livesingle> livesingles, ItemClickListener1 itemClickListener1) {
        this.context = mainActivity;
        this.livesingles = livesingles;
        this.itemClickListener1 = itemClickListener1;
    }

    /**
     * Every read of rows goes through here; an empty constraint's results carry null values, which
     * land in filteredlist and bring back the full list.
     */
    ArrayList<Livesingle> shown() {
        return filteredlist == null ? livesingles : filteredlist;
    }

    /**
     * Stream length in seconds, end minus start; e.g. start 1000 and end 4725 give 3725.
     * Long.parseLong throws on a time that is not a whole number.
     */
    static long length(Livesingle live) {
        return Long.parseLong(live.getEndtime()) - Long.parseLong(live.getStarttime());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.livehistorysingle, parent, false);
        return new PlacesViewHolder(layout, itemClickListener1);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PlacesViewHolder placesViewHolder = (PlacesViewHolder) holder;
        Livesingle live = shown().get(position);
        long seconds = length(live);
        placesViewHolder.txttitle.setText(live.getTitle());
        // Start seconds are scaled to milliseconds for Date and formatted on a 12-hour clock in
        // the device's time zone.
        placesViewHolder.txtdate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm a").format(new Date(Long.parseLong(live.getStarttime()) * 1000L)));
        // 3725 s shows as 01:02:05; hours are not wrapped at 24, so 90000 s shows as 25:00:00.
        placesViewHolder.txttime.setText(String.format("%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60));
    }

    @Override
    public int getItemCount() {
        return shown().size();
    }

    /** The summed length, in seconds, of the streams shown. */
    public long gettime() {
        long total = 0;
        for (Livesingle live : shown()) {
            total += length(live);
        }
        return total;
    }

    public int getcount() {
        return shown().size();
    }

    /**
     * Local midnight, in the default time zone, of the day that holds millis.
     */
    static long daystart(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // results.values stays null, so publishResults clears the filter.
                if (constraint == null || constraint.length() == 0) {
                    return results;
                }
                // Both parts must be millisecond numbers; a constraint without a comma or with
                // non-numeric parts throws.
                String[] range = constraint.toString().split(",");
                long from = daystart(Long.parseLong(range[0]));
                Calendar to = Calendar.getInstance();
                to.setTimeInMillis(daystart(Long.parseLong(range[1])));
                // Adding one calendar day rather than 24 hours of milliseconds keeps the end at
                // the next local midnight even across a daylight-saving change; the window is
                // [from, to), so the whole end day counts.
                to.add(Calendar.DATE, 1);
                ArrayList<Livesingle> list = new ArrayList<>();
                // Walks a copy of the full list, never an earlier filtered result, so each filter
                // starts from every stream.
                for (Livesingle live : new ArrayList<>(livesingles)) {
                    // Seconds to milliseconds, to compare with the day bounds.
                    long start = Long.parseLong(live.getStarttime()) * 1000L;
                    if (start >= from && start < to.getTimeInMillis()) {
                        list.add(live);
                    }
                }
                results.values = list;
                results.count = list.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread; a null here means no filter.
                filteredlist = (ArrayList<Livesingle>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public static class PlacesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txttitle, txtdate, txttime;
        ItemClickListener1 itemClickListener1;

        public PlacesViewHolder(@NonNull View itemView, ItemClickListener1 itemClickListener1) {
            super(itemView);
            this.itemClickListener1 = itemClickListener1;
            txttitle = itemView.findViewById(R.id.txttitle);
            txtdate = itemView.findViewById(R.id.txtdate);
            txttime = itemView.findViewById(R.id.txttime);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives RecyclerView.NO_POSITION (-1) while the row's position is
            // not settled, and that value is passed on unchanged.
            itemClickListener1.onPositionClicked(v, getAdapterPosition());
        }
    }
}
