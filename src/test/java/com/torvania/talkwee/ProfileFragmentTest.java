/*
 * Drives the Profile tab of the home screen under Robolectric against the local backend
 * replacement and checks what it shows and what its clicks open. Each test first prepares shared
 * state through TestSupport.setUp, backend records or the static fields of Constants. Then
 * profile() builds SplashActivity, waits for the Live tab's host list to stop refreshing and
 * switches to the Profile tab. Data reaches the screen in one of two ways: from backend answers
 * that arrive after the tab opens, which tests poll for with waitFor, or at once from a user that
 * cache() has already put into Constants.user. Clicks are read back as the next started Intent.
 */
package com.torvania.talkwee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.torvania.talkwee.Modal.Constants;
import com.torvania.talkwee.Modal.User;
import com.torvania.talkwee.activities.EarnwithusformActivity;
import com.torvania.talkwee.activities.SplashActivity;
import com.torvania.talkwee.fragments.ProfileFragment;

import backend.BackendServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {
    /**
     * Rows expected to be visible for the prohost type only: shown for the fetched prohost user
     * and hidden for the cached basic user.
     */
    private static final int[] HOST_ROWS = {R.id.lrncashouts, R.id.lrnanalitical, R.id.lrngiftanalitical};

    @Test
    public void fetchedUserShowsFiguresFriendsAndVipCountdown() throws Exception {
        // Nothing is cached here, so every figure has to come from the backend; the signed-in user
        // is a prohost with a second user on the friends list.
        TestSupport.setUp("h5_1");
        TestSupport.addUser("h5_1", "Nadia", "prohost");
        TestSupport.addUser("h5_2", "Zara", "basic");
        TestSupport.add("friends", new JSONArray().put("h5_1").put("h5_2"));
        // The VIP ends 2 days, 7 hours and 30 minutes from now; the countdown text is expected to
        // drop the minutes and read 2 Days 7 hours.
        vip("h5_1", now() + 2 * 86400 + 7 * 3600 + 1800);
        SplashActivity s = profile();
        // The user, friends and VIP answers arrive separately, so the test polls until all three
        // have reached the screen.
        TestSupport.waitFor(() -> text(s, R.id.txtusername).equals("Nadia") && text(s, R.id.txtfrndscount).equals("1")
                && !text(s, R.id.txtviptime).isEmpty());
        assertEquals("TWh5_1", text(s, R.id.txtid));
        // Fetched coins appear as the plain number 1234, unlike the shortened 1.2k expected for
        // the cached user.
        assertEquals("1234", text(s, R.id.txtdimonds));
        assertEquals("Expire in 2 Days 7 hours", text(s, R.id.txtviptime));
        assertEquals("Go Live", text(s, R.id.txtgotoearn));
        assertTrue(shown(s, R.id.tajpro) && !shown(s, R.id.taj));
        for (int id : HOST_ROWS) {
            assertTrue(shown(s, id));
        }
        // The loading dialog has to be closed once the answers are in.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cachedUserShowsAtOnceWithLevelLimitAndShortCoins() {
        // Constants.user is filled before the activity exists, so no waiting is needed and every
        // assertion can run right after the tab switch.
        cache("h5_c", "basic");
        // The count shown is the size of Constants.friends, so adding the same user twice is
        // expected to show 2.
        Constants.friends.add(Constants.user);
        Constants.friends.add(Constants.user);
        // The VIP ends 1 day, 3 hours and 30 minutes ahead, which is expected to read 1 Days 3
        // hours.
        Constants.vipendtime = now() + 86400 + 3 * 3600 + 1800;
        SplashActivity s = profile();
        assertEquals("Hina", text(s, R.id.txtusername));
        assertEquals("Level 3", text(s, R.id.txtlevel));
        assertEquals("Level 3", text(s, R.id.txtlevel1));
        // From the limit of 1200000 set in cache(), the text is expected to read 200000/500000 and
        // the progress bar to hold 200000.
        assertEquals("200000/500000", text(s, R.id.txtlimit));
        assertEquals(200000, ((ProgressBar) s.findViewById(R.id.simple2ProgressBar)).getProgress());
        assertEquals("1.2k", text(s, R.id.txtdimonds));
        // A known VIP end time makes the store row read Subscribed.
        assertEquals("Subscribed", text(s, R.id.txtvipstore));
        assertEquals("2", text(s, R.id.txtfrndscount));
        assertEquals("Expire in 1 Days 3 hours", text(s, R.id.txtviptime));
        assertTrue(shown(s, R.id.taj) && !shown(s, R.id.tajpro));
        for (int id : HOST_ROWS) {
            assertFalse(shown(s, id));
        }
        assertEquals("Earn with us", text(s, R.id.txtgotoearn));
        // For a non-host type, the go-live button opens the earn-with-us form and not the
        // live-stream info screen.
        assertEquals("EarnwithusformActivity", name(open(s, R.id.txtgotoearn)));
    }

    @Test
    public void everyRowOpensItsScreenAndBlockedHostCannotGoLive() {
        cache("h5_h", "prohost");
        SplashActivity s = profile();
        assertTrue(shown(s, R.id.tajpro));
        // The array holds pairs of a view id and the simple name of the activity that id should
        // start; the loop steps by two to read each pair.
        Object[] rows = {R.id.lrnsubcribe, "VipPriviligesActivity", R.id.txtvipstore, "VipPriviligesActivity",
                R.id.lrnofflinerecharge, "OfflineRechargeActivity", R.id.lrnanalitical, "AnalyticsActivity",
                R.id.lrngiftanalitical, "GiftinganaliticsActivity", R.id.lrnfollowers, "PeopleAddActivity",
                R.id.lrnsupport, "CustomerCareActivity", R.id.lrnmsgs, "MessagesManActivity", R.id.lrnwallet, "TestActivity",
                R.id.lrnstore, "StoreActivity", R.id.policy, "PrivacypolicyActivity", R.id.lrncashouts, "CashoutActivity",
                R.id.lrnalbum, "AlbumActivity", R.id.setting, "EditProfileActivity", R.id.txtgotoearn, "LiveStreaminInfoActivity"};
        for (int i = 0; i < rows.length; i += 2) {
            // open() takes the next queued started Intent, so each click must start exactly one
            // activity or the later pairs would be read against the wrong Intent.
            assertEquals(rows[i + 1], name(open(s, (Integer) rows[i])));
        }
        Intent share = open(s, R.id.shareapp);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The share click wraps its Intent in a chooser, so the invite text sits on the inner
        // Intent's EXTRA_TEXT.
        String invite = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(invite, invite.startsWith("Hina invite you to join TALKWEE") && invite.endsWith("?id=com.torvania.talkwee"));
        Intent rate = open(s, R.id.rateus);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.torvania.talkwee", rate.getDataString());

        // The stream type is changed after the screen is built, and the click still gets blocked,
        // so the check runs on click: no activity starts and a toast appears instead.
        Constants.Stream_TYPE = "blockstreaming";
        assertNull(open(s, R.id.txtgotoearn));
        assertEquals("Your Streaming Block from Admin", TestSupport.toast());
    }

    @Test
    public void logoutSignsOutAndOpensLoginSelectionAsNewTask() {
        cache("h5_l", "basic");
        Intent login = open(profile(), R.id.logout);
        assertEquals("LoginSelectionActivity", name(login));
        int task = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking with both flags checks that each of them is set, whatever other flags are
        // present.
        assertEquals(task, login.getFlags() & task);
        assertNull(Constants.user);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void errorRepliesToastNoDataAndEveryFailureClosesTheDialog() {
        // a user without VIP: getmyvip's error reply
        TestSupport.setUp("h5_e");
        TestSupport.addUser("h5_e", "Mina", "basic");
        SplashActivity e = profile();
        TestSupport.waitFor(() -> ShadowToast.showedToast("No Data Found ") && text(e, R.id.txtusername).equals("Mina"));
        // vipendtime stays 0 when the VIP answer is an error.
        assertEquals(0, Constants.vipendtime);

        // an unknown uid; friends known, so only getsingleuser answers with this toast
        TestSupport.setUp("h5_none");
        Constants.friends.add(null);
        SplashActivity s = profile();
        TestSupport.waitFor(() -> ShadowToast.showedToast("No Data Found Against this user")
                && !ShadowDialog.getLatestDialog().isShowing());
        assertNull(Constants.user);
        assertEquals("", text(s, R.id.txtusername));
        // With no user loaded, the go-live button falls back to the earn-with-us form.
        s.findViewById(R.id.txtgotoearn).performClick();
        assertEquals(EarnwithusformActivity.class.getName(), TestSupport.started(s));
        // Kept so the next profile() can be shown to open a new loading dialog and not reuse this
        // one.
        Dialog last = ShadowDialog.getLatestDialog();

        // backend unreachable: no reply at all, the dialog must still close
        TestSupport.setUp("h5_e");
        // Stopped after setUp so the new screen gets no reply; the finally block restarts the
        // backend so later tests find it running.
        BackendServer.stop();
        try {
            SplashActivity down = profile();
            assertNotSame(last, ShadowDialog.getLatestDialog());
            TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertNull(Constants.user);
            assertEquals("", text(down, R.id.txtusername));
        } finally {
            BackendServer.start();
        }
    }

    @Test
    public void endedVipShowsNoCountdownFetchedOrCached() throws Exception {
        TestSupport.setUp("h5_v");
        TestSupport.addUser("h5_v", "Lina", "basic");
        // The VIP ended one minute ago.
        long end = now() - 60;
        vip("h5_v", end);
        SplashActivity s = profile();
        TestSupport.waitFor(() -> Constants.vipendtime != 0 && text(s, R.id.txtusername).equals("Lina"));
        // The expired end time is still stored, while the countdown text stays empty.
        assertEquals(end, Constants.vipendtime);
        assertEquals("", text(s, R.id.txtviptime));
        assertTrue(shown(s, R.id.taj) && !shown(s, R.id.tajpro));

        // back to the tab: cached user and known end time
        s.findViewById(R.id.tabcam).performClick();
        s.findViewById(R.id.tabprofile).performClick();
        // The user and VIP end time are already held in Constants, so no backend answer is
        // awaited.
        TestSupport.idle(0);
        assertEquals("Subscribed", text(s, R.id.txtvipstore));
        assertEquals("", text(s, R.id.txtviptime));
    }

    @Test
    public void prettyCountKeepsSmallCountsAndShortensLargeOnes() {
        // Any cached user will do, since the test only calls prettyCount on the fragment shown in
        // the container.
        cache("h5_p", "user");
        ProfileFragment f = (ProfileFragment) profile().getSupportFragmentManager().findFragmentById(R.id.container);
        // Values below 1000, negatives included, stay as written; from 1000 on, one decimal and a
        // unit letter are used: 1000 gives 1.0k, 2500000 gives 2.5M, 3000000000 gives 3.0B, and
        // Long.MAX_VALUE, about 9.22 × 10^18, gives 9.2E.
        assertEquals("0", f.prettyCount(0));
        assertEquals("-5", f.prettyCount(-5));
        assertEquals("999", f.prettyCount(999));
        assertEquals("1.0k", f.prettyCount(1000));
        assertEquals("2.5M", f.prettyCount(2500000));
        assertEquals("3.0B", f.prettyCount(3000000000L));
        assertEquals("9.2E", f.prettyCount(Long.MAX_VALUE));
    }

    private static SplashActivity profile() {
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // the Live tab's host list has its answer first, so its toasts come before the Profile tab's
        SwipeRefreshLayout hosts = s.findViewById(R.id.swip);
        TestSupport.waitFor(() -> !hosts.isRefreshing());
        // Switching tabs sends the profile requests; callers that need their answers still wait
        // for them.
        s.findViewById(R.id.tabprofile).performClick();
        TestSupport.idle(0);
        return s;
    }

    /** Signs uid in with a cached user of this type (level 3, limit 1200000, 1234 coins). */
    private static void cache(String uid, String type) {
        // The backend record carries the same name and type as the cached user.
        TestSupport.setUp(uid);
        TestSupport.addUser(uid, "Hina", type);
        Constants.user = new User("9", "Hina", "Test", "https://app-backend.example/images/h5.png",
                "https://app-backend.example/images/h5.png", uid + "@example.com", "f", "25", 1234, "TW" + uid, type, "pk",
                "online", uid, 3, 1200000);
    }

    private static void vip(String uid, long end) throws Exception {
        // The start lies 100000 seconds in the past, so the tests vary only the end.
        TestSupport.add("vips", new JSONObject().put("uid", uid).put("start", now() - 100000).put("end", end));
    }

    private static long now() {
        // Epoch seconds are the unit of the VIP start and end values and of Constants.vipendtime.
        return System.currentTimeMillis() / 1000;
    }

    private static Intent open(SplashActivity s, int id) {
        s.findViewById(id).performClick();
        // This is null when the click started no activity, which the tests use to detect a blocked
        // action.
        return shadowOf(s).getNextStartedActivity();
    }

    private static String name(Intent intent) {
        // Drops the package and keeps the simple class name, so the expected names need no
        // imports.
        return intent.getComponent().getClassName().replaceAll(".*\\.", "");
    }

    private static String text(SplashActivity s, int id) {
        return ((TextView) s.findViewById(id)).getText().toString();
    }

    private static boolean shown(SplashActivity s, int id) {
        return s.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
