package com.torvania.talkwee.activities;

import androidx.appcompat.app.AppCompatActivity;

/** A screen outside this part of the program; declared here so that the screens of this part can start it. */
public class CashoutActivity extends AppCompatActivity {
}
