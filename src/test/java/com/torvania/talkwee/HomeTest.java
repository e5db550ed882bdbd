/*
 * Robolectric tests for SplashActivity's home screen: the banner slider, the host grid with live
 * hosts first, paging on scroll, pull-to-refresh and error replies. They also cover the cam tab
 * (token, online mark in Firebase, camera preview switching, the permission request after a
 * denial, the gender and country filter dialogs, and swipes) and IntroVideoActivity. Users are
 * stored in the shared backend data with the uid prefix h4_ and removed after each test. Timed
 * behaviour is driven with idleMainLooper, and gestures are built by drag from MotionEvents.
 */
package com.torvania.talkwee;

import static com.torvania.talkwee.TestSupport.addUser;
import static com.torvania.talkwee.TestSupport.read;
import static com.torvania.talkwee.TestSupport.started;
import static com.torvania.talkwee.TestSupport.waitFor;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.torvania.talkwee.Modal.CameraPreview;
import com.torvania.talkwee.Modal.Constants;
import com.torvania.talkwee.Modal.Livesingle;
import com.torvania.talkwee.activities.Connect1Activity;
import com.torvania.talkwee.activities.GettingUserinfoActivity;
import com.torvania.talkwee.activities.SingleProfileActivity;
import com.torvania.talkwee.activities.SplashActivity;
import com.torvania.talkwee.activities.ViewLiveActivity;

import java.util.function.Predicate;
import java.util.function.Supplier;

