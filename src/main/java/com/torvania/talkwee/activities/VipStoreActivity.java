/*
 * Offers six VIP plans as buttons, and each handler passes a fixed plan name to checkvip. checkvip
 * asks the VIP endpoint to create that plan for the signed-in user, and on a non-error reply it
 * stores the plan name as the user type and the returned start and end times in the shared
 * Constants. No billing step or order id is involved.
 */
package com.torvania.talkwee.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torvania.talkwee.Modal.Constants;
import com.torvania.talkwee.R;
import com.torvania.talkwee.Services.MySingleton;
import com.google.firebase.auth.FirebaseAuth;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VipStoreActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_store);
    }
    /**
     * Each handler takes a View, which is the signature a layout's android:onClick needs; the
     * argument itself is not used.
     */
    public void basicmonthly(View view)
    {
checkvip("basicmonthly");
    }

    public void basicthreemonth(View view)
    {
        checkvip("basicthreemonth");
    }
    public void basicsixmonth(View view)
    {
        checkvip("basicsixmonth");
    }

    public void promonthly(View view)
    {
        checkvip("promonthly");
    }

    public void prothreemonth(View view)
    {
        checkvip("prothreemonth");
    }
    public void prosixmonth(View view)
    {
        checkvip("prosixmonth");
    }
    /**
     * Sends only uid and plan name. No progress dialog is shown, so the toasts are the user's only
     * feedback.
     */
    public void checkvip(String id)
    {

        RequestQueue requestQueue = MySingleton.getInstance(this).getRequestQueue();

        String url = "https://vipservice.example/Api/Vip/createvip.php?uid=" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "&name=" + id;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if(jsonObject.getBoolean("error"))
                    {
                        Toast.makeText(VipStoreActivity.this, "No Data Found ", Toast.LENGTH_SHORT).show();
                    }


                    else {
                        Toast.makeText(VipStoreActivity.this, "You Successfully Purchase Vip ", Toast.LENGTH_SHORT).show();
                        // The stored type is the plain plan id, for example prothreemonth, with no
                        // host suffix added.
                        Constants.user.setType(id);
                        Constants.vipstarttime = jsonObject.getLong("start");
                        Constants.vipendtime =jsonObject.getLong("end");



                    }


                }
                catch (JSONException exception)
                {
                    Toast.makeText(VipStoreActivity.this, ""+"Json"+exception.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }

            }

        }, new Response.ErrorListener() {
            // Network failures are only logged; nothing is shown to the user.
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error != null) {
                    Log.e("error", "" + error.getLocalizedMessage());
                }
            }
        })
        {

            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        requestQueue.add(stringRequest);

    }

}
