/*
 * Shows the signed-in user's gift total for one of three time windows: today, the current month so
 * far, or a range picked on a calendar. Each of the three buttons highlights itself, greys the
 * other two, and then works out a start and end time in milliseconds. All three paths, and
 * onResume, call getlist. getlist sends a GET request with those bounds in seconds and sums a
 * value per returned gift into txttotal. The progress bar is shown when a request starts and
 * hidden in both the success and error callbacks.
 */
package com.torvania.talkwee.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.andrewjapar.rangedatepicker.CalendarPicker;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torvania.talkwee.R;
import com.torvania.talkwee.Services.MySingleton;
import com.google.firebase.auth.FirebaseAuth;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftinganaliticsActivity extends AppCompatActivity {

    TextView txtmonth,txtdate,txttoday,txttotal;
    CalendarPicker calendar_view;
    LinearLayout lrncal;
    ProgressBar progressBar;
    /**
     * Holds the base query for the current user. It ends in "&" so getlist can append the start
     * and end parameters directly.
     */
    String url="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_giftinganalitics);
        // Built once per creation from the Firebase user id, so a user must be signed in before
        // this screen opens.
        url="https://app.example/Api/Gifting/getsinglegifting.php?uid="+ FirebaseAuth.getInstance().getCurrentUser().getUid()+"&";
        progressBar=findViewById(R.id.progressbar);
        txttotal=findViewById(R.id.txttotal);
        lrncal=findViewById(R.id.lrncal);
        txtdate=findViewById(R.id.txtdate);
        txtmonth=findViewById(R.id.txtmonth);
        calendar_view=findViewById(R.id.calendar_view);
        txttoday=findViewById(R.id.txttoday);
        // The date button only opens the range picker. The fetch happens later, in the
        // range-selected callback inside showdatedialog.
        txtdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                txtdate.setBackgroundResource(R.drawable.pinkback1);
                txttoday.setBackgroundResource(R.drawable.editbackgray);
                txtmonth.setBackgroundResource(R.drawable.editbackgray);
                txtdate.setTextColor(Color.WHITE);
                txtmonth.setTextColor(Color.BLACK);
                txttoday.setTextColor(Color.BLACK);
                showdatedialog();
            }
        });

        txtmonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtdate.setBackgroundResource(R.drawable.editbackgray);
                txttoday.setBackgroundResource(R.drawable.editbackgray);
                txtmonth.setBackgroundResource(R.drawable.pinkback1);
                txtmonth.setTextColor(Color.WHITE);
                txttoday.setTextColor(Color.BLACK);
                txtdate.setTextColor(Color.BLACK);


                Calendar calendar=Calendar.getInstance();
                // Goes back to local midnight on the 1st of the month by subtracting the elapsed
                // days before today plus today's time of day. For example, on the 5th at
                // 10:30:00.000 it subtracts 4 days plus 10.5 hours.
                long pdate = calendar.getTimeInMillis()-((calendar.get(Calendar.DATE)-1)*86400000L+3600000L*calendar.get(Calendar.HOUR_OF_DAY)+60000L*calendar.get(Calendar.MINUTE)+1000L*calendar.get(Calendar.SECOND)+calendar.get(Calendar.MILLISECOND));

                getlist(pdate,calendar.getTimeInMillis());

            }
        });

        txttoday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Choosing today resets the date button's label, because no custom range is active
                // any more.
                txtdate.setText("Select Date");
                txtdate.setBackgroundResource(R.drawable.editbackgray);
                txttoday.setBackgroundResource(R.drawable.pinkback1);
                txttoday.setTextColor(Color.WHITE);
                txtmonth.setTextColor(Color.BLACK);
                txtdate.setTextColor(Color.BLACK);
                txtmonth.setBackgroundResource(R.drawable.editbackgray);
                Calendar calendar=Calendar.getInstance();
                // Subtracts only today's hours, minutes, seconds and millis, so the window runs
                // from today's midnight to now. At 10:30:00.000 that is 10.5 hours back.
                long pdate = calendar.getTimeInMillis()-(3600000L*calendar.get(Calendar.HOUR_OF_DAY)+60000L*calendar.get(Calendar.MINUTE)+1000L*calendar.get(Calendar.SECOND)+calendar.get(Calendar.MILLISECOND));

                getlist(pdate,calendar.getTimeInMillis());

            }
        });



    }

    void showdatedialog() {
        Calendar from=Calendar.getInstance();
        // The earliest selectable date is this fixed instant, and the latest is the moment the
        // dialog opens (from1).
        from.setTimeInMillis(1610685080816l);
        Calendar from1=Calendar.getInstance();
        calendar_view.setMode(CalendarPicker.SelectionMode.RANGE);//Mode is selected

        // only dates between the fixed start time and now can be picked
        calendar_view.setRangeDate(from.getTime(),from1.getTime());

        // Fires once a range is chosen. It writes the range into the date button as dd/MM/yyyy,
        // fetches that range, and hides the calendar container again.
        calendar_view.setOnRangeSelectedListener(new Function4<Date, Date, String, String, Unit>() {
            @Override
            public Unit invoke(Date date0, Date date1, String date0string, String date1string) {
                SimpleDateFormat simpleDateFormat =
                        new SimpleDateFormat("dd/MM/yyyy");
                txtdate.setText(simpleDateFormat.format(date0)+" to "+ simpleDateFormat.format(date1));
                getlist(date0.getTime(),date1.getTime());

                lrncal.setVisibility(View.GONE);


                return null;
            }


        });

        // Makes the calendar container visible. It stays visible until a range is selected.
        lrncal.setVisibility(View.VISIBLE);

    }

    @Override
    public void onResume() {
        super.onResume();
        Calendar calendar=Calendar.getInstance();
        // Each time the screen resumes it refreshes with today's window, the same midnight-to-now
        // calculation the today button uses.
        long pdate = calendar.getTimeInMillis()-(3600000L*calendar.get(Calendar.HOUR_OF_DAY)+60000L*calendar.get(Calendar.MINUTE)+1000L*calendar.get(Calendar.SECOND)+calendar.get(Calendar.MILLISECOND));

        getlist(pdate,calendar.getTimeInMillis());
    }

    /**
     * Takes both bounds in epoch milliseconds. The response is handled asynchronously on Volley's
     * callbacks, so txttotal is updated later and not by the time this returns.
     */
    public void getlist(long pdate, long timeInMillis) {
        progressBar.setVisibility(View.VISIBLE);
        RequestQueue requestQueue = MySingleton.getInstance(this).getRequestQueue();
        // Integer division turns milliseconds into whole seconds. For example, 86400500 ms becomes
        // start=86400.
        final String u=url+"start="+pdate/1000+"&end="+timeInMillis/1000;
       Log.e("url",u);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, u, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("values",response);

                // Hidden before parsing, so the bar also disappears when the JSON turns out to be
                // malformed.
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject object=new JSONObject(response);
                    boolean b=object.getBoolean("error");
                    // The outer "records" object is read before the error flag is checked. If it
                    // is absent, the JSONException path shows the "No Data Found" toast.
                    JSONObject jsonObject=object.getJSONObject("records");
                    if(!b){
                        JSONArray jsonArray=jsonObject.getJSONArray("records");
                        long res=0;
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject1=jsonArray.getJSONObject(i);
                            String gift= (jsonObject1.getString("gift"));
                            // Starting value for the gift. Names beginning with "crystal" count
                            // 20, names beginning with "emoji" count 10, and everything else
                            // counts 0.
                            int d=gift.startsWith("crystal")?20:gift.startsWith("emoji")?10:0;
                            int num= -1;
                            // Maps known gift names to a slot number. Any other name leaves num at
                            // -1.
                            switch (gift){
                                case "flower":num = 1;break;
                                case "burgur":num = 2;break;
                                case "butterfly":num = 3;break;
                                case "birdheart":num = 4;break;
                                case "cap":num = 5;break;
                                case "dog":num = 6;break;
                                case "gift":num = 7;break;
                                case "hbd":num = 8;break;
                                case "lips":num = 9;break;
                                case "loveicon":num = 14;break;
                                case "money":num = 10;break;
                                case "treasure":num = 12;break;
                                case "hearts":num = 0;break;
                                case "tuktuk":num = 13;break;
                                case "rose":num = 15;break;
                                case "sparrow":num = 11;break;

                            }
                            // Known slots overwrite the prefix value. A -1 keeps it through
                            // default. For example, records "flower" and "emojiA" give 200 + 10 =
                            // 210.
                            switch(num) {
                                case 0:
                                    d=500;
                                    break;
                                case 1:
                                    d=200;
                                    break;
                                case 2:
                                    d=200;
                                    break;
                                case 3:
                                    d=140;
                                    break;
                                case 4:
                                    d=210;
                                    break;
                                case 5:
                                    d=150;
                                    break;
                                case 6:
                                    d=230;
                                    break;
                                case 7:
                                    d=100;
                                    break;
                                case 8:
                                    d=110;
                                    break;
                                case 9:
                                    d=120;
                                    break;
                                case 10:
                                    d=130;
                                    break;
                                case 12:
                                    d=160;
                                    break;
                                case 13:
                                    d=170;
                                    break;
                                case 14:
                                    d=80;
                                    break;
                                case 15:
                                    d=210;
                                    break;
                                case 11:
                                    d=230;
                                    break;
                                default:
                                    break;
                            }
                            res=res+d;
                        }
                        // Only reached when error is false. Otherwise the previous total stays on
                        // screen.
                        txttotal.setText("Total Gifts   : "+res);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(GiftinganaliticsActivity.this, "No Data Found "+e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                if(error!=null){
                    Log.e("error",""+error.getLocalizedMessage());

                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                // Returns an empty map, so no form fields are attached to this GET request.
                Map<String, String> params = new HashMap<>();


                return params;
            }

        };
        // 20-second timeout, one retry, and a backoff multiplier of 1.0, so the retry also waits
        // 20 seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));

        requestQueue.add(stringRequest);
    }
}
