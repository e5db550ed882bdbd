/*
 * Builds the profile screen. onCreateView inflates the layout, binds every view, starts a banner
 * ad and preloads an interstitial, and hooks each row to an activity or action. onResume fills the
 * views from the shared Constants.user, or calls getuserdata to fetch it from the web API when it
 * is null. It also shows VIP expiry from Constants.vipendtime, or calls checkvip when that value
 * is still zero. The friend count comes from Constants.friends or from getlist. Messages and
 * settings go through showInterstitial, which calls show only after any ready ad is closed. Logout
 * clears topic subscriptions and sign-in state before returning to login.
 */
package com.torvania.talkwee.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torvania.talkwee.AnalyticsActivity;
import com.torvania.talkwee.Modal.Constants;
import com.torvania.talkwee.Modal.User;
import com.torvania.talkwee.OfflineRechargeActivity;
import com.torvania.talkwee.R;
import com.torvania.talkwee.Services.MySingleton;
import com.torvania.talkwee.activities.AlbumActivity;
import com.torvania.talkwee.activities.CashoutActivity;
import com.torvania.talkwee.activities.CustomerCareActivity;
import com.torvania.talkwee.activities.EarnwithusformActivity;
import com.torvania.talkwee.activities.EditProfileActivity;
import com.torvania.talkwee.activities.GiftinganaliticsActivity;
import com.torvania.talkwee.activities.LiveStreaminInfoActivity;
import com.torvania.talkwee.activities.LoginSelectionActivity;
import com.torvania.talkwee.activities.MessagesManActivity;
import com.torvania.talkwee.activities.PeopleAddActivity;
import com.torvania.talkwee.activities.PrivacypolicyActivity;
import com.torvania.talkwee.activities.StoreActivity;
import com.torvania.talkwee.activities.TestActivity;
import com.torvania.talkwee.activities.VipPriviligesActivity;
import com.facebook.login.LoginManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;
import com.opensource.svgaplayer.SVGAImageView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view fields are bound in onCreateView and read by onResume and by the Volley callbacks, so
 * they must be bound before either of those writes to them.
 */
public class ProfileFragment extends Fragment {
    /**
     * Bundle keys under which newInstance stores its two strings.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    LinearLayout lrncashout, policy,lrnanalitical, lrngiftanalitical;
    CircleImageView userimg;
    TextView txtgotoearn, txtusername, txtid, txtdimonds, txtvipstore, txtviptime, txtlevel, txtlevel1, txtlimit, txtfriendscount;
    LinearLayout lrnlogout, lrnshare, lrnrate, lrnwallet, lrnmsgs, lrnstore, lrnalbum, lrnsupport, lrnsubcribe, lrnofflinerecharge;
    SVGAImageView svgaImageView;
    ImageView settings;
    /**
     * Each call to initAndLoadInterstitialAds replaces this with a new ad that has started
     * loading, so showInterstitial always checks the most recently requested ad.
     */
    InterstitialAd mInterstitialAd;
    ProgressDialog progressDialog;
    boolean isfirst = true;
    AdView adView;
    ImageView taj;
    ProgressBar simple2ProgressBar;

    /**
     * Packs both strings into the argument Bundle before returning the fragment, so they are in
     * place before the fragment is attached.
     */
    public static ProfileFragment newInstance(String param1, String param2) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public void gotopeople() {
        startActivity(new Intent(getActivity(), PeopleAddActivity.class));

    }

    public void gotosupport() {
        startActivity(new Intent(getActivity(), CustomerCareActivity.class));

    }

    /**
     * Same destination as the lrnsubcribe and txtvipstore click listeners.
     */
    public void subcribe() {
        startActivity(new Intent(getActivity(), VipPriviligesActivity.class));

    }


