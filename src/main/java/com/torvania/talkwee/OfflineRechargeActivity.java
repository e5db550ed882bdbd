/*
 * Lists top-up users fetched from the backend and lets the user open a chat with any of them.
 * onCreate builds the adapter over the shared list, shows the progress bar and calls Fetch, which
 * parses the response into User rows. Tapping a row's message icon reads the current user's
 * friends node once: a friend with a stored roomid opens ChatActivity in that room, a non-friend
 * opens it with a room id built from both uids. A separate handler opens an external contact page.
 */
package com.torvania.talkwee;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torvania.talkwee.Adapter.TopupAdapter;
import com.torvania.talkwee.Interface.ItemClickListener1;
import com.torvania.talkwee.Modal.User;
import com.torvania.talkwee.Services.MySingleton;
import com.torvania.talkwee.activities.ChatActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineRechargeActivity extends AppCompatActivity {
    /**
     * Shared with userAdapter; Fetch clears and refills this same instance.
     */
    ArrayList<User> list;
    TopupAdapter userAdapter;
    ProgressBar progress_bar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_recharge);
       list=new ArrayList<>();
      userAdapter=new TopupAdapter(OfflineRechargeActivity.this, list, new ItemClickListener1() {
            @Override
            public void onLongClicked(int position) {

            }

            @Override
            public void onPositionClicked(View v, int position)
            {
                // Only taps on the message icon act; clicks on any other view of the row are
                // ignored.
                if (v.getId()==R.id.imgmsg) {
                    FirebaseDatabase.getInstance().getReference().child("friends/" + FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            // The friends node is keyed by the other user's firebase id, looked up
                            // with the tapped row's position once the snapshot arrives.
                            if (snapshot.hasChild(list.get(position).getFirebaseid())) {
                                // A friend entry without a roomid opens nothing.
                                if (snapshot.child(list.get(position).getFirebaseid()).child("roomid").getValue()!=null){
                                    startActivity(new Intent(OfflineRechargeActivity.this, ChatActivity.class).putExtra("roomid",
                                            snapshot.child(list.get(position).getFirebaseid()).child("roomid").getValue().toString()).putExtra("userimg", list.get(position).getThumb()).putExtra("sendid", list.get(position).getFirebaseid()).
                                            putExtra("username", list.get(position).getFirstname()).putExtra("fromfrnd", false));
                                }
                            } else {
                                // New room id is "rmd" followed by the other user's id and then
                                // the current user's id, e.g. ids abc and xyz give rmdabcxyz;
                                // fromfrnd is not set on this path.
                                startActivity(new Intent(OfflineRechargeActivity.this, ChatActivity.class).putExtra("roomid", "rmd" +
                                        list.get(position).getFirebaseid() + FirebaseAuth.getInstance().getCurrentUser().getUid()).putExtra("userimg", list.get(position).getThumb()).putExtra("sendid", list.get(position).getFirebaseid()).
                                        putExtra("username", list.get(position).getFirstname()));

                            }

                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });

                }
            }
        });

        RecyclerView recyler=findViewById(R.id.recyler);
        progress_bar=findViewById(R.id.progress_bar);

        recyler.hasFixedSize();
        recyler.setLayoutManager(new LinearLayoutManager(OfflineRechargeActivity.this));
        recyler.setAdapter(userAdapter);
        // Shown before the request; both the success and error listeners hide it.
        progress_bar.setVisibility(View.VISIBLE);
Fetch();

    }
    /**
     * Takes a View so it matches a click handler's signature; it closes the screen.
     */
    public void finsishthis(View View)
    {
        finish();
    }
    /**
     * Hands the contact page to whichever app handles a VIEW intent for it.
     */
    public void gowhat(View v)
    {
        startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://support-chat.example/contact")));

    }

    /**
     * Requests the whole top-up list with no parameters and replaces the list contents with the
     * parsed users.
     */
    public void Fetch()
    {
        final RequestQueue requestQueue;
        requestQueue= MySingleton.getInstance(OfflineRechargeActivity.this).getRequestQueue();
        String main="https://app-backend.example/Api/Vip/gettopuplist.php";
        StringRequest stringRequest=new StringRequest(Request.Method.GET, main,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response)
                    {
                          // Cleared before parsing, so an error flag or malformed JSON leaves no
                          // old rows behind.
                          list.clear();
                        progress_bar.setVisibility(View.GONE);
                        Log.e("response",""+response);

                        try {

                            JSONObject object =new JSONObject(response);
                            Boolean error=object.getBoolean("error");


                            if (!error)
                            {
                                // Users sit in a records array nested inside a records object.
                                JSONObject record=object.getJSONObject("records");

                                JSONArray jsonArray=record.getJSONArray("records");


                                for (int i=0;i<jsonArray.length();i++)
                                {
                                    JSONObject object1=jsonArray.getJSONObject(i);
                                    // The coin text is converted to a long, e.g. "250" becomes
                                    // 250; every other field is passed through as a string.
                                    User user=new User(object1.getString("id"),object1.getString("firstname"),
                                            object1.getString("lastname"),object1.getString("image")
                                            ,object1.getString("thumb"),object1.getString("email"),
                                            object1.getString("gender"),object1.getString("age"),Long.parseLong(object1.getString("coin"))
                                            ,object1.getString("uniqid"),object1.getString("type"),object1.getString("country"),
                                            object1.getString("onlinestatus"),object1.getString("uid"),false);

                                  list.add(user);


                                    // Notified after each added row, inside the loop.
                                    userAdapter.notifyDataSetChanged();


                                }





                            }
                            else
                            {
                                // Server set the error flag: the list stays empty and a toast
                                // explains it.
                                Toast.makeText(OfflineRechargeActivity.this,"No Record Found For this user",Toast.LENGTH_SHORT).show();
                            }

                        }
                        catch (JSONException e)
                        {
                            // Malformed or incomplete JSON ends parsing and shows the parser's
                            // message.
                            Toast.makeText(OfflineRechargeActivity.this,"Json"+e.getLocalizedMessage(),Toast.LENGTH_SHORT).show();

                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                if (error!=null)
                {
                    Log.e("error",""+error.getLocalizedMessage());

                }
                // On a network failure the spinner is hidden and the list keeps what it held.
                progress_bar.setVisibility(View.GONE);


            }
        })
        {


        };


        // Each attempt waits up to 5000 ms, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);

    }
}
