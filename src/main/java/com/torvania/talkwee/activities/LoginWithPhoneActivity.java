/*
 * Entry screen for phone-based sign-in. It chooses which fragment fills the container and manages
 * the runtime permission prompt. On API 23+, the first launch shows a custom permission dialog.
 * Its cancel button records "permissionallow" as false and then requests permissions, and later
 * launches request them directly. The fragment choice depends on extras: a Facebook login opens
 * UserinfomationFragment prefilled with name, image and email. Otherwise "dataincomplete" picks an
 * empty UserinfomationFragment, and everything else gets NumbergettingFragment. Permission and
 * activity results are forwarded to the permission manager and the current fragment.
 */
package com.torvania.talkwee.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torvania.talkwee.R;
import com.torvania.talkwee.fragments.NumbergettingFragment;
import com.torvania.talkwee.fragments.UserinfomationFragment;
import com.hbb20.CountryCodePicker;
import com.karan.churi.PermissionManager.PermissionManager;

public class LoginWithPhoneActivity extends AppCompatActivity {
    CountryCodePicker countryCodePicker;
    EditText txtphone;
    LinearLayout lrnnext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_with_phone);


        // Created before any permission call, because both the dialog's cancel handler and
        // onRequestPermissionsResult rely on it.
        permissionManager = new PermissionManager() {};

        if (Build.VERSION.SDK_INT >= 23) {
            SharedPreferences sp = getSharedPreferences("talkwee", Context.MODE_PRIVATE);
            // Defaults to true, so the explanatory dialog appears until its cancel button has been
            // pressed once.
            boolean firsTime = sp.getBoolean("permissionallow", true);

            if(firsTime){
                permissiondialog();
            }else {

            permissionManager.checkAndRequestPermissions(this);
            }

        }


        if (getIntent().getBooleanExtra("isfacebooklogin", false)) {
            fragment=UserinfomationFragment.newInstance(getIntent().getStringExtra("firstname"),getIntent().getStringExtra("lastname"),getIntent().getStringExtra("imgurl"),getIntent().getStringExtra("email"));
        }else {
            if(getIntent().getBooleanExtra("dataincomplete", false)){
                fragment=new UserinfomationFragment();
            }
            else
                fragment=new NumbergettingFragment();
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frgmnt, fragment);
        // Adding the first fragment to the back stack means the first back press pops it, leaving
        // the container empty, before the activity closes.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();



    }

    AlertDialog alertDialog1;
    PermissionManager permissionManager;
    /**
     * Kept as a field so onActivityResult can forward results to whichever fragment was chosen in
     * onCreate.
     */
    Fragment fragment;
    public void  permissiondialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.permissiondialog, null);
        TextView txtcancel=dialogView.findViewById(R.id.txtcancel);
        txtcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences sp = getSharedPreferences("talkwee", Context.MODE_PRIVATE);
                sp.edit().putBoolean("permissionallow",false).apply();
                alertDialog1.dismiss();

                permissionManager.checkAndRequestPermissions(LoginWithPhoneActivity.this);


            }
        });
        builder.setView(dialogView);
        alertDialog1 = builder.create();
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        alertDialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog1.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionManager.checkResult(requestCode, permissions, grantResults);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the chosen fragment, whichever request started it.
        fragment.onActivityResult(requestCode, resultCode, data);

    }
}
