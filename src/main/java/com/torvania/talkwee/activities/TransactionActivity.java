/*
 * Displays the transaction screen layout with no further setup, listeners or data loading.
 */
package com.torvania.talkwee.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.torvania.talkwee.R;

public class TransactionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction);
    }
}
