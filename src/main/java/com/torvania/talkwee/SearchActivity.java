/*
 * Lets the user search other users by a typed key, lists the results, and from a row either sends
 * a friend request or opens that user's profile. Tapping the search icon with non-blank text calls
 * Fetch, which posts to the backend, rebuilds the shared list and refreshes UserAdapter. A follow
 * tap goes through setfriendrequest, which on success marks the row as a friend and then calls
 * send to push an FCM notification to the receiver's topic. Any other row tap records
 * selectedposition and runs showInterstitial, which shows a ready ad first and calls show to open
 * the profile once the ad closes.
 */
package com.torvania.talkwee;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.torvania.talkwee.Adapter.UserAdapter;
import com.torvania.talkwee.Interface.ItemClickListener1;
import com.torvania.talkwee.Modal.Constants;
import com.torvania.talkwee.Modal.User;
import com.torvania.talkwee.Services.MySingleton;
import com.torvania.talkwee.activities.EditProfileActivity;
import com.torvania.talkwee.activities.SingleProfileActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {

    /**
     * This list is shared with UserAdapter. Fetch clears and refills it, and selectedposition and
     * the click positions index into it.
     */
    ArrayList<User> list;
    private String mParam2;
    UserAdapter userAdapter;
    ProgressBar progress_bar;
    ImageView imgsearch;
    EditText txtname;
    private String mParam1;


    /**
     * Endpoint of the Firebase Cloud Messaging HTTP send API, used by send.
     */
    private final String FCM_API = "https://fcm.googleapis.com/fcm/send";
    private final String contentType = "application/json";
    /**
     * Row taps set this before showInterstitial, and show reads it later, after any ad has closed.
     */
    int selectedposition = 0;
    /**
     * Each call to initAndLoadInterstitialAds replaces this with a new instance.
     */
    InterstitialAd mInterstitialAd;
    /**
     * Starts loading a fresh interstitial for the next tap, then opens the selected user's profile
     * when singlefile is true, or the edit-profile screen otherwise.
     */
    public void show(boolean singlefile) {
        initAndLoadInterstitialAds();
        if (singlefile) {
            // The chosen user is handed over through this static field, not through the Intent, so
            // it must be set before startActivity.
            Constants.singleruserview = list.get(selectedposition);

            startActivity(new Intent(SearchActivity.this, SingleProfileActivity.class));
        } else {

            startActivity(new Intent(SearchActivity.this, EditProfileActivity.class));
        }
    }

    /**
     * If an ad is ready, it is shown and navigation waits for onAdClosed. Otherwise navigation
     * happens at once, so a missing ad never blocks the screen change.
     */
    private void showInterstitial(boolean singlefile) {

        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();

            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // show reloads mInterstitialAd with a new instance, so the closed ad is not
                    // reused for the next tap.
                    show(singlefile);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                }

                @Override
                public void onAdLoaded() {
                }
            });
        } else {
            show(singlefile);
        }
    }


    /**
     * Creates a new InterstitialAd and starts an asynchronous load. isLoaded stays false until
     * that load finishes, so a tap right after this may skip the ad.
     */
    private void initAndLoadInterstitialAds() {
        mInterstitialAd = new InterstitialAd(this);

        mInterstitialAd.setAdUnitId(getString(R.string.intersial));


        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);


        list = new ArrayList<>();


        // Preloads an ad so the first result tap can show one.
        initAndLoadInterstitialAds();
        progress_bar = findViewById(R.id.progress_bar);
        imgsearch = findViewById(R.id.imgsearch);
        txtname = findViewById(R.id.txtsearch);


        // Taps on the view with id txtfollow send a friend request for that row, and taps on any
        // other view open the profile.
        userAdapter = new UserAdapter(this, list, new ItemClickListener1() {
            @Override
            public void onPositionClicked(View v, int position) {
                int id = v.getId();
                if (id == R.id.txtfollow) {
                    setfriendrequest(list.get(position).getFirebaseid(), position);


                } else {
                    selectedposition = position;
                    showInterstitial(true);

                }
            }

            @Override
            public void onLongClicked(int position) {

            }
        });

        RecyclerView recyclerView;
        recyclerView = findViewById(R.id.recyler);
        recyclerView.hasFixedSize();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(userAdapter);


        imgsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Blank or whitespace-only input does nothing: no spinner and no request.
                if (txtname.getText().toString().trim().length() > 0) {
                    progress_bar.setVisibility(View.VISIBLE);
                    Fetch();
                }

            }
        });


    }


    /**
     * Posts the sender uid, the receiver uid, and the current user's name and thumb to the
     * notification endpoint. A response with error false marks the row as a friend, redraws only
     * that row and then sends the push. The message "Request Pending" is shown as a toast, and
     * other error messages show nothing.
     */
    public void setfriendrequest(String uid, int position) {

        RequestQueue queue = MySingleton.getInstance(SearchActivity.this).getRequestQueue();
        String url = "https://app-backend.example/Api/Notification/createnotification.php";

        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("response", "" + response);

                try {
                    JSONObject obj = new JSONObject(response);
                    if (!obj.getBoolean("error")) {
                        list.get(position).setIsfriend(true);
                        userAdapter.notifyItemChanged(position);
                        send(uid);
                        Toast.makeText(SearchActivity.this, "Request send", Toast.LENGTH_SHORT).show();
                    } else {
                        if (obj.getString("message").equals("Request Pending")) {
                            Toast.makeText(SearchActivity.this, "" + obj.getString("message"), Toast.LENGTH_SHORT).show();
                        }

                    }


                } catch (JSONException e) {
                    Toast.makeText(SearchActivity.this, "Json" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }


            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only logged, and the row and list stay unchanged.
                if (error != null) {
                    Log.e("error", "" + error.getLocalizedMessage());
                }
            }
        }) {
            // Volley calls this while building the POST body, so the current Firebase user and
            // Constants.user are read when the request is sent, not when it is created.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("senderuid", FirebaseAuth.getInstance().getCurrentUser().getUid());
                params.put("receiveruid", uid);
                params.put("name", Constants.user.getFirstname());
                params.put("thumb", Constants.user.getThumb());
                return params;
            }

        };
        //set time out
        postRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Volley delivers responses on the main thread, which lets the handlers above update views
        // and show toasts directly.
        queue.add(postRequest);
    }

    /**
     * Builds an FCM data message addressed to "/topics/request" plus the receiver uid, so uid abc
     * gives "/topics/requestabc". The title is the sender's username, and the data carries the
     * sender's Firebase uid and thumb. Success and failure are only logged.
     */
    public void send(String uid) {

        String senderuid = Constants.user.getUsername();
        String topic = "/topics/request" + uid; //topic has to match what the receiver subscribed to
        JSONObject notification = new JSONObject();
        JSONObject notifcationBody = new JSONObject();

        // If a put throws, the error is logged and the request is still sent with whatever fields
        // were already added.
        try {

            notifcationBody.put("title", senderuid);
            notifcationBody.put("userid", FirebaseAuth.getInstance().getCurrentUser().getUid());
            notifcationBody.put("thumb", Constants.user.getThumb());
            notifcationBody.put("broadid", "Send You Friend Request");
            notifcationBody.put("msg", "Send You Friend Request");

            notification.put("to", topic);
            notification.put("data", notifcationBody);
        } catch (JSONException e) {
            Log.e("notification error ", "onCreate: " + e.getMessage());
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(FCM_API, notification,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("notification response", "onResponse: " + response.toString());

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null) {
                            Log.i("notification error", "onErrorResponse: Didn't work");
                        }
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Constants.serverKey is sent exactly as stored; no prefix is added here.
                params.put("Authorization", Constants.serverKey);
                params.put("Content-Type", contentType);
                return params;
            }


        };

        MySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Sends the current uid and the typed text as query parameters on a POST with no body. The
     * response is read as an error flag plus records.records, an array in which each entry becomes
     * a User whose coin string is parsed to a long.
     */
    public void Fetch() {
        RequestQueue queue = MySingleton.getInstance(SearchActivity.this).getRequestQueue();
        // Uri.encode escapes spaces and reserved characters, so "ann lee" becomes "ann%20lee" and
        // stays one parameter value.
        String url = "https://app-backend.example/Api/User/getsearchusers.php?uid=" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "&key=" + Uri.encode(txtname.getText().toString());

        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Clearing happens on every response, before the error flag is checked.
                list.clear();
                progress_bar.setVisibility(View.GONE);
                Log.e("response", "" + response);

                try {
                    JSONObject obj = new JSONObject(response);
                    if (!obj.getBoolean("error")) {
                        JSONObject rec = obj.getJSONObject("records");
                        JSONArray recordsas = rec.getJSONArray("records");
                        for (int i = 0; i < recordsas.length(); i++) {
                            JSONObject singlefile = recordsas.getJSONObject(i);
                            // A missing key ends the loop with a JSONException, which goes to the
                            // toast below. A non-numeric coin throws a NumberFormatException,
                            // which this catch does not handle. In either case, users added before
                            // the bad entry stay in the list.
                            User e = new User(singlefile.getString("id")
                                    , singlefile.getString("firstname")
                                    , singlefile.getString("lastname")
                                    , singlefile.getString("image")
                                    , singlefile.getString("thumb")
                                    , singlefile.getString("email")
                                    , singlefile.getString("gender")
                                    , singlefile.getString("age")
                                    , Long.parseLong(singlefile.getString("coin"))
                                    , singlefile.getString("picscount")
                                    , singlefile.getString("type")
                                    , singlefile.getString("country")
                                    , singlefile.getString("onlinestatus")
                                    , singlefile.getString("uid")
                                    , singlefile.getBoolean("isfriend")

                            );
                            list.add(e);
                            // Runs after each added user, so the adapter is refreshed once per
                            // record.
                            userAdapter.notifyDataSetChanged();
                        }
                    } else {

                        Toast.makeText(SearchActivity.this, "No Record Found For this user", Toast.LENGTH_SHORT).show();
                    }


                } catch (JSONException e) {
                    Toast.makeText(SearchActivity.this, "Json" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }


            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The spinner is hidden on failure as well as on success.
                progress_bar.setVisibility(View.GONE);
                if (error != null) {
                    Log.e("error", "" + error.getLocalizedMessage());
                }
            }
        }) {
        };
        //set time out
        postRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Search allows 5 s per attempt, shorter than the 20 s used for friend requests, with the
        // same default retries and backoff.
        queue.add(postRequest);
    }

}
