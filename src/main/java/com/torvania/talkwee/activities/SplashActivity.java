/*
 * Routes on start: without a Firebase user it opens the login choice and closes itself; otherwise
 * it shows three tabs, each backed by a fragment that showtab adds on first selection and
 * afterwards only shows or hides, so each tab keeps its state across switches. The Live tab is
 * shown first.
 */
package com.torvania.talkwee.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.torvania.talkwee.R;
import com.torvania.talkwee.fragments.GlobalCamFragment;
import com.torvania.talkwee.fragments.LiveFragment;
import com.torvania.talkwee.fragments.ProfileFragment;
import com.google.firebase.auth.FirebaseAuth;

import java.util.function.Supplier;

/** The start: the home tabs for a signed-in user, the login choice for anybody else. */
public class SplashActivity extends AppCompatActivity {
    TextView tablive, tabcam, tabprofile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            startActivity(new Intent(this, LoginSelectionActivity.class));
            // finish keeps Back from returning to this screen, and return skips the tab setup.
            finish();
            return;
        }
        setContentView(R.layout.activity_splash);
        tablive = findViewById(R.id.tablive);
        tabcam = findViewById(R.id.tabcam);
        tabprofile = findViewById(R.id.tabprofile);
        tablive.setOnClickListener(v -> showtab(tablive, () -> LiveFragment.newInstance("", "")));
        tabcam.setOnClickListener(v -> showtab(tabcam, () -> GlobalCamFragment.newInstance("", "")));
        tabprofile.setOnClickListener(v -> showtab(tabprofile, () -> ProfileFragment.newInstance("", "")));
        // After recreation the restored fragments are found by their tags in showtab, so none is
        // added twice.
        showtab(tablive, () -> LiveFragment.newInstance("", ""));
    }

    /**
     * Shows the selected tab's fragment, made on its first tap and kept while the home screen lives,
     * and hides the others; only the shown one is resumed.
     */
    void showtab(TextView selected, Supplier<Fragment> newfragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (TextView tab : new TextView[]{tablive, tabcam, tabprofile}) {
            tab.setBackgroundResource(tab == selected ? R.drawable.pinkback1 : R.drawable.whiteback);
            tab.setTextColor(tab == selected ? Color.WHITE : Color.BLACK);
            // Tags are "tab" plus the tab view's id, so each tab maps to one fragment.
            Fragment fragment = manager.findFragmentByTag("tab" + tab.getId());
            // The supplier runs only here, so a fragment is built once per tab.
            if (tab == selected && fragment == null) {
                transaction.add(R.id.container, newfragment.get(), "tab" + tab.getId());
            } else if (tab == selected) {
                transaction.show(fragment).setMaxLifecycle(fragment, Lifecycle.State.RESUMED);
            } else if (fragment != null) {
                // Capping hidden fragments at STARTED pauses them, so only the shown one runs its
                // onResume work.
                transaction.hide(fragment).setMaxLifecycle(fragment, Lifecycle.State.STARTED);
            }
        }
        // commit is asynchronous; the fragments change once the transaction runs on the main
        // thread.
        transaction.commit();
    }
}
