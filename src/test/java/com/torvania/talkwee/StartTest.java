/*
 * Checks the app's start-up flow under Robolectric. A signed-in user lands on the Live tab of
 * SplashActivity, and switching tabs keeps the same fragment instance for each tab. The online
 * status is written both to the Firebase database and to the backend record, and logout followed
 * by destruction of the home screen marks the user offline. With nobody signed in, splash forwards
 * to login selection and on to phone login. Tests prepare state with TestSupport.setUp and poll
 * for asynchronous answers with waitFor, while shown() picks the visible fragment.
 */
package com.torvania.talkwee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.torvania.talkwee.activities.LoginSelectionActivity;
import com.torvania.talkwee.activities.LoginWithPhoneActivity;
import com.torvania.talkwee.activities.SplashActivity;
import com.torvania.talkwee.fragments.GlobalCamFragment;
import com.torvania.talkwee.fragments.LiveFragment;
import com.torvania.talkwee.fragments.ProfileFragment;

import backend.BackendServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void signedInUserSeesTheLiveTabEachTabKeepsItsFragmentAndLogoutMarksThemOffline() throws Exception {
        TestSupport.setUp("u100");
        // The first backend user is the signed-in one; it is changed in place under the shared
        // data object's lock, so later reads see what the app writes.
        JSONObject me = BackendServer.data().optJSONArray("users").optJSONObject(0);
        synchronized (BackendServer.data()) {
            me.put("onlinestatus", "online");
        }
        // Clearing the presence entry first ensures that any true read later was written during
        // this run.
        FirebaseDatabase.getInstance().getReference().child("Onlineusers/u100").setValue(null);
        ActivityController<SplashActivity> home = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = home.get();
        RecyclerView hosts = splash.findViewById(R.id.recyler);
        // A filled host list shows that the Live tab's request has been answered.
        TestSupport.waitFor(() -> hosts.getAdapter().getItemCount() > 0);
        Fragment live = shown(splash);
        assertTrue(live instanceof LiveFragment);

        splash.findViewById(R.id.tabcam).performClick();
        // Opening the Cam tab marks the user online in the database.
        TestSupport.waitFor(() -> "true".equals(TestSupport.read("Onlineusers/u100")));
        Fragment cam = shown(splash);
        assertTrue(cam instanceof GlobalCamFragment && cam.isResumed() && !live.isResumed());
        splash.findViewById(R.id.tablive).performClick();
        TestSupport.idle(100);
        // Going back reuses the same Live fragment and resumes it, while Cam is paused.
        assertTrue(shown(splash) == live && live.isResumed() && !cam.isResumed());
        splash.findViewById(R.id.tabcam).performClick();
        TestSupport.idle(300);
        // A second visit reuses the Cam fragment, and both status records stay online.
        assertSame(cam, shown(splash));
        assertEquals("true", TestSupport.read("Onlineusers/u100"));
        assertEquals("online", me.optString("onlinestatus"));

        splash.findViewById(R.id.tabprofile).performClick();
        TestSupport.waitFor(() -> "Ayesha".equals(((TextView) splash.findViewById(R.id.txtusername)).getText().toString()));
        assertTrue(shown(splash) instanceof ProfileFragment);
        // the Profile tab's VIP answer first: this user has none
        TestSupport.waitForToast("No Data Found ");

        // logout signs the user out before the home screen (and with it the Cam tab) is destroyed
        splash.findViewById(R.id.logout).performClick();
        assertEquals(LoginSelectionActivity.class.getName(), TestSupport.started(splash));
        home.pause().stop().destroy();
        // The offline writes arrive asynchronously after the screen is destroyed, so they are
        // polled for.
        TestSupport.waitFor(() -> "offline".equals(me.optString("onlinestatus")));
        assertEquals("false", TestSupport.read("Onlineusers/u100"));
    }

    @Test
    public void nobodySignedInLeadsToLoginSelectionAndOnToPhoneLogin() {
        TestSupport.setUp(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(LoginSelectionActivity.class.getName(), TestSupport.started(splash));
        // Splash finishes itself after forwarding to login selection.
        assertTrue(splash.isFinishing());

        LoginSelectionActivity selection = Robolectric.buildActivity(LoginSelectionActivity.class).setup().get();
        selection.findViewById(R.id.btnphone).performClick();
        assertEquals(LoginWithPhoneActivity.class.getName(), TestSupport.started(selection));
    }

    private static Fragment shown(SplashActivity splash) {
        // Returns the first visible fragment, or null when none is visible.
        for (Fragment fragment : splash.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }
}
