/*
 * Robolectric tests of two list screens: OfflineRechargeActivity, which lists users the backend
 * flags as top-up agents and opens chats or a support link, and SearchActivity, which searches
 * users by name and sends follow requests. Each test resets state through TestSupport.setUp, seeds
 * the local BackendServer and, for friend rooms, the Firebase Database replacement, then builds
 * the screen and waits for its list field to fill. The row helper waits until a uid appears in
 * that list, scrolls the RecyclerView to its index and forces a layout so a view holder exists.
 * click then idles the main looper and reads the next started intent. Backend data is changed
 * under the same lock the server holds while answering.
 */
package com.torvania.talkwee;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.torvania.talkwee.Modal.Constants;
import com.torvania.talkwee.Modal.User;
import com.torvania.talkwee.activities.ChatActivity;
import com.torvania.talkwee.activities.SingleProfileActivity;
import com.torvania.talkwee.activities.SplashActivity;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TopupAndSearchTest {
    @Test
    public void profileRowListsAgentsAndMessageOpensChatInANewRoom() throws Exception {
        TestSupport.setUp("h8_me");
        TestSupport.addUser("h8_me", "Mira", "user");
        // A user with topup set, which the backend's Vip/gettopuplist route returns as an agent.
        agent("h8_a1", "Kestrel");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.tabprofile).performClick();
        // A short real-time wait for the Profile tab; no condition is awaited here.
        TestSupport.idle(100);
        splash.findViewById(R.id.lrnofflinerecharge).performClick();
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(OfflineRechargeActivity.class.getName(), intent.getComponent().getClassName());

        // Built from the started intent so the screen receives the same extras.
        OfflineRechargeActivity a = Robolectric.buildActivity(OfflineRechargeActivity.class, intent).setup().get();
        View row = row(a, a.list, "h8_a1");
        assertEquals("Kestrel", text(row, R.id.txtname));
        Intent chat = click(a, row.findViewById(R.id.imgmsg));
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // With no friend record, the expected room id joins rmd, the agent uid h8_a1 and the own
        // uid h8_me, in that order.
        assertEquals("rmdh8_a1h8_me", chat.getStringExtra("roomid"));
        assertEquals("h8_a1", chat.getStringExtra("sendid"));
        assertEquals("Kestrel", chat.getStringExtra("username"));
        // The image URL is the one TestSupport.addUser builds from the uid.
        assertEquals("https://app-backend.example/images/h8_a1.png", chat.getStringExtra("userimg"));
    }

    @Test
    public void friendReusesRoomFriendWithoutRoomAndRowTapOpenNothing() throws Exception {
        TestSupport.setUp("h8_me2");
        agent("h8_a2", "Osprey");
        agent("h8_a3", "Plover");
        // A friend record with a roomid: the message button should reuse h8_room.
        FirebaseDatabase.getInstance().getReference().child("friends/h8_me2/h8_a2/roomid").setValue("h8_room");
        // A friend record holding only since and no roomid: tapping message must start nothing.
        FirebaseDatabase.getInstance().getReference().child("friends/h8_me2/h8_a3/since").setValue("1");
        OfflineRechargeActivity a = Robolectric.buildActivity(OfflineRechargeActivity.class).setup().get();
        Intent chat = click(a, row(a, a.list, "h8_a2").findViewById(R.id.imgmsg));
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("h8_room", chat.getStringExtra("roomid"));
        // click returns null when the tap started no activity.
        assertNull(click(a, row(a, a.list, "h8_a3").findViewById(R.id.imgmsg)));
        // Tapping the row itself, rather than its message button, starts nothing either.
        assertNull(click(a, row(a, a.list, "h8_a2")));
    }

    @Test
    public void supportOpensTheLinkAndBackFinishes() {
        TestSupport.setUp("h8_me3");
        OfflineRechargeActivity a = Robolectric.buildActivity(OfflineRechargeActivity.class).setup().get();
        // Both controls are found by their visible text, since the test looks them up by no id.
        Intent link = click(a, byText(a, "Support"));
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("https://support-chat.example/contact"), link.getData());
        byText(a, "Back").performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void noAgentsGiveAnErrorReplyThatToasts() throws Exception {
        TestSupport.setUp("h8_me4");
        // Backend data is static and loaded once, so users flagged topup by the seed file or by
        // earlier tests are still present; each is unflagged here and flagged again in the finally
        // block.
        JSONArray users = BackendServer.data().getJSONArray("users");
        List<JSONObject> agents = new ArrayList<>();
        synchronized (BackendServer.data()) {
            for (int i = 0; i < users.length(); i++) {
                if (users.getJSONObject(i).optBoolean("topup")) {
                    // put returns the same object, so the list holds the live user records that
                    // the finally block restores.
                    agents.add(users.getJSONObject(i).put("topup", false));
                }
            }
        }
        try {
            OfflineRechargeActivity a = Robolectric.buildActivity(OfflineRechargeActivity.class).setup().get();
            // gettopuplist replies with an error when no user has topup set, so the screen must
            // toast and list nothing.
            TestSupport.waitForToast("No Record Found For this user");
            assertEquals(0, count(a));
        } finally {
            synchronized (BackendServer.data()) {
                for (JSONObject agent : agents) {
                    agent.put("topup", true);
                }
            }
        }
    }

    @Test
    public void searchListsMatchesAndFollowSendsRequestAndPush() throws Exception {
        signIn("h8_s");
        TestSupport.addUser("h8_f1", "Quillon", "user");
        TestSupport.addUser("h8_f2", "Quillby", "user");
        // Friend pair in the backend, so the search marks h8_f2 with isfriend, which the row shows
        // as Added.
        TestSupport.add("friends", new JSONArray().put("h8_s").put("h8_f2"));
        // The backend lowercases both the key and the names before matching, so quill matches
        // Quillon and Quillby, while the searcher is left out.
        SearchActivity a = search("quill");
        assertEquals(2, count(a));
        assertEquals("Added", text(row(a, a.list, "h8_f2"), R.id.txtfollow));
        View row = row(a, a.list, "h8_f1");
        assertEquals("Quillon", text(row, R.id.txtname));
        assertEquals("Follow", text(row, R.id.txtfollow));

        row.findViewById(R.id.txtfollow).performClick();
        TestSupport.waitForToast("Request send");
        // The row is fetched again, so the check sees the rebound button text after the request.
        assertEquals("Added", text(row(a, a.list, "h8_f1"), R.id.txtfollow));
        // The push is awaited on its own; the backend's /fcm/send route files it under
        // /topics/request followed by the receiver's uid.
        TestSupport.waitFor(() -> pushes("h8_f1").length() > 0);
        // userid in the push data names the sender.
        assertEquals("h8_s", pushes("h8_f1").getJSONObject(0).getString("userid"));
    }

    @Test
    public void repeatedRequestIsPendingAndSendsNoPush() throws Exception {
        signIn("h8_s3");
        TestSupport.addUser("h8_f3", "Marrowind", "user");
        // An existing request from h8_s3 to h8_f3 makes Notification/createnotification reply
        // Request Pending.
        TestSupport.add("requests", new JSONObject().put("senderuid", "h8_s3").put("receiveruid", "h8_f3"));
        SearchActivity a = search("marrowi");
        row(a, a.list, "h8_f3").findViewById(R.id.txtfollow).performClick();
        TestSupport.waitForToast("Request Pending");
        // Half a second of real time, so a stray push would have arrived before the check that
        // none was sent.
        TestSupport.idle(500);
        assertEquals(0, pushes("h8_f3").length());
    }

    @Test
    public void tappingAFoundUserOpensTheirProfile() {
        signIn("h8_s2");
        TestSupport.addUser("h8_p1", "Wrenfold", "user");
        SearchActivity a = search("wrenfo");
        row(a, a.list, "h8_p1").performClick();
        assertEquals(SingleProfileActivity.class.getName(), TestSupport.started(a));
        // Opening a profile stores the tapped user in Constants.singleruserview.
        assertEquals("h8_p1", Constants.singleruserview.getFirebaseid());
    }

    @Test
    public void emptyFieldDoesNothingErrorReplyToastsAndFailureStopsTheSpinner() {
        // h8_ghost is signed in but never added to the backend, so User/getsearchusers replies
        // with an error.
        TestSupport.setUp("h8_ghost");
        TestSupport.addUser("h8_t1", "Thistlewick", "user");
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // A field of spaces must start no search: the spinner stays GONE and no toast appears
        // within 300 ms.
        type(a, "  ");
        assertEquals(View.GONE, a.findViewById(R.id.progress_bar).getVisibility());
        TestSupport.idle(300);
        assertNull(TestSupport.toast());
        // the signed-in uid is unknown to the backend: an error reply
        type(a, "thistle");
        TestSupport.waitForToast("No Record Found For this user");
        assertEquals(0, count(a));
        // With the server stopped the request fails at the network level, and the spinner must
        // still be hidden afterwards; the finally block restarts the server with the same static
        // data for later tests.
        BackendServer.stop();
        try {
            type(a, "thistle");
            TestSupport.waitFor(() -> a.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        } finally {
            BackendServer.start();
        }
    }

    private static void agent(String uid, String name) throws Exception {
        JSONObject user = TestSupport.addUser(uid, name, "user");
        synchronized (BackendServer.data()) {
            // Changed under the backend lock because the server may read users on its own thread.
            user.put("topup", true);
        }
    }

    /** Signs uid in, its profile loaded. */
    private static void signIn(String uid) {
        TestSupport.setUp(uid);
        TestSupport.addUser(uid, "Sable", "user");
        // Built directly, rather than loaded through the Profile tab, so the search screen needs
        // no backend round trip for the signed-in user.
        Constants.user = new User("1", "Sable", "Test", "", "t", "", "f", "25", 0, "", "user", "pk", "online", uid, 3, 0);
    }

    /**
     * Types name, taps search and waits until the result list is non-empty, so it only suits
     * searches expected to match.
     */
    private static SearchActivity search(String name) {
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        type(a, name);
        TestSupport.waitFor(() -> a.list.size() > 0);
        return a;
    }

    private static void type(SearchActivity a, String name) {
        ((EditText) a.findViewById(R.id.txtsearch)).setText(name);
        a.findViewById(R.id.imgsearch).performClick();
    }

    /** The row of uid, scrolled into view. */
    private static View row(Activity a, List<User> users, String uid) {
        RecyclerView view = a.findViewById(R.id.recyler);
        // Waits until uid is present, so the loop below always stops inside the list.
        TestSupport.waitFor(() -> users.stream().anyMatch(u -> uid.equals(u.getFirebaseid())));
        int i = 0;
        while (!uid.equals(users.get(i).getFirebaseid())) {
            i++;
        }
        // scrollToPosition only requests the scroll; the explicit layout pass binds the holder so
        // that findViewHolderForAdapterPosition returns it instead of null.
        view.scrollToPosition(i);
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        return view.findViewHolderForAdapterPosition(i).itemView;
    }

    private static int count(Activity a) {
        // Counts the adapter's items, which is what the screen actually shows.
        return ((RecyclerView) a.findViewById(R.id.recyler)).getAdapter().getItemCount();
    }

    /** The activity that a click on v started, or null. */
    private static Intent click(Activity a, View v) {
        v.performClick();
        // Runs what the click posted to the main looper before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    private static View byText(Activity a, String text) {
        ArrayList<View> out = new ArrayList<>();
        // Matches views whose text contains text, ignoring case; only the first match is used, so
        // the text must be unique on screen.
        a.getWindow().getDecorView().findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
        return out.get(0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Pushes recorded by the backend's /fcm/send route for the request topic of uid, or an empty
     * array when there are none.
     */
    private static JSONArray pushes(String uid) {
        synchronized (BackendServer.data()) {
            JSONObject all = BackendServer.data().optJSONObject("messages");
            JSONArray list = all == null ? null : all.optJSONArray("/topics/request" + uid);
            return list == null ? new JSONArray() : list;
        }
    }
}
