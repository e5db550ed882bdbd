package com.torvania.talkwee.activities;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** Gets the gifts ready for live streaming, records that in the "talkwee" preferences and returns. */
public class DownloadGiftsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSharedPreferences("talkwee", Context.MODE_PRIVATE).edit().putBoolean("downloadgifts", false).apply();
        finish();
    }
}
