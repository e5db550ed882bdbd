/*
 * Sets up a live stream: the user picks a title and an optional cropped cover image, then the
 * activity fetches a stream token and opens LiveStreamingActivity. The title and image default to
 * the cached user's first name and thumbnail. Without a cached user, the app restarts at the
 * splash screen with a cleared task. Pressing live first checks the "downloadgifts" preference,
 * which sends the user to DownloadGiftsActivity until it is false. After that, a non-empty title
 * is required before gettoken runs. The channel name "streamtalkweelive" plus the Firebase uid is
 * shared by gettoken and upl.
 */
package com.torvania.talkwee.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageView;
import com.google.firebase.auth.FirebaseAuth;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveStreaminInfoActivity extends AppCompatActivity {
    Button btnlive;
    EditText txttitle;
    ImageView img;
    /**
     * Starts as a non-empty placeholder and becomes the cropped image's content URI after a
     * successful crop.
     */
    String imgpath="a";
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_streamin_info);
        btnlive=findViewById(R.id.btnlive);
        txttitle=findViewById(R.id.txttitle);
        img=findViewById(R.id.img);
        // With this stream type the activity asks to finish, but the rest of onCreate still runs.
        if(Constants.Stream_TYPE.equals("blockstreaming")){
           finish();
        }
        if(Constants.user!=null){
                txttitle.setText(Constants.user.getFirstname());
            Picasso.get().load(Constants.user.getThumb()).error(R.drawable.talkweereplaceloading).placeholder(R.drawable.talkweereplaceloading).into(img);
        }else {
            Intent i=new Intent(this,SplashActivity.class);
            // Clearing the task means the back button cannot return here once the user is routed
            // to the splash screen.
            startActivity(i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the cropper with a fixed 1:1 aspect ratio, resized exactly to 350x350. The
                // result arrives in onActivityResult.
                CropImage.activity()
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setAspectRatio(1, 1).setRequestedSize(350,350, CropImageView.RequestSizeOptions.RESIZE_EXACT)
                        .start(LiveStreaminInfoActivity.this);
            }
        });
        btnlive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences sp = getSharedPreferences("talkwee", Context.MODE_PRIVATE);
                // Defaults to true, so a fresh install always goes to the gift download screen
                // before it can stream.
                boolean firsTime = sp.getBoolean("downloadgifts", true);

                if(firsTime){
                    startActivity(new Intent(LiveStreaminInfoActivity.this,DownloadGiftsActivity.class));
                }else {
                    if(txttitle.getText().toString().length()>0){

                        // Hiding the button blocks repeat taps while the token request runs. Both
                        // failure paths in gettoken make it visible again.
                        btnlive.setVisibility(View.GONE);
                        gettoken();

                    }else {
                        Toast.makeText(LiveStreaminInfoActivity.this, "Please Fill title", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }
    /**
     * POSTs the stream details to the create endpoint. On a false "error" flag it opens
     * LiveStreamingActivity with the returned id, passes uid as the token, and finishes.
     */
    public void upl(String uid){
        RequestQueue requestQueue = MySingleton.getInstance(this).getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app.example/Api/Singlelive/createlivestream.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("response", "" + response);
                try {
                    JSONObject d=new JSONObject(response);
                    if(!  d.getBoolean("error")){
                        startActivity(new Intent(LiveStreaminInfoActivity.this,LiveStreamingActivity.class).putExtra("id",d.getString("id")).putExtra("token",uid));
                        finish();
                    }else {
                        Toast.makeText(LiveStreaminInfoActivity.this, "Error While Uploading Server Issue", Toast.LENGTH_SHORT).show();

                    }
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    Toast.makeText(LiveStreaminInfoActivity.this, "Json", Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                if(error!=null){
                    Log.e("error",""+error.getLocalizedMessage());
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // A non-empty imgpath is sent as photo with img "1". Only an empty one falls back
                // to the user's thumbnail URL with img "2".
                if(imgpath.length()>0){
                    params.put("photo", imgpath);
                    params.put("img", "1");

                }else {
                    params.put("img", "2");
                    params.put("photo", Constants.user.getThumb());
                }
                params.put("title", txttitle.getText().toString());
                params.put("token",uid);
                params.put("uid",FirebaseAuth.getInstance().getCurrentUser().getUid());
                params.put("stream","streamtalkweelive"+FirebaseAuth.getInstance().getCurrentUser().getUid());

                return params;
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));

        requestQueue.add(stringRequest);
    }

    /**
     * JPEG at quality 100, then Base64 in DEFAULT mode, which inserts line breaks into the output.
     */
    public String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);
        Log.e("LOOK", imageEncoded);
        return imageEncoded;
    }

    public void  gettoken(){
        // The token host is built from a constant subdomain. The channel name is appended below.
        String url="https://"+Constants.livetokenurl+".herokuapp.com/access_token?channel=";
        RequestQueue requestQueue = MySingleton.getInstance(this).getRequestQueue();
        String u=url+"streamtalkweelive"+FirebaseAuth.getInstance().getCurrentUser().getUid();
        StringRequest stringRequest = new StringRequest(Request.Method.GET,u, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("responsetokken", "" + response);
                try {
                    JSONObject d=new JSONObject(response);
                    String value=d.getString("token");
                    // Hands over the token, the current title and imgpath, then finishes, so back
                    // from the stream does not return here.
                    startActivity(new Intent(LiveStreaminInfoActivity.this, LiveStreamingActivity.class).putExtra("token",value).putExtra("title",txttitle.getText().toString()).putExtra("imgpath",imgpath));
                    finish();
                } catch (JSONException e) {
                    btnlive.setVisibility(View.VISIBLE);
                    Log.e("roor",e.getLocalizedMessage()+"d");
                    Toast.makeText(LiveStreaminInfoActivity.this, "Json", Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Restores the button so the user can try again after a network failure.
                btnlive.setVisibility(View.VISIBLE);
                Log.e("volly error",error.getLocalizedMessage()+"vghg");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();


                return params;
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));

        requestQueue.add(stringRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUriContent();
                try {
                    // The URI is stored before decoding, so imgpath changes even if getBitmap
                    // throws and the preview stays unchanged.
                    imgpath=resultUri.toString();
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                    img.setImageBitmap(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // Shown when the cropper reports a failure. Cancelling the cropper reaches neither
                // branch.
                Toast.makeText(this, "error" + result.getError().getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
