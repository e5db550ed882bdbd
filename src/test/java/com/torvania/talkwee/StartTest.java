package com.torvania.talkwee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torvania.talkwee.activities.LoginSelectionActivity;
import com.torvania.talkwee.activities.LoginWithPhoneActivity;
import com.torvania.talkwee.activities.SplashActivity;
import com.torvania.talkwee.fragments.GlobalCamFragment;
import com.torvania.talkwee.fragments.LiveFragment;
import com.torvania.talkwee.fragments.ProfileFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void signedInUserSeesTheLiveTabAndEachTabOpensItsFragment() {
        TestSupport.setUp("u100");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        RecyclerView hosts = splash.findViewById(R.id.recyler);
        TestSupport.waitFor(() -> hosts.getAdapter().getItemCount() > 0);
        assertTrue(current(splash) instanceof LiveFragment);

        splash.findViewById(R.id.tabcam).performClick();
        TestSupport.idle(100);
        assertTrue(current(splash) instanceof GlobalCamFragment);

        splash.findViewById(R.id.tabprofile).performClick();
        TestSupport.waitFor(() -> "Ayesha".equals(((TextView) splash.findViewById(R.id.txtusername)).getText().toString()));
        assertTrue(current(splash) instanceof ProfileFragment);
    }

    @Test
    public void nobodySignedInLeadsToLoginSelectionAndOnToPhoneLogin() {
        TestSupport.setUp(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(LoginSelectionActivity.class.getName(), TestSupport.started(splash));
        assertTrue(splash.isFinishing());

        LoginSelectionActivity selection = Robolectric.buildActivity(LoginSelectionActivity.class).setup().get();
        selection.findViewById(R.id.btnphone).performClick();
        assertEquals(LoginWithPhoneActivity.class.getName(), TestSupport.started(selection));
    }

    private static Fragment current(SplashActivity splash) {
        return splash.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