import backend.BackendServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private static final String RES = "android.resource://com.torvania.talkwee/";

    @After
    public void removeMyUsers() {
        // The removal runs under the lock on the backend data. It walks backwards so that removing
        // an item does not shift the indices still to be visited.
        JSONArray users = BackendServer.data().optJSONArray("users");
        synchronized (BackendServer.data()) {
            for (int i = users.length() - 1; i >= 0; i--) {
                // Only users whose uid starts with h4_ are removed, so records stored without that
                // prefix stay.
                if (users.optJSONObject(i).optString("uid").startsWith("h4_")) {
                    users.remove(i);
                }
            }
        }
    }

    @Test
    public void bannersFillTheSlider() throws Exception {
        // Banners already stored are counted so that the wait below can skip past them to the two
        // added here.
        int mine = BackendServer.data().getJSONArray("banners").length();
        for (int res : new int[] {R.drawable.pinkback1, R.drawable.whiteback}) {
            TestSupport.add("banners", new JSONObject().put("url", RES + res));
        }
        me("h4_me");
        ViewGroup slider = home().findViewById(R.id.imageSlider);
        // The slider keeps a single page view as its child.
        waitFor(() -> slider.getChildCount() == 1);
        // the slider moves on a page every 3 s
        idleMainLooper(3000L * mine, MILLISECONDS);
        waitForImage(slider.getChildAt(0), R.drawable.pinkback1);
        idleMainLooper(3000, MILLISECONDS);
        waitForImage(slider.getChildAt(0), R.drawable.whiteback);
    }

    @Test
    public void hostsFillTheGridLiveHostFirstAndTapsOpenTheLiveOrTheProfile() throws Exception {
        // Lina is a host with a pinkback1 thumb and Hana is a prohost. Only Lina has a live
        // stream, with 7 in its viewers field.
        thumb(addUser("h4_live", "Lina", "host"), R.drawable.pinkback1);
        addUser("h4_host", "Hana", "prohost");
        TestSupport.add("streams", new JSONObject("{id: 7, uid: h4_live, title: 'h4 show', starttime: 1, endtime: 0,"
                + " status: live, earning: 0, streamid: sh4, thumb: '', loc: pk, viewers: 7}"));
        me("h4_me");
        SplashActivity s = home();
        RecyclerView grid = s.findViewById(R.id.recyler);
        waitFor(() -> card(grid, "Hana") != null);
        // The live host's card comes first in the grid.
        View live = grid.getChildAt(0);
        assertEquals("Lina", text(live, R.id.txtname));
        assertEquals(View.VISIBLE, live.findViewById(R.id.txtlive).getVisibility());
        // The viewers field of 7 is shown as "35".
        assertEquals("35", text(live, R.id.txtviewers));
        waitForImage(live.findViewById(R.id.img), R.drawable.pinkback1);
        View host = card(grid, "Hana");
        assertEquals(View.GONE, host.findViewById(R.id.txtlive).getVisibility());

        live.performClick();
        // peek leaves the intent queued for started, which then checks the class and takes it. The
        // Livesingle passed under "live" carries the stream's title.
        assertEquals("h4 show", ((Livesingle) shadowOf(s).peekNextStartedActivity().getSerializableExtra("live")).getTitle());
        assertEquals(ViewLiveActivity.class.getName(), started(s));
        host.performClick();
        assertEquals(SingleProfileActivity.class.getName(), started(s));
        // Tapping a host card stores that host in Constants.singleruserview before the profile
        // opens.
        assertEquals("h4_host", Constants.singleruserview.getFirebaseid());
    }

    @Test
    public void scrollingToTheEndAddsMoreAndPullingReloads() {
        for (int i = 0; i < 45; i++) {
            addUser("h4_p" + i, "P" + i, "host");
        }
        me("h4_me");
        SplashActivity s = home();
        RecyclerView grid = s.findViewById(R.id.recyler);
        NestedScrollView scroll = s.findViewById(R.id.nestesdscroll);
        // The first page shows 21 of the 45 hosts.
        waitFor(() -> grid.getAdapter().getItemCount() == 21);
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        idleMainLooper(1990, MILLISECONDS);
        assertEquals(21, grid.getAdapter().getItemCount());
        // The count is still 21 after 1990 ms and becomes 41 after 2000 ms, so the next page loads
        // 2 s after reaching the end.
        idleMainLooper(10, MILLISECONDS);
        assertEquals(41, grid.getAdapter().getItemCount());

        addUser("h4_new", "Newcomer", "host");
        scroll.scrollTo(0, 0);
        // A drag of 400 px downward from the top starts a pull.
        drag(s.findViewById(R.id.swip), 100, 50, 100, 450);
        // Robolectric never ends the spinner's view animation: end it as the device would
        ReflectionHelpers.<Animation.AnimationListener>getField(s.findViewById(R.id.swip), "mRefreshListener").onAnimationEnd(null);
        waitFor(() -> card(grid, "Newcomer") != null);
        // The pull reloads from the first page, 21 items, which now include the newcomer.
        assertEquals(21, grid.getAdapter().getItemCount());
    }

    @Test
    public void errorReplyToAReloadEmptiesTheShownGrid() throws Exception {
        addUser("h4_r", "Rana", "host");
        JSONObject me = me("h4_me5");
        // The controller is kept so that the activity can be paused and resumed below.
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        RecyclerView grid = c.get().findViewById(R.id.recyler);
        waitFor(() -> card(grid, "Rana") != null);
        long threads = TestSupport.volleyThreads();
        synchronized (BackendServer.data()) {
            // The uid is renamed under the data lock, so the reload on resume gets an error reply.
            // That reply empties the grid, and the Volley thread count must not grow.
            me.put("uid", "h4_gone");
        }
        c.pause().resume();
        TestSupport.waitForToast("No Data Found ");
        waitFor(16, () -> grid.getChildCount() == 0);
        assertEquals(threads, TestSupport.volleyThreads());
    }

    @Test
    public void gameAndShopAreComingSoon() {
        me("h4_me");
        SplashActivity s = home();
        for (int id : new int[] {R.id.imggame, R.id.imgshop}) {
            // Clears earlier toasts so that toast() reads the one raised by this tap.
            ShadowToast.reset();
            s.findViewById(id).performClick();
            assertEquals("This Feature is Coming soon", TestSupport.toast());
        }
    }

    @Test
    public void errorRepliesAndFailedRequests() {
        // Only a uid is set up and no user is stored, so both the home list and the cam tab get
        // error replies. Their loading dialog is dismissed.
        TestSupport.setUp("h4_ghost");
        SplashActivity s = home();
        TestSupport.waitForToast("No Data Found ");
        s.findViewById(R.id.tabcam).performClick();
        TestSupport.waitForToast("No Data Found Against this user");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With the backend stopped, requests fail. The loading dialog is dismissed and the refresh
        // spinner stops. start in finally brings the backend back for later tests.
        BackendServer.stop();
        try {
            SplashActivity failed = cam().get();
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            failed.findViewById(R.id.tablive).performClick();
            waitFor(() -> !((SwipeRefreshLayout) failed.findViewById(R.id.swip)).isRefreshing());
        } finally {
            BackendServer.start();
        }
        // the error reply comes after the user has left
        ShadowToast.reset();
        synchronized (BackendServer.data()) {
            // Holding the backend data's lock while the activity is created and destroyed keeps
            // its reply from arriving before destroy. The toast is still expected afterwards.
            Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy();
        }
        TestSupport.waitForToast("No Data Found ");
    }

    @Test
    public void camTabFetchesTokenAndUserAndMarksThemOnline() throws Exception {
        thumb(me("h4_c1"), R.drawable.pinkback1);
        // Clearing the Onlineusers node sends the cam tab to GettingUserinfoActivity.
        ref("Onlineusers/h4_c1").setValue(null);
        ActivityController<SplashActivity> c = cam();
        SplashActivity s = c.get();
        // no Onlineusers node yet
        assertEquals(GettingUserinfoActivity.class.getName(), started(s));
        // The name and Constants.token arrive separately, so the wait needs both.
        waitFor(() -> "Me".equals(text(s, R.id.username)) && Constants.token != null);
        // The token starts with the uid followed by a dot.
        assertTrue(Constants.token.startsWith("h4_c1."));
        assertEquals("pk", text(s, R.id.txtcountry));
        assertEquals("1234", text(s, R.id.txtcoins));
        // The tab writes "true" under Onlineusers for this uid.
        assertEquals("true", read("Onlineusers/h4_c1"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        waitForImage(s.findViewById(R.id.userimg), R.drawable.pinkback1);
        // a rotation makes the tab anew, its user already known
        c.recreate();
        // After recreation, the node still reads "true".
        assertEquals("true", read("Onlineusers/h4_c1"));
    }

    @Test
    public void camTabAsksForTheCameraAgainAfterADenial() {
        me("h4_c7");
        SplashActivity s = home();
        // Rationale true marks a camera permission that was denied before. The tab must still ask
        // for it again.
        shadowOf(s.getPackageManager()).setShouldShowRequestPermissionRationale("android.permission.CAMERA", true);
        s.findViewById(R.id.tabcam).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.permission.CAMERA", shadowOf(s).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void camTabPreviewsFrontCameraAndSwitchesBackAndForth() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // Camera 0 keeps CameraInfo's default back facing and camera 1 faces front. The tab opens
        // the front camera first, so switching goes 1, 0, 1.
        ShadowCamera.addCameraInfo(1, front);
        me("h4_c2");
        SplashActivity s = cam().get();
        for (int id : new int[] {1, 0, 1}) {
            assertEquals(id, ShadowCamera.getLastOpenedCameraId());
            ViewGroup frame = s.findViewById(R.id.camera_preview);
            // After each switch, the frame holds exactly one preview. The old one has been
            // removed.
            assertEquals(1, frame.getChildCount());
            CameraPreview preview = (CameraPreview) frame.getChildAt(0);
            preview.surfaceCreated(preview.getHolder()); // as the device does once the surface exists
            // camera is CameraPreview's private field, read through reflection.
            Camera camera = ReflectionHelpers.getField(preview, "camera");
            assertTrue(shadowOf(camera).isPreviewing());
            s.findViewById(R.id.switchcam).performClick();
            // Switching releases the camera that was previewing.
            assertTrue(shadowOf(camera).isReleased());
        }
    }

    @Test
    public void genderAndCountryDialogsSetTheFilter() {
        me("h4_c3");
        SplashActivity s = cam().get();
        int blue = s.getResources().getColor(R.color.bluecolor);
        s.findViewById(R.id.lrngender).performClick();
        // Both is marked at first. Tapping male, female and both in turn sets the gender filter to
        // m, f and both, marking the tapped row's text in bluecolor.
        choose(new int[] {R.id.lrnboth, R.id.lrnmale, R.id.lrnfemale, R.id.lrnboth}, new String[] {"both", "m", "f", "both"},
                () -> Constants.filter.getGender(), row -> ((TextView) ((ViewGroup) row).getChildAt(0)).getCurrentTextColor() == blue);

        s.findViewById(R.id.lrncountry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Spinner spinner = ShadowDialog.getLatestDialog().findViewById(R.id.spinner);
        // "More Countries" and the 10 of assets/countries.json
        assertEquals(11, spinner.getCount());
        assertEquals("More Countries", text(spinner.getSelectedView(), R.id.txtName));
        // Country rows mark the chosen row with the countryselectedback background, and the
        // country filter takes values such as global, ae, pk and in.
        choose(new int[] {R.id.lrnglobal, R.id.lrnuae, R.id.lrnpak, R.id.lrnindia, R.id.lrnglobal},
                new String[] {"global", "ae", "pk", "in", "global"}, () -> Constants.filter.getCountry(),
                row -> shadowOf(row.getBackground()).getCreatedFromResId() == R.drawable.countryselectedback);
    }

    @Test
    public void leftSwipeOpensIntroFirstThenConnect() {
        me("h4_c6");
        // With the Onlineusers node set, the cam tab starts no GettingUserinfoActivity, so started
        // sees only what the swipes open.
        ref("Onlineusers/h4_c6").setValue("true");
        SplashActivity s = cam().get();
        View root = (View) s.findViewById(R.id.camera_preview).getParent();
        // A right swipe opens nothing. The first left swipe opens the intro and the next opens
        // Connect1Activity.
        drag(root, 100, 300, 400, 300);
        assertNull(started(s));
        drag(root, 400, 300, 100, 300);
        assertEquals(IntroVideoActivity.class.getName(), started(s));
        drag(root, 400, 300, 100, 300);
        assertEquals(Connect1Activity.class.getName(), started(s));
    }

    @Test
    public void introCountsAdsPlaysAndEndOrSwipeOpensConnect() {
        TestSupport.setUp("h4_v1");
        // The screen shows the stored count of 41 and writes back 42.
        ref("adcount").setValue(41L);
        IntroVideoActivity a = Robolectric.buildActivity(IntroVideoActivity.class).setup().get();
        waitFor(() -> "41".equals(text(a, R.id.txtcountry)));
        assertEquals("42", read("adcount"));
        ShadowVideoView video = shadowOf((VideoView) a.findViewById(R.id.videoview));
        // The video URI names a raw resource by id, and the next line checks that this id's entry
        // name is "intro".
        assertEquals(RES + "2131820583", video.getVideoURIString());
        assertEquals("intro", a.getResources().getResourceEntryName(2131820583));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // Completion of the video opens Connect1Activity and finishes the intro.
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(Connect1Activity.class.getName(), started(a));
        assertTrue(a.isFinishing());
        drag(a.findViewById(R.id.videoview), 100, 300, 400, 300);
        assertNull(started(a));
        // A right swipe on the video opens nothing, while a left swipe opens Connect1Activity.
        drag(a.findViewById(R.id.videoview), 400, 300, 100, 300);
        assertEquals(Connect1Activity.class.getName(), started(a));
    }

    private static JSONObject me(String uid) {
        TestSupport.setUp(uid);
        // Stores the signed-in user with the role "user" and returns the stored record so that
        // tests can change it.
        return addUser(uid, "Me", "user");
    }

    private static SplashActivity home() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private static ActivityController<SplashActivity> cam() {
        // The camera permission is granted before the activity is built. The main looper then runs
        // the work queued by the tab tap.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        c.get().findViewById(R.id.tabcam).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    private static JSONObject thumb(JSONObject user, int res) throws Exception {
        // Changes the stored user under the data lock that the backend reads.
        synchronized (BackendServer.data()) {
            return user.put("thumb", RES + res);
        }
    }

    /**
     * Only attached children are searched, so a card not yet laid out gives null.
     */
    private static View card(RecyclerView grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (name.equals(text(grid.getChildAt(i), R.id.txtname))) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    private static String text(Object parent, int id) {
        // Takes either a View or an Activity as the parent.
        View v = parent instanceof View ? ((View) parent).findViewById(id) : ((Activity) parent).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** Waits for the image to show drawable res, the clock running on for Picasso's batched delivery. */
    private static void waitForImage(View image, int res) {
        waitFor(5, () -> {
            Object d = ((ImageView) image).getDrawable();
            // Compares the resource id the bitmap was created from, which Robolectric records for
            // bitmaps decoded from resources.
            return d instanceof BitmapDrawable && shadowOf(((BitmapDrawable) d).getBitmap()).getCreatedFromResId() == res;
        });
    }

    /** The latest dialog marks rows[0]; each next row tapped sets the filter to its value and alone is marked. */
    private static void choose(int[] rows, String[] values, Supplier<String> filter, Predicate<View> marked) {
        Dialog d = ShadowDialog.getLatestDialog();
        for (int i = 0; i < rows.length; i++) {
            // rows[0] is not tapped: it is the value and mark the dialog starts with.
            if (i > 0) {
                d.findViewById(rows[i]).performClick();
            }
            assertEquals(values[i], filter.get());
            for (int row : rows) {
                // Exactly the row just tapped is marked, and every other row is not.
                assertEquals(row == rows[i], marked.test(d.findViewById(row)));
            }
        }
    }

    private static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    /** A touch gesture from (x0, y0) to (x1, y1) in 100 ms. */
    private static void drag(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        // Five events 25 ms apart: DOWN, three MOVEs, then UP at 100 ms. Positions step in
        // quarters, so x goes 100, 175, 250, 325, 400 for a drag from 100 to 400.
        for (int i = 0; i <= 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 25 * i, i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP
                    : MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
        }
        // Runs the work the gesture posted, such as starting an activity, before the caller checks
        // the result.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
