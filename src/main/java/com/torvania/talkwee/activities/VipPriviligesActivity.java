/*
 * Sells VIP subscriptions through Play billing in two tiers, basic and pro, across three plan
 * cards. The tier buttons flip basiccheck and the displayed prices, and the continue button
 * reveals the cards. Each card picks a product id from basiccheck and passes it to purchasecoins,
 * which asks for an optional agency code and then starts the subscription. When billing reports
 * the purchase, verifypurchase sends uid, plan name, agency code and order id to the VIP endpoint.
 * On success it stores the new user type and the VIP start and end times in Constants.
 */
package com.torvania.talkwee.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.torvania.talkwee.Modal.Constants;
import com.torvania.talkwee.R;
import com.torvania.talkwee.Services.MySingleton;
import com.google.firebase.auth.FirebaseAuth;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VipPriviligesActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {
    CircleImageView imguser;
    ProgressDialog progressDialog;
    String newid;
    CardView onemonth, sixmonth, oneyear;
    LinearLayout cardpro;
    Button btnbasic, btnpro;
    Button btncontinue;
    TextView txtusername, txtonemonth, txtsixmonth, txtoneyear;
    BillingProcessor billingProcessor;
    /**
     * True for the basic tier, false for pro. It starts true, so cards tapped before either tier
     * button subscribe to basic ids.
     */
    boolean basiccheck = true;
    LinearLayout lrnmembershipcard, lrnvideoframe, lrnpackges;
    ScrollView scrolprivilig;
    /**
     * Agency code sent when the dialog is left empty. A non-empty entry replaces it and stays for
     * later purchases in this activity instance.
     */
    String agencycode = "kestrel";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_priviliges);
        imguser = findViewById(R.id.imguser);
        txtusername = findViewById(R.id.txtusername);
        lrnmembershipcard = findViewById(R.id.lrnmembershipcard);
        lrnvideoframe = findViewById(R.id.lrnvideoframe);
        oneyear = findViewById(R.id.cardoneyear);
        sixmonth = findViewById(R.id.cardsixmonth);
        onemonth = findViewById(R.id.cardonemonth);
        lrnpackges = findViewById(R.id.lrnpackges);
        txtonemonth = findViewById(R.id.txtonemonth);
        txtoneyear = findViewById(R.id.txtoneyear);
        txtsixmonth = findViewById(R.id.txtsixmonth);
        scrolprivilig = findViewById(R.id.scrolprevilg);

        cardpro = findViewById(R.id.cardpro);
        btnbasic = findViewById(R.id.btnbasic);
        btnpro = findViewById(R.id.btnpro);
        btncontinue = findViewById(R.id.btncontinue);
        // The header is filled only when a user is cached; otherwise the layout's own defaults
        // remain.
        if (Constants.user != null) {
            txtusername.setText(Constants.user.getFirstname());

            // The same drawable serves as placeholder and error image, so a failed thumbnail looks
            // the same as one still loading.
            Picasso.get().load(Constants.user.getThumb()).error(R.drawable.talkweereplaceloading).placeholder(R.drawable.talkweereplaceloading).into(imguser);

        }

        initpur();
        btnbasic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Basic tier: hides the pro-only sections and shows basic prices. These prices are
                // literal text, not values read from billing.
                btnpro.setBackgroundResource(R.drawable.whiteback);
                btnbasic.setBackgroundResource(R.drawable.purpalstrok);
                cardpro.setVisibility(View.GONE);
                lrnmembershipcard.setVisibility(View.INVISIBLE);
                lrnvideoframe.setVisibility(View.INVISIBLE);
                basiccheck = true;
                txtonemonth.setText("$15");
                txtsixmonth.setText("$90");
                txtoneyear.setText("$180");

            }
        });
        btnpro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pro tier: shows the extra card, membership and video sections, and shows the pro
                // prices.
                btnbasic.setBackgroundResource(R.drawable.whiteback);
                btnpro.setBackgroundResource(R.drawable.purpalstrok);
                cardpro.setVisibility(View.VISIBLE);
                lrnmembershipcard.setVisibility(View.VISIBLE);
                lrnvideoframe.setVisibility(View.VISIBLE);
                basiccheck = false;
                txtonemonth.setText("$25");
                txtsixmonth.setText("$150");
                txtoneyear.setText("$250");
            }
        });
        btncontinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the privileges scroll view for the package cards; no handler here reverses
                // this.
                lrnpackges.setVisibility(View.VISIBLE);

                scrolprivilig.setVisibility(View.GONE);
                btncontinue.setVisibility(View.GONE);

            }
        });

        onemonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Maps card and tier to a product id: this card gives basicmonthly, or promonthly
                // when basiccheck is false.
                if (basiccheck) {
                    purchasecoins("basicmonthly");
                } else {
                    purchasecoins("promonthly");
                }

            }
        });
        sixmonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card held in sixmonth subscribes to the three-month ids, for example
                // basicthreemonth when basiccheck is true.
                if (basiccheck) {
                    purchasecoins("basicthreemonth");
                } else {
                    purchasecoins("prothreemonth");
                }
            }
        });

        oneyear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The card held in oneyear subscribes to the six-month ids, basicsixmonth or
                // prosixmonth.
                if (basiccheck) {
                    purchasecoins("basicsixmonth");
                } else {
                    purchasecoins("prosixmonth");
                }
            }
        });


    }

    /**
     * The subscription starts only when Continue is pressed, since that is the dialog's only
     * button; closing the dialog any other way starts no purchase.
     */
    void purchasecoins(String key) {


        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Set the alert dialog title
        builder.setTitle("Reference Code");

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, // Width of EditText
                LinearLayout.LayoutParams.MATCH_PARENT); // Height of EditText

        // Create EditText
        final EditText input = new EditText(this);

        input.setLayoutParams(lp);

        input.setHint("Enter Agency Code");

        // Set the EditText view to AlertDialog builder
        builder.setView(input);
        builder.setMessage("If You Have Agency Code  (Optional)");
        builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Only a non-empty entry overwrites agencycode, so an empty box keeps the current
                // value.
                if(input.getText().toString().length()>0)
                {
                    agencycode=input.getText().toString();
                }
                // key is captured from the enclosing call; the result arrives later through
                // onProductPurchased.
                billingProcessor.subscribe(VipPriviligesActivity.this, key);

            }
        })
        ;


        builder.show();


    }

    public void initpur() {

        // billingProcessor stays null when the billing service is missing, and onDestroy guards
        // for that.
        if (BillingProcessor.isIabServiceAvailable(this)) {
            billingProcessor = new BillingProcessor(this, getResources().getString(R.string.Playid), this);
            billingProcessor.initialize();
        }
    }

    public void finsishthis(View view) {
        finish();
    }

    @Override
    public void onDestroy() {
        if (billingProcessor != null) {
            billingProcessor.release();
        }

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBillingInitialized() {

    }

    @Override
    public void onProductPurchased(String productId, PurchaseInfo details) {
        // The plan name comes from the productId argument, not from stored selection state.
        verifypurchase(details, productId);
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Registers a completed subscription with the server. The parameter newid shadows the field of
     * the same name; the field is set so the response listener can read the final plan name.
     * Constants.user and its type must be non-null.
     */
    public void verifypurchase(PurchaseInfo details, String newid) {

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Please Wait Vip Processing.....");
        progressDialog.show();

        this.newid = newid;
        // Hosts get the host variant of the plan
        if (Constants.user.getType().endsWith("host")) {
            // Example: a user whose type ends in "host" who buys promonthly is sent, and stored,
            // as promonthlyhost.
            this.newid = newid + "host";
        }

        RequestQueue requestQueue = MySingleton.getInstance(this).getRequestQueue();

        // Only agencycode is URL-encoded with Uri.encode; uid, plan name and order id are appended
        // as they are. Needs a signed-in Firebase user.
        String url = "https://vipservice.example/Api/Vip/createvip.php?uid=" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "&name=" + this.newid+"&agencyid="+Uri.encode(agencycode)+"&orderid="+details.purchaseData.orderId;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The dialog is closed before parsing, so a malformed reply still releases the
                // non-cancelable dialog before the JSON toast appears.
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if(jsonObject.getBoolean("error"))
                    {
                        Toast.makeText(VipPriviligesActivity.this, "No Data Found ", Toast.LENGTH_SHORT).show();
                    }


                    else {

                        Toast.makeText(VipPriviligesActivity.this, "You Successfully Purchase Vip ", Toast.LENGTH_SHORT).show();
                        // Reads the field through the outer-class reference, so the stored type
                        // includes any host suffix.
                        Constants.user.setType(VipPriviligesActivity.this.newid);

                        // start and end are read as longs. A missing key throws after the success
                        // toast and the type change have already happened.
                        Constants.vipstarttime = jsonObject.getLong("start");
                        Constants.vipendtime =jsonObject.getLong("end");



                    }


                }
                catch (JSONException exception)
                {
                    Toast.makeText(VipPriviligesActivity.this, ""+"Json"+exception.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Network failures only close the dialog and log the message; the user sees no
                // toast.
                progressDialog.dismiss();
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
        // Same policy as the other requests: 20000 ms initial timeout, default retries and
        // backoff.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        requestQueue.add(stringRequest);

    }
}
