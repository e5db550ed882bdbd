/*
 * Sells coin packs through Google Play in-app billing and offers a rewarded video ad. Each pack's
 * click handler stores its product key in selectedkey and then starts a purchase. When the billing
 * library reports the purchase through onProductPurchased, verifypurchase sends the user id, that
 * same key and the order id to the coin endpoint. Only on a non-error reply does it consume the
 * purchase and copy the returned balance into the shared Constants.user. The billing processor is
 * created in onCreate when the billing service exists and is released in onDestroy.
 */
package com.torvania.talkwee.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.auth.FirebaseAuth;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {
    /**
     * Tappable rows, one per coin pack plus one for the free rewarded ad; each is wired in
     * onCreate.
     */
    LinearLayout lrnbasic300,lrnbasic1200,lrnbasic3000,lrnbasic5000,lrnbasic15000,lrnbasic15m,lrnbasic2m,lrnbasicfreeadd;
    BillingProcessor billingProcessor;
    ProgressDialog progressDialog;
    /**
     * Product key of the last tapped row. It outlives the purchase flow and is read later by
     * verifypurchase for both the coin parameter and the consume call, so it must be set before
     * purchasecoins runs.
     */
    String selectedkey;

    /**
     * Created and loaded once in onCreate with the ad unit id from resources, then shown on demand
     * from the watch-ad row.
     */
    private RewardedAd rewardedAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);


        rewardedAd = new RewardedAd(this,
                getString(R.string.reward));

        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded.
            }

            @Override
            public void onRewardedAdFailedToLoad(LoadAdError adError) {
                // Ad failed to load.
            }
        };
        // Loading is asynchronous, so a tap on the watch-ad row before it completes finds isLoaded
        // false and gets the "No Ad Available" toast.
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);



        // Creates billingProcessor only when the device's billing service is available; every pack
        // handler below calls into it.
        initpur();
         lrnbasicfreeadd=findViewById(R.id.lrnwatchad);
        lrnbasic300=findViewById(R.id.lrnbasic300);
        lrnbasic1200=findViewById(R.id.lrnbasic1200);
        lrnbasic3000=findViewById(R.id.lrnbasic3000);
        lrnbasic5000=findViewById(R.id.lrnbasic5000);

        lrnbasic15000=findViewById(R.id.lrnbasic15000);
        lrnbasic15m=findViewById(R.id.lrnbasic15m);
        lrnbasic2m=findViewById(R.id.lrnbasicm2);

        lrnbasic15m.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every pack handler takes the same two steps: remember the key, then launch
                // billing for it. For example, the 300 row stores Constants.keybasic300, and after
                // a successful purchase that exact key is sent to the server as the coin value and
                // is the key consumed.
                selectedkey=Constants.keybasic15;
                purchasecoins(Constants.keybasic15);
            }
        });

        lrnbasic2m.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedkey=Constants.keybasic2;
                purchasecoins(Constants.keybasic2);
            }
        });

        lrnbasic300.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedkey=Constants.keybasic300;
                purchasecoins(Constants.keybasic300);
            }
        });

        lrnbasic1200.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedkey=Constants.keybasic1200;
                purchasecoins(Constants.keybasic1200);
            }
        });
        lrnbasic3000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedkey=Constants.keybasic3000;
                purchasecoins(Constants.keybasic3000);
            }
        });
        lrnbasic5000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedkey=Constants.keybasic5000;
                purchasecoins(Constants.keybasic5000);
            }
        });
        lrnbasic15000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedkey=Constants.keybasic15000;
                purchasecoins(Constants.keybasic15000);
            }
        });

        lrnbasicfreeadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ad row overwrites selectedkey with a marker that is not a product key; no
                // billing call follows from this row.
                selectedkey="watchad";
                // Shows the ad only when the load started in onCreate has finished; otherwise it
                // falls back to a toast.
                if (rewardedAd.isLoaded()) {
                    RewardedAdCallback adCallback = new RewardedAdCallback() {
                        @Override
                        public void onRewardedAdOpened() {
                            // Ad opened.
                        }

                        @Override
                        public void onRewardedAdClosed() {
                            // Ad closed.
                        }

                        @Override
                        public void onUserEarnedReward(RewardItem reward) {
                            // User earned reward.
                        }

                        @Override
                        public void onRewardedAdFailedToShow(AdError adError) {
                            // Ad failed to display
                        }


                    };
                    rewardedAd.show(StoreActivity.this, adCallback);
                } else {
                    Toast.makeText(StoreActivity.this, "No Ad Available", Toast.LENGTH_SHORT).show();

                }

            }
        });

    }

    /**
     * Hands the key to the billing library, which opens the purchase screen. The outcome arrives
     * later through onProductPurchased or onBillingError, not as a return value.
     */
    void purchasecoins(String key)
    {

        billingProcessor.purchase(StoreActivity.this,key);
    }

    public void initpur()
    {

        // When the billing service is missing, billingProcessor stays null, and onDestroy checks
        // for that before releasing it.
        if(BillingProcessor.isIabServiceAvailable(this)) {
            billingProcessor = new BillingProcessor(this, getResources().getString(R.string.Playid), this);
            billingProcessor.initialize();
        }}
    public void finsishthis(View view)
    {
        finish();
    }
    @Override
    public void onDestroy() {
        // Releases the billing connection before the superclass tears the activity down; the null
        // check covers devices where initpur skipped creation.
        if (billingProcessor != null) {
            billingProcessor.release();
        }

        super.onDestroy();
    }
    /**
     * Only forwards to the superclass; purchase outcomes come back through the IBillingHandler
     * callbacks below.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBillingInitialized() {

    }

    @Override
    public void onProductPurchased(String productId, PurchaseInfo details) {
        // verifypurchase takes the pack key from selectedkey, not from the productId argument.
        verifypurchase(details);
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {

    }
    /**
     * Builds a product-purchase lookup URL for the Play Developer API from package name, product
     * id and token, then logs the raw reply; error replies are ignored.
     */
    void verify(String packagename, String productid, String purchasetoken)
    {
        RequestQueue requestQueue= MySingleton.getInstance(this).getRequestQueue();

        String url="http://www.googleapis.com/androidpublisher/v3/applications/"+packagename+"/purchases/products/"+productid+"/tokens/"+purchasetoken;
        StringRequest stringRequest=new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("response",""+response);

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        })
        {

            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        // Initial timeout of 20000 ms, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        requestQueue.add(stringRequest);
    }

    /**
     * Credits coins for a completed purchase. The progress dialog cannot be cancelled, so it is
     * dismissed on every outcome: server error flag, success, JSON parse failure and network
     * error.
     */
    public void verifypurchase(PurchaseInfo details)
    {

        progressDialog=new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Please Wait Diamonds Processing.....");
        progressDialog.show();

        RequestQueue requestQueue= MySingleton.getInstance(this).getRequestQueue();

        // The query string carries the signed-in Firebase user's uid, the pack key from
        // selectedkey and the order id. getCurrentUser() is dereferenced directly, so a signed-in
        // user is required.
        String url=Constants.coinurl+"?uid="+ FirebaseAuth.getInstance().getCurrentUser().getUid()+"&coin="+selectedkey+"&orderid="+details.purchaseData.orderId;
        StringRequest stringRequest=new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("response",""+response);
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    // A true "error" flag means the server added nothing; the purchase is then
                    // left unconsumed.
                    if(jsonObject.getBoolean("error"))
                    {


                        Toast.makeText(StoreActivity.this, "No Coins Added", Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                    else {
                        // Consuming the purchase makes the same managed product buyable again.
                        // Both result callbacks are empty, so the outcome of the consume is not
                        // shown.
                        billingProcessor.consumePurchaseAsync(selectedkey, new BillingProcessor.IPurchasesResponseListener() {
                            @Override
                            public void onPurchasesSuccess() {

                            }

                            @Override
                            public void onPurchasesError() {

                            }
                        });

                        // Replaces the cached balance with the server's "coins" total rather than
                        // adding to it. A missing key throws JSONException, which the catch block
                        // handles by closing the dialog.
                        Constants.user.setCoin(jsonObject.getLong("coins"));

                        Toast.makeText(StoreActivity.this, "You have Received Coins", Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    progressDialog.dismiss();
                }



            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
progressDialog.dismiss();
                if (error != null) {
                    Log.e("error", "" + error.getLocalizedMessage());
                }
            }
        })
        {

            // Returns an empty map; all values travel in the query string of this GET.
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
