package com.torvania.talkwee.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.torvania.talkwee.R;
import com.torvania.talkwee.fragments.GlobalCamFragment;
import com.torvania.talkwee.fragments.LiveFragment;
import com.torvania.talkwee.fragments.ProfileFragment;
import com.google.firebase.auth.FirebaseAuth;

/** The start: the home tabs for a signed-in user, the login choice for anybody else. */
public class SplashActivity extends AppCompatActivity {
    TextView tablive, tabcam, tabprofile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            startActivity(new Intent(this, LoginSelectionActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_splash);
        tablive = findViewById(R.id.tablive);
        tabcam = findViewById(R.id.tabcam);
        tabprofile = findViewById(R.id.tabprofile);
        tablive.setOnClickListener(v -> showtab(tablive, LiveFragment.newInstance("", "")));
        tabcam.setOnClickListener(v -> showtab(tabcam, GlobalCamFragment.newInstance("", "")));
        tabprofile.setOnClickListener(v -> showtab(tabprofile, ProfileFragment.newInstance("", "")));
        showtab(tablive, LiveFragment.newInstance("", ""));
    }

    void showtab(TextView selected, Fragment fragment) {
        for (TextView tab : new TextView[]{tablive, tabcam, tabprofile}) {
            tab.setBackgroundResource(tab == selected ? R.drawable.pinkback1 : R.drawable.whiteback);
            tab.setTextColor(tab == selected ? Color.WHITE : Color.BLACK);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
