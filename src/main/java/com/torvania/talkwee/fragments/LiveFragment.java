/*
 * Shows a two-column grid of hosts and an auto-cycling banner slider, both filled from the server
 * through Volley. getlist runs on every onResume and every pull-to-refresh. It rebuilds the full
 * host list, marks hosts that have a matching live record, and copies the first 21 hosts into the
 * list the adapter shows. Reaching the bottom of the NestedScrollView then pages in 20 more from
 * the full list. Tapping a live host opens the viewer for its live record, while tapping any other
 * host shows an interstitial ad if one is loaded and then opens that host's profile. The click
 * handler, the paging code and the parser share three lists that are linked through each host's
 * email field, so they must be changed together.
 */
package com.torvania.talkwee.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torvania.talkwee.Adapter.MainHostLiveAdapter;
import com.torvania.talkwee.Adapter.SliderAdapterExample;
import com.torvania.talkwee.Interface.ItemClickListener1;
import com.torvania.talkwee.Modal.Constants;
import com.torvania.talkwee.Modal.Livesingle;
import com.torvania.talkwee.Modal.User;
import com.torvania.talkwee.R;
import com.torvania.talkwee.Services.MySingleton;
import com.torvania.talkwee.activities.EditProfileActivity;
import com.torvania.talkwee.activities.SingleProfileActivity;
import com.torvania.talkwee.activities.ViewLiveActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.auth.FirebaseAuth;
import com.smarteist.autoimageslider.SliderView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Replaced by a freshly loading ad each time initAndLoadInterstitialAds runs, which happens in
     * onCreateView and again before every ad-gated navigation.
     */
    InterstitialAd mInterstitialAd;
    private String mParam1;
    private String mParam2;
    RecyclerView recyler;
    MainHostLiveAdapter mainHostLiveAdapter;
    /**
     * Full ordered host list built by getlist; loadMore copies slices of it into livesingles1.
     */
    ArrayList<User> livesingles;
    /**
     * Live records for hosts that are live; a live host's email field holds its index in this
     * list.
     */
    ArrayList<Livesingle> livesdetail;
    /**
     * Set by the RecyclerView scroll listener when the last item is reached, and cleared when
     * loadMore's delayed task finishes.
     */
    private boolean isLoading = false;
    ProgressBar progress_bar;
    SwipeRefreshLayout swip;
    /**
     * Position in livesingles1 of the last tapped non-live host, read by show once the ad has
     * closed.
     */
    int selecteduserpositio = 0;
    NestedScrollView nestesdscroll;
    /**
     * The slice shown in the grid. The adapter holds this same list object, so it is only changed
     * in place, with a notify call after each change.
     */
    ArrayList<User> livesingles1;
    /**
     * Banner URLs, shared with the slider adapter and filled by getbanners.
     */
    ArrayList<String> banners;
    ImageView imggame,imgshop;
    SliderView sliderView;
    SliderAdapterExample setSliderAdapter;


    public LiveFragment() {
        // Required empty public constructor
    }

    /**
     * Puts both strings into the arguments Bundle, so onCreate can read them back, also after the
     * fragment is recreated.
     */
    public static LiveFragment newInstance(String param1, String param2) {
        LiveFragment fragment = new LiveFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live, container, false);
        progress_bar = view.findViewById(R.id.progress_bar);
        nestesdscroll = view.findViewById(R.id.nestesdscroll);
        imggame=view.findViewById(R.id.imggame);
        imgshop=view.findViewById(R.id.imgshop);

        imgshop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getActivity(), "This Feature is Coming soon", Toast.LENGTH_SHORT).show();
            }
        });
        imggame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getActivity(), "This Feature is Coming soon", Toast.LENGTH_SHORT).show();

            }
        });

        // Starts loading the first interstitial early, so it may be ready by the time a host is
        // tapped.
        initAndLoadInterstitialAds();


        swip = view.findViewById(R.id.swip);
        recyler = view.findViewById(R.id.recyler);
        // The lists are created before the adapter, so the adapter receives the same livesingles1
        // that getlist and loadMore later fill.
        livesingles = new ArrayList<>();
        livesingles1 = new ArrayList<>();
        livesdetail = new ArrayList<>();
        recyler.hasFixedSize();
        recyler.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        mainHostLiveAdapter = new MainHostLiveAdapter(getActivity(), livesingles1, new ItemClickListener1() {
            @Override
            public void onPositionClicked(View view, int position) {
                // For a live host, getlist wrote the livesdetail index into email, so an email of
                // "2" opens livesdetail.get(2). That index is only valid until the next getlist
                // rebuilds the lists.
                if (livesingles1.get(position).getGender().equals("true")) {
                    startActivity(new Intent(getActivity(), ViewLiveActivity.class).putExtra("live", livesdetail.get(Integer.parseInt(livesingles1.get(position).getEmail()))));
                } else {
                    // Other hosts go through the ad. The position is saved because show runs
                    // later, from the ad listener.
                    selecteduserpositio = position;
                    showInterstitial(true);
                }
            }

            @Override
            public void onLongClicked(int position) {

            }
        });
        recyler.setAdapter(mainHostLiveAdapter);


        // Pull-to-refresh reloads the whole list, and getlist clears the spinner in both of its
        // reply paths.
        swip.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getlist();
            }
        });


        // For example, with a 3000 px content child inside a 1200 px tall view, the bottom counts
        // as reached once scrollY is at least 1800.
        nestesdscroll.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {

            // on scroll change we are checking when users scroll as bottom.
            if (v.getChildAt(v.getChildCount() - 1) != null
                    && scrollY >= v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight()) {
                // while scrolling down, show the progress bar and load the next items.
                if (scrollY > oldScrollY) {
                    progress_bar.setVisibility(View.VISIBLE);
                    loadMore();

                }
            }

        });

        sliderView = view.findViewById(R.id.imageSlider);

        banners = new ArrayList<>();

        sliderView.setAutoCycle(true);
        // The slider adapter keeps this list, so getbanners appends to it and then notifies the
        // adapter.
        setSliderAdapter = new SliderAdapterExample(getActivity(), banners);

        sliderView.setSliderAdapter(setSliderAdapter);

        getbanners();


        return view;
    }


    /**
     * Runs after the ad closes, or at once when no ad was ready. It first starts a new ad load for
     * the next tap. With true it passes the tapped host to SingleProfileActivity through the
     * static Constants.singleruserview; with false it opens EditProfileActivity.
     */
    public void show(boolean singleprofile) {

        initAndLoadInterstitialAds();
        if (singleprofile) {
            Constants.singleruserview = livesingles1.get(selecteduserpositio);
            startActivity(new Intent(getActivity(), SingleProfileActivity.class));
        } else {
            startActivity(new Intent(getActivity(), EditProfileActivity.class));

        }
    }

    /**
     * Navigation waits for onAdClosed, so the user reaches the profile only after dismissing the
     * ad. With no loaded ad, show runs straight away.
     */
    private void showInterstitial(boolean singleprofile) {
        // Show the ad if it's ready
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    show(singleprofile);

                }
            });
        } else {
            show(singleprofile);
        }
    }

    private void initAndLoadInterstitialAds() {
        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(getString(R.string.intersial));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Casts to LinearLayoutManager, which GridLayoutManager extends. It sets isLoading when the
     * last fully visible item is the last entry of livesingles1, and loads nothing itself.
     */
    private void initScrollListener() {
        recyler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override

            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                if (!isLoading) {
                    if (linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == livesingles1.size() - 1) {
                        //bottom of list!
                        isLoading = true;

                    }
                }
            }
        });
    }

    /**
     * After a 2-second delay, copies up to 20 more hosts from livesingles into livesingles1. For
     * example, with 21 shown and 50 in total, start is 21 and end is 41. With 30 in total, end is
     * capped at 30 and 9 are added.
     */
    private void loadMore() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //add items one by one
                int start = livesingles1.size();
                int end = start + 20;

                if (livesingles.size() < end) {
                    end = livesingles.size();
                }
                for (int i = start; i < end; i++) {
                    livesingles1.add(livesingles.get(i));
                }

                progress_bar.setVisibility(View.GONE);
                // The count is end - start, which is 0 once every host is already shown.
                mainHostLiveAdapter.notifyItemRangeInserted(start, end - start);
                isLoading = false;
            }
        }, 2000);

    }

    /**
     * Fetches banner URLs and appends each record's url to banners. It is called from
     * onCreateView, where banners has just been recreated, so the list does not grow across view
     * recreations.
     */
    public void getbanners() {


        RequestQueue requestQueue = MySingleton.getInstance(getActivity()).getRequestQueue();
        StringRequest stringRequest

                = new StringRequest(Request.Method.GET, "https://api.livechat.example/Api/User/getbanners.php", new
                Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            boolean error = obj.getBoolean("error");
                            // records is read before the error flag is tested, so a reply without
                            // it goes to the catch branch rather than to the No Data toast.
                            JSONObject re = obj.getJSONObject("records");
                            if (!error) {



                                JSONArray jsonar = re.getJSONArray("records");
                                for (int i = 0; i < jsonar.length(); i++) {
                                    JSONObject jo = jsonar.getJSONObject(i);

                                    banners.add(jo.getString("url"));

                                }

                                setSliderAdapter.notifyDataSetChanged();
                            } else {
                                // The view's context: getActivity() is null in replies that come after the user left.
                                Toast.makeText(swip.getContext(), "No Data Found ", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(swip.getContext(), "Json" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        }


                    }
                },

                        new Response.ErrorListener() {
                            @Override

                            public void onErrorResponse(VolleyError error) {

                                if (error != null) {
                                    Log.e("error", "" + error.getLocalizedMessage());

                                }

                            }

                        }) {
                    // Returns an empty map, so no form parameters are added to the request.
                    protected Map<String, String> getParams() {
                        Map<String, String> paramSP = new HashMap<>();

                        return paramSP;
                    }
                };
        // Uses a 20-second initial timeout with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(stringRequest);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloading here refreshes the grid each time the user comes back, for example from a
        // profile or live screen. Because the reply clears the lists, any hosts paged in earlier
        // are dropped.
        getlist();
    }

    /**
     * Shows the refresh spinner, then requests hosts and live records for the current user. Only
     * the reply rebuilds livesingles, livesdetail and livesingles1.
     */
    public void getlist() {
        swip.setRefreshing(true);

        RequestQueue requestQueue = MySingleton.getInstance(getActivity()).getRequestQueue();
        // Needs a signed-in Firebase user, because getCurrentUser() returns null when nobody is
        // signed in.
        String url = "https://api.livechat.example/Api/User/gethosts.php?uid=" + FirebaseAuth.getInstance().getCurrentUser().getUid();
        StringRequest stringRequest

                = new StringRequest(Request.Method.GET, url, new
                Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Stops the spinner before parsing, so it stops even if parsing fails.
                        swip.setRefreshing(false);
                        // All three lists are cleared before parsing, and the grid is told at once.
                        // A JSON failure leaves them empty, and email indices always restart at 0
                        // for the new livesdetail.
                        livesingles.clear();
                        livesingles1.clear();
                        livesdetail.clear();
                        mainHostLiveAdapter.notifyDataSetChanged();
                        try {
                            JSONObject obj = new JSONObject(response);
                            boolean error = obj.getBoolean("error");
                            JSONObject d = obj.getJSONObject("records");
                            // Both records and lives are required; if either is missing, the reply
                            // goes to the catch branch.
                            JSONObject d1 = obj.getJSONObject("lives");

                            if (!error) {

                                JSONArray jsonar = d.getJSONArray("records");


                                JSONArray jsonar1 = d1.getJSONArray("lives");
                                ArrayList<User> livesingles2 = new ArrayList<>();
                                // Each host is compared with every live record by Firebase uid, so
                                // the work grows with hosts times lives. When several lives share
                                // one uid, each is appended to livesdetail and email keeps the
                                // last index.
                                for (int i = 0; i < jsonar.length(); i++) {

                                    JSONObject jo = jsonar.getJSONObject(i);

                                    User celeb = new User(jo.getString("id"),
                                            jo.getString("firstname"),
                                            jo.getString("lastname"),
                                            jo.getString("image"),
                                            jo.getString("thumb"),
                                            jo.getString("email"),
                                            jo.getString("gender"),
                                            jo.getString("age"),
                                            Long.parseLong(jo.getString("coin")),
                                            jo.getString("uniqid"),
                                            jo.getString("type"),
                                            jo.getString("country"),
                                            jo.getString("onlinestatus"),
                                            jo.getString("uid"),
                                            jo.getLong("level"),
                                            jo.getLong("limit"));

                                    for (int j = 0; j < jsonar1.length(); j++) {

                                        JSONObject jo1 = jsonar1.getJSONObject(j);


                                        if (jo1.getString("uid").equals(celeb.getFirebaseid())) {

                                            Livesingle live = new Livesingle(
                                                    jo1.getString("id"),
                                                    jo1.getString("uid"),
                                                    jo1.getString("title"),
                                                    jo1.getString("starttime"),
                                                    jo1.getString("endtime"),
                                                    jo1.getString("status"),
                                                    jo1.getString("earning"),
                                                    jo1.getString("streamid"),
                                                    jo1.getString("thumb"),
                                                    jo1.getString("loc"),
                                                    jo1.getString("viewers")

                                            );

                                            // live hosts are flagged via gender, and email holds the index into livesdetail
                                            celeb.setGender("true");
                                            // Dob is reused to carry five times the viewer count
                                            // as text, so 12 viewers becomes "60".
                                            celeb.setDob("" + Integer.parseInt(live.getViewers()) * 5);
                                            livesdetail.add(live);
                                            celeb.setEmail("" + (livesdetail.size() - 1));
                                        }
                                    }


                                    // Live hosts are held apart in livesingles2, so they can be
                                    // ordered and placed together.
                                    if (celeb.getGender().equals("true")) {
                                        livesingles2.add(celeb);
                                    } else {

                                        livesingles.add(celeb);
                                    }
                                }


                                // Sorts live hosts by their livesdetail index, which is the order
                                // in which getlist matched them.
                                Collections.sort(livesingles2, new Comparator<User>() {
                                    @Override
                                    public int compare(User recent, User recent1) {
                                        return Integer.valueOf(recent.getEmail()).compareTo(Integer.valueOf(recent1.getEmail()));
                                    }
                                });

                                livesingles.addAll(livesingles2);
                                // Live hosts are appended after the others and the whole list is
                                // then reversed, which puts live hosts first, highest index first.
                                // Non-live A and B plus live C(0) and D(1) give A, B, C, D, which
                                // reverses to D, C, B, A.
                                Collections.reverse(livesingles);

                                // With 21 or fewer hosts, every host is shown; otherwise only the
                                // first 21, and loadMore adds the rest 20 at a time. For example,
                                // 50 hosts show 21, then 41, then 50.
                                if (livesingles.size() < 22) {

                                    livesingles1.addAll(livesingles);
                                } else {
                                    for (int i = 0; i < 21; i++) {
                                        livesingles1.add(livesingles.get(i));
                                    }

                                }


                                // A single full refresh after the rebuild, since the lists were
                                // emptied and notified before parsing began.
                                mainHostLiveAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(swip.getContext(), "No Data Found ", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The toast uses the view's context, the same as the other reply
                            // handlers.
                            Toast.makeText(swip.getContext(), "Jsonaa" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        }


                    }
                },

                        new Response.ErrorListener() {
                            @Override

                            public void onErrorResponse(VolleyError error) {
                                // The spinner is also stopped on network failure; the lists keep
                                // their earlier contents, because they are only cleared in the
                                // success listener.
                                swip.setRefreshing(false);
                                if (error != null) {
                                    Log.e("error", "" + error.getLocalizedMessage());

                                }

                            }

                        }) {
                    protected Map<String, String> getParams() {
                        Map<String, String> paramSP = new HashMap<>();

                        return paramSP;
                    }
                };
        // The same 20-second timeout and default retry policy as the banner request.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(stringRequest);
    }
}
