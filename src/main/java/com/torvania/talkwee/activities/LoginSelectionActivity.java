package com.torvania.talkwee.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.torvania.talkwee.R;

/** Lets a signed-out user choose how to sign in; this part of the program holds the phone login. */
public class LoginSelectionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_selection);
        findViewById(R.id.btnphone).setOnClickListener(v -> startActivity(new Intent(this, LoginWithPhoneActivity.class)));
    }
}
