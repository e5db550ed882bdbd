/*
 * Shows a camera preview together with the signed-in user's name, country flag, avatar and coin
 * balance, and lets the user pick gender and country match filters in two dialogs that write
 * straight into the shared Constants.filter. On creation it requests an access token. The view
 * then takes the user record from the Constants cache or loads it from a web endpoint, and marks
 * the user online in Firebase. Each resume opens the front or back camera through the legacy
 * Camera API into a FrameLayout, and each pause releases it. A left fling starts the next screen.
 * A second, camera2 path runs through the SurfaceHolder callbacks and a Handler, where
 * handleMessage configures a preview session once a surface and a camera device are both present.
 * On destroy the user is marked offline in Firebase and through an HTTP call made on a background
 * task.
 */
package com.torvania.talkwee.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torvania.talkwee.Adapter.CountryAdapter;
import com.torvania.talkwee.IntroVideoActivity;
import com.torvania.talkwee.Modal.CameraPreview;
import com.torvania.talkwee.Modal.Constants;
import com.torvania.talkwee.Modal.Country;
import com.torvania.talkwee.Modal.User;
import com.torvania.talkwee.R;
import com.torvania.talkwee.Services.MySingleton;
import com.torvania.talkwee.activities.Connect1Activity;
import com.torvania.talkwee.activities.GettingUserinfoActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link GlobalCamFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class GlobalCamFragment extends Fragment implements SurfaceHolder.Callback, Handler.Callback {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    Spinner spinner;

    /**
     * Created afresh by each getuserdata call and non-cancelable. Every response path of that
     * request (success, error flag, bad JSON, network failure) dismisses it.
     */
    ProgressDialog progressDialog;


    static final String TAG = "CamTest";

    /**
     * Starts true. surfaceDestroyed clears it and surfaceChanged sets it again, so handleMessage
     * only treats the surface as ready while these callbacks say so.
     */
    boolean mSurfaceCreated = true;
    /**
     * One-shot guard for configureCamera. It is set after the first attempt and nothing in this
     * class resets it, so the camera2 session is configured at most once per fragment instance.
     */
    boolean mIsCameraConfigured = false;

    /**
     * What values for mHandler. Both are handled the same way in handleMessage, so either one can
     * trigger configuration once the other condition already holds.
     */
    private static final int MSG_CAMERA_OPENED = 1;
    private static final int MSG_SURFACE_READY = 2;



    SurfaceView mSurfaceView;
    SurfaceHolder mSurfaceHolder;
    /**
     * Built in onCreateView on the main thread and used by surfaceChanged to post
     * MSG_SURFACE_READY back to handleMessage.
     */
    private Handler mHandler;
    /**
     * Replaced by surfaceCreated and surfaceChanged. It is the single output surface given to the
     * capture session and the target of the repeating preview request.
     */
    private Surface mCameraSurface = null;

    CameraManager mCameraManager;
    String[] mCameraIDsList;
    CameraDevice mCameraDevice;
    CameraDevice.StateCallback mCameraStateCB;
    CameraCaptureSession mCaptureSession;
    /**
     * Filled by inilist and handed to the spinner adapter in dailogcountry. When the asset parses,
     * index 0 is a placeholder entry.
     */
    ArrayList<Country> countries;

    ImageView heart;

    /**
     * Holds whichever dialog was built last by dailoggender or dailogcountry. The cancel and OK
     * click handlers dismiss the dialog held here at click time.
     */
    AlertDialog alertDialog;

    LinearLayout lrncountry;
    LinearLayout lrngender;
    LinearLayout lrndimonds;

    TextView txtcoins;

    TextView txtcountry;
    TextView txtname;


    ImageView userimg;

    ImageView profile;

    ImageView notification;
    ImageView flagimg;

    /**
     * The legacy camera currently held, or null when none is open. releaseCameraAndPreview uses
     * the null check to decide whether there is anything to free.
     */
    Camera maCamera;
    CameraPreview maPreview;
    FrameLayout maLayoutPreview;

    /**
     * Chooses which facing openCamera looks for: true means front, false means back. switchcamera
     * toggles it.
     */
    boolean isfront = true;

    String uid;


   /**
    * Request code passed with the camera permission request and matched again in
    * onRequestPermissionsResult.
    */
   final static int MY_PERMISSIONS_REQUEST_CAMERA = 1242;

    public GlobalCamFragment() {
        // Required empty public constructor
    }

    private GestureDetector gestureDetector;

    /**
     * Fling thresholds used by SwipeDetector. Distances are in pixels and the velocity is in
     * pixels per second.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment GlobalCamFragment.
     */
    public static GlobalCamFragment newInstance(String param1, String param2) {
        // The two strings travel in the fragment's argument bundle, which the framework keeps
        // across recreation, and onCreate reads them back.
        GlobalCamFragment fragment = new GlobalCamFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional. Without them both parameters stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);

        }
        // Requires a signed-in Firebase user. The uid cached here keys the Onlineusers node and
        // the offline call made in onDestroy.
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Runs before any view exists. On success its reply only fills Constants.token.
        gettoken();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View myview = inflater.inflate(R.layout.fragment_global, container, false);


        // Uses the current thread's looper, which is the main thread here, so messages from
        // surfaceChanged are processed in handleMessage on the UI thread.
        mHandler = new Handler(this::handleMessage);

        gestureDetector = new GestureDetector(getActivity(),new SwipeDetector());
        // Returning true consumes every event, including the initial down. This keeps the rest of
        // the gesture coming, so the detector can recognise a fling.
        myview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
        countries = new ArrayList<>();
        // Must run before dailogcountry, which builds its spinner adapter from this list.
        inilist();

        lrncountry=myview.findViewById(R.id.lrncountry);

        lrngender=myview.findViewById(R.id.lrngender);
        lrndimonds =myview.findViewById(R.id.lrndimonds);
        txtcoins=myview.findViewById(R.id.txtcoins);
        txtname=myview.findViewById(R.id.username);

        profile=myview.findViewById(R.id.profile);
        notification=myview.findViewById(R.id.notification);
        heart=myview.findViewById(R.id.love);

        txtcountry=myview.findViewById(R.id.txtcountry);
        flagimg=myview.findViewById(R.id.flgimg);
        userimg=myview.findViewById(R.id.userimg);

        // Container that onResume and switchcamera fill with a CameraPreview, and from which
        // releaseCameraAndPreview removes it.
        maLayoutPreview=myview.findViewById(R.id.camera_preview);



        isInternetAvailable();

        // A cached user is shown and marked online right away. Otherwise the record is fetched and
        // the same is done in its response handler.
        if(Constants.user==null){
            getuserdata(FirebaseAuth.getInstance().getCurrentUser().getUid());
        }
        else{
            FirebaseDatabase.getInstance().getReference().child("Onlineusers").child(uid).setValue("true");
            txtname.setText(Constants.user.getFirstname());
            txtcountry.setText(""+Constants.user.getCountry());
            Picasso.get().load("http://www.countryflags.io/"+Constants.user.getCountry()+"/flat/64.png").into(flagimg);
        }

        // Toggles between the front and back camera and rebuilds the preview.
        myview.findViewById(R.id.switchcam).setOnClickListener(view -> {

            switchcamera();
        });






        // Single read of this user's Onlineusers node. If there is no value there, the user is
        // sent to GettingUserinfoActivity. A cancelled read does nothing.
        FirebaseDatabase.getInstance().getReference().child("Onlineusers").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (!dataSnapshot.exists() && dataSnapshot.getValue() == null) {
                    startActivity(new Intent(getActivity() ,GettingUserinfoActivity.class));
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


        // Both dialogs edit Constants.filter directly. Nothing else in this fragment reads the
        // choice back.
        lrngender.setOnClickListener(v -> {

            dailoggender();
        });
        lrncountry.setOnClickListener(v -> {
           dailogcountry();
        });


        return myview;
    }

    /**
     * Resolves a host name. Any exception during lookup gives false. Comparing the resolved
     * address with a String is never equal, so a successful lookup returns true.
     */
    public boolean isInternetAvailable() {
        try {
            return !InetAddress.getByName("google.com").equals("");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Loads the user record over Volley, caches it in Constants.user, marks the user online and
     * fills the header views. A progress dialog blocks the screen until a response or error
     * arrives.
     */
    private void getuserdata(String uid) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("Getting Ready wait a second....");
        progressDialog.setCancelable(false);
        // The uid is carried in the query string of this GET request.
        String url = "https://app.example/Api/User/getsingleuser.php?uid=" + uid;


        RequestQueue requestQueue = MySingleton.getInstance(getActivity()).getRequestQueue();
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Expected shape: a boolean "error" and a "records" object. "records" is read
                    // before "error" is checked, so a reply without it goes to the JSON catch path
                    // even when error is true.
                    JSONObject jsonObject = new JSONObject(response);

                    boolean error = jsonObject.getBoolean("error");
                    JSONObject ob = jsonObject.getJSONObject("records");

                    if (!error) {

                        // Coin arrives as a string and is parsed to long, while level and limit
                        // are read as JSON numbers. The stored uid comes from FirebaseAuth, not
                        // from the response.
                        Constants.user = new User( ob.getString("id"), ob.getString("firstname"),ob.getString("lastname"), ob.getString("image"),ob.getString("thumb"), ob.getString("email"),
                                ob.getString("gender"), ob.getString("age"), Long.parseLong(ob.getString("coin")), ob.getString("uniqid"), ob.getString("type"),
                                ob.getString("country"), ob.getString("onlinestatus"), FirebaseAuth.getInstance().getCurrentUser().getUid(),ob.getLong("level"),ob.getLong("limit"));
                         // Online status is written only after a record loads successfully. The
                         // cached-user path in onCreateView does the same write.
                         FirebaseDatabase.getInstance().getReference().child("Onlineusers").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).setValue("true");

                        txtname.setText(Constants.user.getFirstname());
                        txtcountry.setText(""+Constants.user.getCountry());
                        Picasso.get().load("http://www.countryflags.io/"+Constants.user.getCountry()+"/flat/64.png").into(flagimg);
                        // Both caches are bypassed so the avatar is fetched fresh even if the
                        // thumbnail URL has not changed. The placeholder drawable is also used on
                        // error.
                        Picasso.get().load(Constants.user.getThumb()).networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE).placeholder(R.drawable.talkweereplaceloading).error(R.drawable.talkweereplaceloading).into(userimg);
                        txtcoins.setText(""+Constants.user.getCoin());


                    } else {
                        // The view's context: getActivity() is null in replies that come after the user left.
                        Toast.makeText(txtname.getContext(), "No Data Found Against this user", Toast.LENGTH_SHORT).show();
                    }
                    // Dismissed after either branch. The catch below dismisses it when parsing
                    // fails.
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    Toast.makeText(txtname.getContext(), "Json" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only logged. The user sees no message, just the dialog
                // closing.
                if (error != null)
                    Log.e("error", "" + error.getLocalizedMessage());


                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("uid", uid);


                return params;
            }
        };
        //adding our stringrequest to queue
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);


    }

    /**
     * Builds the country list from the bundled asset. Any failure is swallowed. Because the
     * placeholder is added only after the array parses, a missing or unreadable asset leaves the
     * list empty.
     */
    private void inilist() {
        try {
            String jsonDataString = readJsonDataFromFile();
            JSONArray countrieArray = new JSONArray(jsonDataString);
            // Placeholder kept at index 0, which dailogcountry selects by default.
            countries.add(new Country("More Countries","k",10));
            for (int i = 0; i < countrieArray.length(); ++i) {

                JSONObject countryObj = countrieArray.getJSONObject(i);
                countries.add(new Country(countryObj.getString("countryName"),countryObj.getString("countryCode"),10));
            }
        } catch (Exception e) {

        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume, which opens the camera again. Freeing it here lets other apps use
        // the camera while this screen is hidden.
        releaseCameraAndPreview();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Harmless after onPause has already released the camera, because releaseCameraAndPreview
        // checks for null first.
        releaseCameraAndPreview();
        // Firebase status goes to "false" before the HTTP offline call is queued.
        FirebaseDatabase.getInstance().getReference().child("Onlineusers").child(uid).setValue("false");
        String url = "https://app.example/Api/User/gooffline.php?uid=" + uid;


        // AsyncTask runs doInBackground off the main thread. onPostExecute ignores the response
        // body, so this is fire-and-forget.
        JsonTask jsonTask = new JsonTask();
           jsonTask.execute(url);
    }

    /**
     * The camera's preview is stopped before release, and the field is nulled so a second call
     * does nothing.
     */
    private void releaseCameraAndPreview() {
        if (maCamera != null) {
            maCamera.stopPreview();
            maCamera.release();
            maCamera = null;
            // The preview view is removed only when a camera was held, matching how onResume and
            // switchcamera add it only after a camera opens.
            maLayoutPreview.removeView(maPreview);
        }
    }

    /**
     * Performs a plain HTTP GET on a worker thread and returns the body as text, or null on
     * failure.
     */
    private class JsonTask extends AsyncTask<String , String,String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {


            HttpURLConnection connection =null;
            BufferedReader reader =null;

            try {
                URL url =new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                InputStream stream =connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader((stream)));

                StringBuffer buffer=new StringBuffer();
                String line="";
                // readLine drops line terminators, so a newline is appended after each line.
                // Example: a body "a\r\nb" comes back as "a\nb\n".
                while((line=reader.readLine())!=null){
                    buffer.append(line+"\n");

                }
                // The finally block still runs before this value is returned, closing the reader
                // and disconnecting.
                return buffer.toString();
            } catch (MalformedURLException e) {
            } catch (IOException e) {
            } finally {
                if(connection!=null){
                    connection.disconnect();
                }
                try {
                    if(reader!=null)
                        reader.close();
                } catch (IOException e) {
                }
            }
            // Reached only when a malformed URL or an I/O error occurred. Both are swallowed.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

        }
    }

    /**
     * Reads countries.json from the app assets into a UTF-8 string, or returns null if opening or
     * reading throws.
     */
    private String readJsonDataFromFile() {

        InputStream inputStream = null;

        try {

            String jsonDataString = null;
            inputStream = getActivity().getAssets().open("countries.json");
            // The buffer is sized from available() and filled with a single read call.
            int sizeOfJSONFile = inputStream.available();
            byte[] bytes = new byte[sizeOfJSONFile];
            inputStream.read(bytes);
            inputStream.close();
            jsonDataString = new String(bytes, "UTF-8");
            return jsonDataString;


        } catch (IOException exception) {
        }

        return null;
    }
    /**
     * Builds the gender filter dialog. The current choice is shown in the accent colour and the
     * other two in black. Each row click writes the filter at once.
     */
    public void dailoggender() {

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getActivity());
        View dialog_view = getLayoutInflater().inflate(R.layout.genderselectiondailog, null);

        TextView txtcancel = dialog_view.findViewById(R.id.txtcancel);
        TextView txtboth = dialog_view.findViewById(R.id.txtboth);
        TextView txtmale = dialog_view.findViewById(R.id.txtmale);
        TextView txtfemale = dialog_view.findViewById(R.id.txtfemale);
        LinearLayout lrnboth = dialog_view.findViewById(R.id.lrnboth);
        LinearLayout lrnmale = dialog_view.findViewById(R.id.lrnmale);
        LinearLayout lrnfemale = dialog_view.findViewById(R.id.lrnfemale);
        // Constants.filter and its gender must be non-null here.
        if (Constants.filter.getGender().equals("m")){
            txtmale.setTextColor(getResources().getColor(R.color.bluecolor));
            txtfemale.setTextColor(Color.BLACK);
            txtboth.setTextColor(Color.BLACK);

        }
        else if (Constants.filter.getGender().equals("f")){
            txtfemale.setTextColor(getResources().getColor(R.color.bluecolor));
            txtmale.setTextColor(Color.BLACK);
            txtboth.setTextColor(Color.BLACK);

        }
        else
        {

            // Any gender other than "m" or "f", including "both", highlights the both option.
            txtboth.setTextColor(getResources().getColor(R.color.bluecolor));
            txtmale.setTextColor(Color.BLACK);
            txtfemale.setTextColor(Color.BLACK);
       }

        // Cancel only closes the dialog. A row already clicked has written its value, so
        // cancelling does not undo it.
        txtcancel.setOnClickListener(v -> alertDialog.dismiss());
        lrnboth.setOnClickListener(v -> {
            // Written immediately, with no confirm step. The highlight is repainted so only the
            // chosen row shows the accent colour.
            Constants.filter.setGender("both");
            txtboth.setTextColor(getResources().getColor(R.color.bluecolor));
            txtfemale.setTextColor(Color.BLACK);
            txtmale.setTextColor(Color.BLACK);

        });

        lrnmale.setOnClickListener(v -> {
            Constants.filter.setGender("m");
            txtmale.setTextColor(getResources().getColor(R.color.bluecolor));
            txtfemale.setTextColor(Color.BLACK);
            txtboth.setTextColor(Color.BLACK);

        });

        lrnfemale.setOnClickListener(v -> {
            Constants.filter.setGender("f");
            txtfemale.setTextColor(getResources().getColor(R.color.bluecolor));
            txtmale.setTextColor(Color.BLACK);
            txtboth.setTextColor(Color.BLACK);

        });
        builder.setView(dialog_view);
        alertDialog = builder.create();
        // A transparent window background lets the dialog layout's own shape show through.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
    }

    /**
     * Builds the country filter dialog with four fixed rows and a spinner over countries. The row
     * matching the current filter gets the selected background.
     */
    public void dailogcountry() {

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getActivity());
        View dialog_view = getLayoutInflater().inflate(R.layout.countrydailog, null);
        spinner = dialog_view.findViewById(R.id.spinner);
        // The adapter shows the list built by inilist, with the placeholder at position 0 selected
        // by default.
        spinner.setAdapter(new CountryAdapter(getActivity(), R.id.txtName, countries));
        spinner.setSelection(0);
        TextView txtok = dialog_view.findViewById(R.id.txtok);
        LinearLayout lrnglobal =dialog_view.findViewById(R.id.lrnglobal);

        LinearLayout lrnpak =dialog_view.findViewById(R.id.lrnpak);
        LinearLayout lrnuae =dialog_view.findViewById(R.id.lrnuae);
        LinearLayout lrnind =dialog_view.findViewById(R.id.lrnindia);

        // Codes handled are "global", "ae", "pk" and "in". Any other value matches no branch, so
        // every row keeps the background from its layout.
        if (Constants.filter.getCountry().equals("global")){
            lrnglobal.setBackgroundResource(R.drawable.countryselectedback);
            lrnuae.setBackgroundColor(Color.WHITE);
            lrnpak.setBackgroundColor(Color.WHITE);
            lrnind.setBackgroundColor(Color.WHITE);

        }
        else if (Constants.filter.getCountry().equals("ae")){
            lrnglobal.setBackgroundColor(Color.WHITE);
            lrnpak.setBackgroundColor(Color.WHITE);
            lrnind.setBackgroundColor(Color.WHITE);
            lrnuae.setBackgroundResource(R.drawable.countryselectedback);

        }
        else if (Constants.filter.getCountry().equals("pk")){
            lrnpak.setBackgroundResource(R.drawable.countryselectedback);
            lrnglobal.setBackgroundColor(Color.WHITE);
            lrnuae.setBackgroundColor(Color.WHITE);
            lrnind.setBackgroundColor(Color.WHITE);

        }
        else if (Constants.filter.getCountry().equals("in")){
            lrnind.setBackgroundResource(R.drawable.countryselectedback);
            lrnglobal.setBackgroundColor(Color.WHITE);
            lrnuae.setBackgroundColor(Color.WHITE);
            lrnpak.setBackgroundColor(Color.WHITE);

        }

        // OK just closes the dialog, since each row click has already stored its code.
        txtok.setOnClickListener(v -> alertDialog.dismiss());
        lrnglobal.setOnClickListener(v ->{
            Constants.filter.setCountry("global");
            lrnglobal.setBackgroundResource(R.drawable.countryselectedback);
            lrnuae.setBackgroundColor(Color.WHITE);
            lrnpak.setBackgroundColor(Color.WHITE);
            lrnind.setBackgroundColor(Color.WHITE);
        });
        lrnuae.setOnClickListener(v ->{
            Constants.filter.setCountry("ae");
            lrnglobal.setBackgroundColor(Color.WHITE);
            lrnpak.setBackgroundColor(Color.WHITE);
            lrnind.setBackgroundColor(Color.WHITE);
            lrnuae.setBackgroundResource(R.drawable.countryselectedback);
         });
        lrnpak.setOnClickListener(v ->{
            Constants.filter.setCountry("pk");
            lrnpak.setBackgroundResource(R.drawable.countryselectedback);
            lrnglobal.setBackgroundColor(Color.WHITE);
            lrnuae.setBackgroundColor(Color.WHITE);
            lrnind.setBackgroundColor(Color.WHITE);

         });
        lrnind.setOnClickListener(v ->{
            Constants.filter.setCountry("in");
            lrnind.setBackgroundResource(R.drawable.countryselectedback);
            lrnglobal.setBackgroundColor(Color.WHITE);
            lrnuae.setBackgroundColor(Color.WHITE);
            lrnpak.setBackgroundColor(Color.WHITE);

         });
        builder.setView(dialog_view);
        alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
    }

    /**
     * Requests an access token for a channel named by the user's uid and stores it in
     * Constants.token for later screens. Failures are only logged.
     */
    public void gettoken() {
        String url = "https://token.example/access_token?channel="+FirebaseAuth.getInstance().getCurrentUser().getUid();
        RequestQueue requestQueue = MySingleton.getInstance(getActivity()).getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    Constants.token = jsonObject.getString("token");

                } catch (JSONException e) {
                    // The appended "d" keeps the log message non-null when the exception has no
                    // message.
                    Log.e("roor",e.getLocalizedMessage()+"d");
                    Toast.makeText(txtname.getContext(), "Json", Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("volly error",error.getLocalizedMessage()+"vghg");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();




                return params;
            }
        };
        //adding our stringrequest to queue
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);


    }
    /**
     * Turns mostly horizontal flings into swipe callbacks. Example: a fling from x=100 to x=300
     * with 50 px of vertical drift and velocityX 500 passes all three checks, since 200 > 120 and
     * 500 > 200, and calls onSwipeRight.
     */
    public class SwipeDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // More than 250 px of vertical travel rejects the fling in either direction.
            if(Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                return false;
            // left to right swipe
            if(e2.getX() > e1.getX() && e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                onSwipeRight();
                return true;
            }  else if (e1.getX() > e2.getX() && e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                // Mirror of the right swipe: the end point must be more than 120 px left of the
                // start.
                onSwipeLeft();
                return true;
            }
            return false;
        }
    }

    public void onSwipeRight() {


    }

    /**
     * The first left swipe, while Constants.isfirstlist is true, opens IntroVideoActivity and
     * clears the shared flag. Later swipes open Connect1Activity.
     */
    public void onSwipeLeft() {
        if(Constants.isfirstlist){
            Constants.isfirstlist=false;
            startActivity(new Intent(getActivity(), IntroVideoActivity.class));
        }
        else {
            startActivity(new Intent(getActivity(), Connect1Activity.class));
        }
    }

    /**
     * Opens the first camera whose facing matches isfront, scanning indices from 0. If no camera
     * matches, or every match fails to open, null is returned.
     */
    private Camera openCamera()
    {
        Camera cam = null;


        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();

        // The cam == null condition stops the scan as soon as one camera opens.
        for (int camIdx = 0; camIdx < cameraCount && cam == null; camIdx++)
        {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if(isfront) {
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                {               try
                {
                    // Camera.open throws a RuntimeException when the camera is busy or
                    // unavailable. It is logged and the scan moves on.
                    cam = Camera.open(camIdx);
                }
                catch (RuntimeException e)
                {
                    Log.e(TAG, "Camera failed to open: " + e.getLocalizedMessage());
                }
                }
            }
            else
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
            {
                try
                {
                    cam = Camera.open(camIdx);
                }
                catch (RuntimeException e)
                {
                    Log.e(TAG, "Camera failed to open: " + e.getLocalizedMessage());
                }
            }

        }


return cam;
    }

    /**
     * Toggles isfront and reopens the camera with the new facing. If the open fails, the preview
     * area stays empty while isfront still holds the new value.
     */
    public void switchcamera(){

        if (isfront) {
            // The flag is flipped before opening because openCamera picks
            // the facing from isfront. Here it now looks for the back camera.
            isfront=false;

            // The held camera is freed and its preview removed before the other is opened.
            releaseCameraAndPreview();

            maCamera = openCamera();
            if (maCamera != null) {
                maPreview = new CameraPreview(getActivity(), maCamera);

                maLayoutPreview.addView(maPreview);

            }

        }
        else {
            // Same steps as above, but back toward the front camera.
            isfront=true;
            releaseCameraAndPreview();

            maCamera = openCamera();
            if (maCamera != null) {
                maPreview = new CameraPreview(getActivity(), maCamera);

                maLayoutPreview.addView(maPreview);

            }

        }


    }
    // Returns the size in pixels of the current screen.
    private Point getDisplayWH() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point dimensions = new Point();
        // getSize exists from API 13. Older devices use the deprecated width and height getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(dimensions);
        } else {
            dimensions.set(display.getWidth(), display.getHeight());
        }
        return dimensions;
    }

    // Scales the preview size to fit the display, keeping its aspect ratio;
    // returns null when both ratios are equal.
    private Point calcCamPrevDimensions(Point display, Camera.Size prevSizeMax) {
        // Example: display 1080x1920 and preview 1920x1080 give ratios 0.5625 and about 1.78. The
        // width ratio is smaller, so x = 1080 and y = 1080*1080/1920 = 607 after integer division.
        Point camResolution = null;
        double widthRatio = 1d*display.x / prevSizeMax.width;
        double heightRatio = 1d*display.y / prevSizeMax.height;
        if (widthRatio < heightRatio) {
            camResolution = new Point();
            camResolution.x = display.x;
            camResolution.y = display.x * prevSizeMax.height / prevSizeMax.width;
        } else if (widthRatio > heightRatio) {
            camResolution = new Point();
            camResolution.x = display.y * prevSizeMax.width / prevSizeMax.height;
            camResolution.y = display.y;
        } else {
            camResolution = null;
        }
        return camResolution;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start. While the camera permission is missing, the request is made again
        // each time and a toast reports it.
        int permission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);

        if (permission != PackageManager.PERMISSION_GRANTED) {


            // We don't have permission so prompt the user, also after an earlier denial
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.CAMERA},
                    MY_PERMISSIONS_REQUEST_CAMERA);
            Toast.makeText(getActivity().getApplicationContext(), "request permission", Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(getActivity().getApplicationContext(), "PERMISSION_ALREADY_GRANTED", Toast.LENGTH_SHORT).show();

        }

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // Any other message code is ignored. The method always returns true, marking the message
        // as handled.
        switch (msg.what) {
            case MSG_CAMERA_OPENED:
            case MSG_SURFACE_READY:
                // Configures only when the surface is marked ready, a camera device is present and
                // no configuration has been attempted yet.
                if (mSurfaceCreated && (mCameraDevice != null) && !mIsCameraConfigured) {
                    configureCamera();
                }
                break;
            default:
        }
        return true;
    }

    /**
     * Receives the result of createCaptureSession. On success it starts a continuous preview into
     * mCameraSurface. Failure is only logged.
     */
    private class CaptureSessionListener extends CameraCaptureSession.StateCallback {

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
            Log.d(TAG, "CaptureSessionConfigure failed");
        }

        @Override
        public void onConfigured(CameraCaptureSession session) {
            Log.d(TAG, "CaptureSessionConfigure onConfigured");
            // Kept so the session stays reachable after this callback returns.
            mCaptureSession = session;
            try {

                CaptureRequest.Builder previewRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                previewRequestBuilder.addTarget(mCameraSurface);
                // A repeating request keeps sending preview frames to the surface until it is
                // replaced or the session closes. There is no capture listener and no handler.
                mCaptureSession.setRepeatingRequest(previewRequestBuilder.build(), null, null);

            } catch (CameraAccessException e) {
                Log.d(TAG, "setting up preview failed");
            }
        }
    }


    /**
     * Asks the camera device for a session with the single preview surface. The session becomes
     * usable only in CaptureSessionListener.onConfigured.
     */
    private void configureCamera() {
        List<Surface> surfaces = new ArrayList<>();
        surfaces.add(mCameraSurface);
        try {
            mCameraDevice.createCaptureSession(surfaces, new CaptureSessionListener(), null);
        } catch (CameraAccessException e) {
        }
        // Set even when createCaptureSession throws, so handleMessage will not try again.
        mIsCameraConfigured = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopens the camera released in onPause and attaches a fresh preview. If no camera opens,
        // the container stays empty.
        maCamera = openCamera();
        if (maCamera != null) {
            maPreview = new CameraPreview(getActivity(), maCamera);

            maLayoutPreview.addView(maPreview);

        }

        // Refreshes the avatar and coin count from the cached user on each resume, so values
        // updated elsewhere show up. Nothing is refreshed while the record has not loaded.
        if(Constants.user!=null){
            Picasso.get().load(Constants.user.getThumb()).networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE).placeholder(R.drawable.talkweereplaceloading).error(R.drawable.talkweereplaceloading).into(userimg);
            txtcoins.setText(""+Constants.user.getCoin());
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA:
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);

                break;


            default:
                break;

        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only records the surface. Readiness is signalled later, by surfaceChanged.
        mCameraSurface = holder.getSurface();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        mCameraSurface = holder.getSurface();
        // Marks the surface ready and posts a message, so configuration happens on the handler's
        // thread through handleMessage.
        mSurfaceCreated = true;
        mHandler.sendEmptyMessage(MSG_SURFACE_READY);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag stops a later message from configuring against a destroyed surface.
        mSurfaceCreated = false;
    }





}
