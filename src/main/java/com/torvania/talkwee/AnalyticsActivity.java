/*
 * Shows the signed-in user's past live streams in a list, fetched from the backend, with a total
 * count and total duration that can be narrowed to a date range. getlist runs on every resume and
 * on pull-to-refresh: it resets the date label and the adapter filter, requests the streams for
 * useruid, refills the livesingles list the adapter displays, and after a delay writes the totals
 * into txtdetail. Tapping txtdate opens the range picker, whose selection filters the rows already
 * loaded and recomputes the totals from the adapter's filtered count and time.
 */
package com.torvania.talkwee;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.andrewjapar.rangedatepicker.CalendarPicker;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torvania.talkwee.Adapter.LiveHistoryAdapter;
import com.torvania.talkwee.Interface.ItemClickListener1;
import com.torvania.talkwee.Modal.Livesingle;
import com.torvania.talkwee.Services.MySingleton;
import com.google.firebase.auth.FirebaseAuth;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsActivity extends AppCompatActivity {
    CalendarPicker calendar_view;
    LiveHistoryAdapter mainHostLiveAdapter;
    /**
     * Backing list handed to mainHostLiveAdapter; getlist clears and refills it in place, so it
     * must stay the same instance the adapter was built with.
     */
    ArrayList<Livesingle> livesingles;
    RecyclerView recyler;
    SwipeRefreshLayout swip;
    TextView txtdetail;
    /**
     * Uid of the signed-in user, read once in onCreate and appended to the fetch URL as the uid
     * query parameter.
     */
    String useruid;
    /**
     * Container of the calendar picker: made visible by showdatedialog and hidden again as soon as
     * a range is picked.
     */
    LinearLayout lrncal;
    TextView txtdate;
    /**
     * Takes a View so it matches the signature of a click handler; it just closes the screen.
     */
    public void finishthis(View v)
    {
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analytics);
        txtdetail=findViewById(R.id.txtcount);
        lrncal=findViewById(R.id.lrncal);
        calendar_view=findViewById(R.id.calendar_view);
        txtdate=findViewById(R.id.txtdate);
        swip=findViewById(R.id.swip);
        recyler=findViewById(R.id.recyler);
       // Created before the adapter because the adapter is constructed over this list.
       livesingles=new ArrayList<>();

       recyler.hasFixedSize();
        // Set here, before onResume first calls getlist, which needs it for the request URL.
        useruid= FirebaseAuth.getInstance().getCurrentUser().getUid();
       recyler.setLayoutManager(new LinearLayoutManager(AnalyticsActivity.this));
        // Both click callbacks are empty, so tapping or long-pressing a row does nothing on this
        // screen.
        mainHostLiveAdapter=new LiveHistoryAdapter(AnalyticsActivity.this, livesingles, new ItemClickListener1() {
            @Override
            public void onPositionClicked(View v, int position) {

            }

            @Override
            public void onLongClicked(int position) {

            }
        });
        recyler.setAdapter(mainHostLiveAdapter);
        // Pulling to refresh reloads everything from the server and, through getlist, also clears
        // any date filter.
        swip.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                getlist();

            }
        });
        txtdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                showdatedialog();
            }
        });

    }
    /**
     * Sets the picker to range mode between a fixed earliest instant and now, registers what
     * happens on a picked range, then reveals the picker; no new request is made, the range only
     * filters rows already in the adapter.
     */
    void showdatedialog()
    {
        Calendar mindate=Calendar.getInstance();
        // Earliest selectable instant, given as epoch milliseconds.
        mindate.setTimeInMillis(1610685080816L);
        // A fresh Calendar holds the current moment, so the range cannot extend into the future.
        Calendar maxdate=Calendar.getInstance();
        calendar_view.setMode(CalendarPicker.SelectionMode.RANGE);
        calendar_view.setRangeDate(mindate.getTime(),maxdate.getTime());
        calendar_view.setOnRangeSelectedListener(new Function4<Date, Date, String, String, Unit>() {
            @Override
            public Unit invoke(final Date startDate, final Date endDate, String startDateString, String endDateString) {

                // The constraint passed to the adapter's filter is the start and end as epoch
                // milliseconds joined by a comma.
                mainHostLiveAdapter.getFilter().filter(startDate.getTime()+","+endDate.getTime());
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                txtdate.setText(simpleDateFormat.format(startDate)+" to "+simpleDateFormat.format(endDate));
                // give the filter time to finish before reading the totals
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        long totaltime= mainHostLiveAdapter.gettime();
                        // totaltime is split as seconds; for 3725 this gives hour 1, minutes (3725
                        // % 3600) / 60 = 2, seconds 3725 % 60 = 5, formatted as 01:02:05.
                        long hour = totaltime / 3600;
                        long minutes = (totaltime % 3600) / 60;
                        long seconds = totaltime % 60;

                        String timeString = String.format("%02d:%02d:%02d", hour, minutes, seconds);

                        // Uses the adapter's count rather than livesingles.size(), because the
                        // list still holds every record while the adapter shows only the filtered
                        // ones.
                        txtdetail.setText("Total Lives "+mainHostLiveAdapter.getcount()+"    Total time "+timeString);
                    }
                },500);
                lrncal.setVisibility(View.GONE);



                // Returning null satisfies the Unit return type of the Kotlin callback.
                return null;
            }
        });
        lrncal.setVisibility(View.VISIBLE);


    }
    /**
     * Runs on the first start after onCreate and every time the screen returns, so the list is
     * reloaded from the server each time.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        getlist();
    }
    public void getlist()
    {
        // Label and empty filter constraint are reset first so the reloaded list shows all
        // records, not a leftover range.
        txtdate.setText("All Record");
        mainHostLiveAdapter.getFilter().filter("");
        // Spinner stays on until either the success or the error listener turns it off.
        swip.setRefreshing(true);

        final RequestQueue requestQueue;
        requestQueue= MySingleton.getInstance(AnalyticsActivity.this).getRequestQueue();
        String main="https://app-backend.example/Api/Singlelive/getsingleuserstreams.php?uid="+useruid;
        StringRequest stringRequest=new StringRequest(Request.Method.GET, main,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response)
                    {
                        swip.setRefreshing(false);
                        // Rows are cleared before parsing, so an error flag or malformed JSON
                        // leaves the list empty rather than stale.
                        livesingles.clear();
                        mainHostLiveAdapter.notifyDataSetChanged();

                        try {

                            JSONObject object =new JSONObject(response);
                            Boolean error=object.getBoolean("error");

                            // The records object is read before the error flag is checked, so a
                            // response without it goes to the JSONException branch instead of the
                            // no-data toast.
                            JSONObject record=object.getJSONObject("records");

                            if (!error)
                            {

                                JSONArray jsonArray=record.getJSONArray("records");


                                for (int i=0;i<jsonArray.length();i++)
                                {
                                    JSONObject object1=jsonArray.getJSONObject(i);
                                    // Every listed key must be present; getString throws for a
                                    // missing one and the catch below takes over.
                                    Livesingle livesingle=new Livesingle(object1.getString("id"),object1.getString("uid"),object1.getString("title")
                                            ,object1.getString("starttime"),object1.getString("endtime"),object1.getString("status"),
                                            object1.getString("earning"),object1.getString("streamid"),object1.getString("thumb"),
                                            object1.getString("loc"));


                                    livesingles.add(livesingle);


                                }

                              // One notification after the whole loop rather than one per row.
                              mainHostLiveAdapter.notifyDataSetChanged();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        long totaltime= mainHostLiveAdapter.gettime();
                                        long hour = totaltime / 3600;
                                        long minutes = (totaltime % 3600) / 60;
                                        long seconds = totaltime % 60;

                                        String timeString = String.format("%02d:%02d:%02d", hour, minutes, seconds);

                                        // Here the filter was reset to empty, so the full list
                                        // size equals the number of rows shown.
                                        txtdetail.setText("Total Lives "+livesingles.size()+"    Total time "+timeString);
                                    }
                                },500);



                            }
                            else
                            {
                                // Error flag set by the server: the list stays empty and only a
                                // toast is shown.
                                Toast.makeText(AnalyticsActivity.this,"No Data Found ",Toast.LENGTH_SHORT).show();
                            }

                        }
                        catch (JSONException e)
                        {

                            e.printStackTrace();
                            Toast.makeText(AnalyticsActivity.this,"Jsonaa"+e.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // On a network failure the list is not cleared, so previously loaded rows stay
                // visible.
                swip.setRefreshing(false);
               if (error!=null)
               {
                   Log.e("error",""+error.getLocalizedMessage());

               }


            }
        })
        {
            // Volley sends these parameters only in a request body, so for this GET nothing is
            // added; the uid travels in the URL instead.
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();
                return params;
            }

        };


        // Each attempt waits up to 20000 ms, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);

    }

}