    /**
     * Fetches the profile for uid, stores it in Constants.user, and fills the header views. Level,
     * limit and the VIP label are not set here; onResume sets them on a later resume, once
     * Constants.user is non-null.
     */
    private void getuserdata(String uid) {

        // Not cancelable, so the screen stays blocked until a listener dismisses it. The success
        // path, the JSON failure path and the network error path all call dismiss.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("Getting Ready wait a second....");
        progressDialog.setCancelable(false);
        RequestQueue queue = MySingleton.getInstance(getActivity()).getRequestQueue();
        // The uid travels in the query string. Volley reads getParams only when it builds a
        // request body, so the map below is not sent with this GET.
        String url = "https://api.example/Api/User/getsingleuser.php?uid=" + uid;
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean error = jsonObject.getBoolean("error");
                            // "records" is read before the error flag is checked. A reply that
                            // lacks it throws JSONException, which skips to the catch block,
                            // dismisses the dialog and shows the parser message.
                            JSONObject records = jsonObject.getJSONObject("records");
                            if (!error) {

                                // Every field is read as a string; coin is parsed into a long and
                                // level and limit are read as longs. The uid comes from the
                                // signed-in Firebase user, not from the reply.
                                Constants.user = new User(records.getString("id"), records.getString("firstname"), records.getString("lastname"),
                                        records.getString("image"), records.getString("thumb"), records.getString("email"),
                                        records.getString("gender"), records.getString("age"),
                                        Long.parseLong(records.getString("coin")), records.getString("uniqid"), records.getString("type"),
                                        records.getString("country"), records.getString("onlinestatus"), FirebaseAuth.getInstance().getCurrentUser().getUid(), records.getLong("level"), records.getLong("limit"));
                                // Writes "true" under Onlineusers/<uid> in the Realtime Database
                                // to mark this user as online.
                                FirebaseDatabase.getInstance().getReference().child("Onlineusers")
                                        .child(FirebaseAuth.getInstance().getCurrentUser().getUid()).setValue("true");


                                txtid.setText(Constants.user.getUniqid());
                                // The prefix decides the badge: "pro" shows the animated SVGA
                                // crown and "basic" shows the static crown image. The "host"
                                // suffix is checked separately below, so one type string can set
                                // both a badge and the host rows.
                                if (Constants.user.getType().startsWith("pro")) {
                                    svgaImageView.setVisibility(View.VISIBLE);
                                } else if (Constants.user.getType().startsWith("basic")) {
                                    taj.setVisibility(View.VISIBLE);
                                }
                                // The raw coin count is shown here. onResume later replaces it
                                // with the prettyCount short form, for example 1,500 becomes
                                // "1.5k".
                                txtdimonds.setText(Constants.user.getCoin() + "");
                                // Both no-cache policies force a network fetch, so a newly
                                // uploaded thumbnail replaces any cached copy.
                                Picasso.get().load(Constants.user.getThumb()).placeholder(R.drawable.talkweereplaceloading)
                                        .networkPolicy(NetworkPolicy.NO_CACHE)
                                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                                        .error(R.drawable.talkweereplaceloading).into(userimg);

                                txtusername.setText(Constants.user.getFirstname());
                                // Hosts get the "Go Live" label plus the cash-out and both
                                // analytics rows; for other users these stay as the layout defines
                                // them.
                                if (Constants.user.getType().endsWith("host")) {
                                    txtgotoearn.setText("Go Live");
                                    lrncashout.setVisibility(View.VISIBLE);
                                    lrnanalitical.setVisibility(View.VISIBLE);
                                    lrngiftanalitical.setVisibility(View.VISIBLE);

                                }

                            } else {
                                // The view's context: getActivity() is null in replies that come after the user left.
                                Toast.makeText(txtid.getContext(), "No Data Found Against this user", Toast.LENGTH_SHORT).show();
                            }


                            progressDialog.dismiss();
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            // The toast carries the parser message, and the dialog has already
                            // been dismissed on the line above.
                            Toast.makeText(txtid.getContext(), "Report error " + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null) {
                    Log.e("error", "" + error.getLocalizedMessage());
                }
                // Network failures are only logged; apart from dismissing the dialog, the user
                // gets no visible feedback.
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", uid);

                return params;
            }
        };
        // Each attempt has a 20,000 ms timeout, with one retry and a backoff multiplier of 1.0.
        // The retry keeps the same 20 s timeout, so the user waits at most about 40 s across two
        // attempts.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        queue.add(stringRequest);

    }

    /**
     * Uses whatever name txtusername shows at that moment, which is the layout's default until the
     * profile has loaded. The store link is built from the running package name.
     */
    public void shareapp() {
        String shareBody = txtusername.getText().toString() + " invite you to join TALKWEE (a Random Calling application). Download it from google play store or by click this Link https://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "talkwee");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share talkwee"));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A new banner request is made every time the view is created; onResume resumes the same
        // AdView.
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        adView = view.findViewById(R.id.footerAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // Preloads an interstitial so it may be ready by the time the messages or settings row is
        // tapped.
        initAndLoadInterstitialAds();
        lrncashout = view.findViewById(R.id.lrncashouts);
        policy = view.findViewById(R.id.policy);
        svgaImageView = view.findViewById(R.id.tajpro);
        simple2ProgressBar = view.findViewById(R.id.simple2ProgressBar);
        txtvipstore = view.findViewById(R.id.txtvipstore);
        txtviptime = view.findViewById(R.id.txtviptime);
        txtlevel = view.findViewById(R.id.txtlevel);
        taj = view.findViewById(R.id.taj);
        txtlevel1 = view.findViewById(R.id.txtlevel1);
        txtlimit = view.findViewById(R.id.txtlimit);
        lrnsupport = view.findViewById(R.id.lrnsupport);
        lrnlogout = view.findViewById(R.id.logout);
        lrnshare = view.findViewById(R.id.shareapp);
        lrnrate = view.findViewById(R.id.rateus);
        settings = view.findViewById(R.id.setting);
        lrnwallet = view.findViewById(R.id.lrnwallet);
        lrnmsgs = view.findViewById(R.id.lrnmsgs);
        lrnstore = view.findViewById(R.id.lrnstore);
        lrnalbum = view.findViewById(R.id.lrnalbum);
        lrnanalitical = view.findViewById(R.id.lrnanalitical);
        lrngiftanalitical = view.findViewById(R.id.lrngiftanalitical);
        txtgotoearn = view.findViewById(R.id.txtgotoearn);
        userimg = view.findViewById(R.id.userimg);
        txtusername = view.findViewById(R.id.txtusername);
        txtid = view.findViewById(R.id.txtid);
        txtdimonds = view.findViewById(R.id.txtdimonds);
        lrnsubcribe = view.findViewById(R.id.lrnsubcribe);
        txtfriendscount = view.findViewById(R.id.txtfrndscount);
        //OfflineRecharge
        lrnofflinerecharge = view.findViewById(R.id.lrnofflinerecharge);
        // lrnsubcribe and txtvipstore both open the VIP privileges screen.
        lrnsubcribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), VipPriviligesActivity.class));
            }
        });
        txtvipstore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), VipPriviligesActivity.class));
            }
        });
        lrnofflinerecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), OfflineRechargeActivity.class));
            }
        });
        //analiticsfordiamonds
        lrnanalitical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AnalyticsActivity.class));
            }
        });
        //Giftinganalitics
        lrngiftanalitical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), GiftinganaliticsActivity.class));
            }
        });

        lrnshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareapp();
            }
        });
        lrnrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the store page for this package with ACTION_VIEW, leaving the choice of
                // handler to the system.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));

            }
        });

        // The followers row is looked up inline and not kept in a field, because only its click
        // listener needs it.
        view.findViewById(R.id.lrnfollowers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotopeople();
            }
        });


        // A non-empty shared friends list is used as is. An empty one, including a user who really
        // has no friends, triggers a getlist request every time the view is created. getlist
        // updates only the label, not Constants.friends.
        if (Constants.friends.size() > 0) {
            txtfriendscount.setText(Constants.friends.size() + "");

        } else {

            getlist();
        }


        lrnsupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotosupport();
            }
        });
        // Logout order matters. Three of the topic names include the uid, so they are unsubscribed
        // while FirebaseAuth still has a current user. signOut comes after them.
        lrnlogout.setOnClickListener(v -> {
            // The unsubscribe calls are fire-and-forget: their success listeners are empty and
            // failures are not observed before navigation continues.
            FirebaseMessaging.getInstance().unsubscribeFromTopic("alluser").addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {

                }
            });

            FirebaseMessaging.getInstance().unsubscribeFromTopic("Supportmsges").addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {

                }
            });
            FirebaseMessaging.getInstance().unsubscribeFromTopic("Supportmsges" + FirebaseAuth.getInstance().getCurrentUser().getUid()).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {

                }
            });
            FirebaseMessaging.getInstance().unsubscribeFromTopic("chatmsg" + FirebaseAuth.getInstance().getCurrentUser().getUid()).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {

                }
            });
            FirebaseMessaging.getInstance().unsubscribeFromTopic("request" + FirebaseAuth.getInstance().getCurrentUser().getUid()).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {

                }
            });

            FirebaseAuth.getInstance().signOut();
            // Clearing the shared user makes the next onResume of a profile screen fetch the user
            // again instead of showing the previous account.
            Constants.user = null;

            LoginManager.getInstance().logOut();
            Intent intent = new Intent(getActivity(), LoginSelectionActivity.class);
            // NEW_TASK together with CLEAR_TASK drops the existing back stack, so Back from the
            // login screen cannot return to this signed-out profile.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        });

        lrnmsgs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true sends the user to the messages screen after any ready interstitial is
                // closed.
                showInterstitial(true);
            }
        });

        lrnwallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), TestActivity.class));
            }
        });
        lrnstore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(getActivity(), StoreActivity.class));
            }
        });

        policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), PrivacypolicyActivity.class));
            }
        });

        lrncashout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), CashoutActivity.class));
            }
        });
        lrnalbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AlbumActivity.class));
            }
        });
        txtgotoearn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-hosts, and a profile that did not load, go to the earn form that the label
                // names. Hosts start streaming unless Stream_TYPE marks them as blocked.
                if (Constants.user == null || !Constants.user.getType().endsWith("host")) {
                    startActivity(new Intent(getActivity(), EarnwithusformActivity.class));
                } else {
                    // Stream_TYPE is a shared string compared literally; any other value lets a
                    // host go on to the live-stream info screen.
                    if (Constants.Stream_TYPE.equals("blockstreaming")) {
                        Toast.makeText(getActivity(), "Your Streaming Block from Admin", Toast.LENGTH_SHORT).show();
                    } else {
                        startActivity(new Intent(getActivity(), LiveStreaminInfoActivity.class));
                    }
                }
            }
        });
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false sends the user to the edit-profile screen after any ready interstitial is
                // closed.
                showInterstitial(false);
            }
        });
        return view;
    }

    /**
     * Fetches the user's VIP end time, stores it in Constants.vipendtime and shows the remaining
     * time. Once a non-zero end time is stored, onResume computes the countdown locally and skips
     * this request.
     */
    public void checkvip() {

        RequestQueue queue = MySingleton.getInstance(getActivity()).getRequestQueue();
        String url = "https://api.example/Api/Vip/getmyvip.php?uid=" + FirebaseAuth.getInstance().getCurrentUser().getUid();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean error = jsonObject.getBoolean("error");

                            if (!error) {
                                // A reply with end 0 leaves vipendtime at zero, so onResume will
                                // request it again on every resume.
                                Constants.vipendtime = jsonObject.getLong("end");
                                // vip end time is in seconds
                                long systemtimestamqp1 = (Calendar.getInstance().getTimeInMillis()) / 1000;
                                // Both values are in seconds. A zero or negative result means the
                                // VIP period has ended; the label is then left as it was.
                                long remaining = Constants.vipendtime - systemtimestamqp1;
                                if (remaining > 0) {
                                    // Worked example: remaining 200,000 s gives 200,000 / 86,400 =
                                    // 2 days, and 200,000 % 86,400 = 27,200 s, which / 3,600 = 7
                                    // hours. Only days and hours reach the label: "Expire in 2
                                    // Days 7 hours".
                                    long days = remaining / 60 / 60 / 24;
                                    long fd = 60 * 60 * 24;
                                    long hrs = (remaining % fd) / 3600;
                                    fd = 60 * 60;
                                    long min = (remaining % fd) / 60;
                                    fd = 60;
                                    long sec = remaining % fd;
                                    txtviptime.setText("Expire in " + days + " Days " + hrs + " hours");
                                }


                            } else {
                                // Uses the view's context, like the other toasts in these
                                // callbacks, rather than getActivity().
                                Toast.makeText(txtid.getContext(), "No Data Found ", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {

                            Toast.makeText(txtid.getContext(), "Json" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null) {
                    Log.e("error", "" + (error.getLocalizedMessage()));
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        queue.add(stringRequest);


    }

    /**
     * Requests a fresh interstitial before navigating, because a shown ad cannot be shown again.
     * That way the next tap may have one ready. true opens messages and false opens edit profile.
     */
    public void show(boolean isprofile) {
        initAndLoadInterstitialAds();
        if (isprofile) {
            startActivity(new Intent(getActivity(), MessagesManActivity.class));
        } else {
            startActivity(new Intent(getActivity(), EditProfileActivity.class));
        }

    }

    /**
     * Requests the friend list only to count it. The count is the length of the "records" array
     * nested inside the top-level "records" object.
     */
    private void getlist() {

        RequestQueue queue = MySingleton.getInstance(getActivity()).getRequestQueue();
        String url = "https://api.example/Api/Friend/getfriends.php?uid=" + FirebaseAuth.getInstance().getCurrentUser().getUid();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean error = jsonObject.getBoolean("error");
                            JSONObject records = jsonObject.getJSONObject("records");
                            if (!error) {
                                // Only the count is shown; the array items are not kept anywhere.
                                txtfriendscount.setText(records.getJSONArray("records").length() + "");

                            } else {
                                Toast.makeText(txtid.getContext(), "No Data Found Against this user", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {

                            Toast.makeText(txtid.getContext(), "Json" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null) {
                    Log.e("error", "" + (error.getLocalizedMessage()));
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        queue.add(stringRequest);


    }


    /**
     * If an ad is ready, it is shown and navigation waits for its close callback. Otherwise show
     * runs at once, so a tap always reaches its screen whether or not an ad loads.
     */
    private void showInterstitial(boolean isprofile) {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            // The listener is attached right after show(). onAdClosed is the only callback here
            // that acts; the other two do nothing beyond their defaults.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    show(isprofile);
                }
            });
        } else {
            show(isprofile);
        }
    }


    /**
     * Creates a new interstitial tied to the host activity and starts loading it. getActivity()
     * and getString need the fragment to be attached, which holds in onCreateView and in the click
     * handlers that call show.
     */
    private void initAndLoadInterstitialAds() {
        //init and load interstitial ad here
        mInterstitialAd = new InterstitialAd(getActivity());
        // The ad unit id comes from a string resource, so it can change without touching this
        // code.
        mInterstitialAd.setAdUnitId(getString(R.string.intersial));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Shortens a count to one decimal place with a magnitude suffix. For example, 1,234,567 gives
     * "1.2M" and 1,500 gives "1.5k", while anything under 1,000 is printed whole, such as "999".
     */
    public String prettyCount(Number number) {
        char[] suffix = {' ', 'k', 'M', 'B', 'T', 'P', 'E'};
        long numValue = number.longValue();
        // value is the digit count minus one, and base groups it in threes: 1,234,567 gives log10
        // of about 6.09, so value 6 and base 2. For 0, log10 is negative infinity, and the int
        // cast turns it into Integer.MIN_VALUE.
        int value = (int) Math.floor(Math.log10(numValue));
        int base = value / 3;
        // value >= 3 makes base at least 1, so the blank suffix at index 0 is never used here. The
        // largest long has 19 digits, which gives value 18, base 6 and the suffix 'E'.
        if (value >= 3 && base < suffix.length) {
            return new DecimalFormat("#0.0").format(numValue / Math.pow(10, base * 3)) + suffix[base];
        } else {
            // This branch handles numbers under 1,000, zero and negatives, formatted with grouping
            // separators.
            return new DecimalFormat("#,##0").format(numValue);
        }
    }

    /**
     * Resumes the banner, then either fetches the user or fills the views from the cached
     * Constants.user, then works out the VIP expiry label.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        // A null user, after first launch or after logout, goes to the network; the dialog in
        // getuserdata blocks the screen until the reply arrives.
        if (Constants.user == null) {
            getuserdata(FirebaseAuth.getInstance().getCurrentUser().getUid());
        } else {
            // Repeats the host and badge checks from getuserdata. It also marks the VIP store
            // label as subscribed, which getuserdata does not do.
            if (Constants.user.getType().endsWith("host")) {
                txtgotoearn.setText("Go Live");
                lrnanalitical.setVisibility(View.VISIBLE);
                lrngiftanalitical.setVisibility(View.VISIBLE);
                lrncashout.setVisibility(View.VISIBLE);
            }
            if (Constants.user.getType().startsWith("pro")) {
                svgaImageView.setVisibility(View.VISIBLE);
                txtvipstore.setText("Subscribed");

            } else if (Constants.user.getType().startsWith("basic")) {
                taj.setVisibility(View.VISIBLE);
                txtvipstore.setText("Subscribed");
            }
            txtlevel1.setText("Level " + Constants.user.getLevel());
            txtlevel.setText("Level " + Constants.user.getLevel());
            // The remainder within the current level, assuming 500,000 per level. Example: level 3
            // with limit 1,200,000 gives 1,200,000 - 2 × 500,000 = 200,000, shown as
            // "200000/500000".
            long remainlimit = Constants.user.getLimit() - (Constants.user.getLevel() - 1) * 500000;
            txtlimit.setText(remainlimit + "/500000");
            // The long is cast to int for the ProgressBar; how full the bar looks depends on the
            // maximum the layout sets.
            int progress = (int) remainlimit;
            simple2ProgressBar.setProgress(progress);
            txtid.setText(Constants.user.getUniqid());
            txtdimonds.setText(prettyCount(Constants.user.getCoin()) + "");
            // After a profile edit, the flag forces one cache-bypassing image load and is then
            // cleared, so later resumes may use Picasso's cache again.
            if (Constants.editprofil) {
                Picasso.get().load(Constants.user.getThumb()).placeholder(R.drawable.talkweereplaceloading)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .error(R.drawable.talkweereplaceloading).into(userimg);
                Constants.editprofil = false;
            } else {
                Picasso.get().load(Constants.user.getThumb()).placeholder(R.drawable.talkweereplaceloading)
                        .error(R.drawable.talkweereplaceloading).into(userimg);
            }
            txtusername.setText(Constants.user.getFirstname());

        }


        // Zero means no end time has been fetched in this process, or the server returned zero, so
        // checkvip is asked for it. Otherwise the countdown is computed locally from the stored
        // seconds.
        if (Constants.vipendtime == 0) {
            checkvip();
        } else {
            // Same arithmetic as in checkvip: current time in whole seconds, then days and
            // leftover hours taken from the remaining seconds.
            long systemtimestamqp1 = (Calendar.getInstance().getTimeInMillis()) / 1000;
            long remaining = Constants.vipendtime - systemtimestamqp1;
            if (remaining > 0) {
                long days = remaining / 60 / 60 / 24;
                long fd = 60 * 60 * 24;
                long hrs = (remaining % fd) / 3600;
                fd = 60 * 60;
                long min = (remaining % fd) / 60;
                fd = 60;
                long sec = remaining % fd;
                txtviptime.setText("Expire in " + days + " Days " + hrs + " hours");
            }
        }
    }


}
