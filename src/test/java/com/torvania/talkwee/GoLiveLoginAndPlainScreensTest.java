/*
 * Robolectric tests for the Go Live flow, the phone login, the picture viewer and two layout-only
 * screens. The Go Live tests open LiveStreaminInfoActivity from the Profile tab or directly, and
 * cover picking and cropping a picture, downloading gifts first, the title check, token errors and
 * the restart when no user is cached. Pictures are solid-blue PNGs written to the cache directory,
 * so a single pixel shows which one an ImageView holds. Several tests set Constants fields
 * directly. Only livetokenurl is put back, in a finally block.
 */
package com.torvania.talkwee;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.*;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import androidx.fragment.app.Fragment;

import com.torvania.talkwee.Modal.Constants;
import com.torvania.talkwee.Modal.User;
import com.torvania.talkwee.activities.*;
import com.torvania.talkwee.fragments.*;

import java.io.*;
import java.util.*;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GoLiveLoginAndPlainScreensTest {
    /**
     * An opaque colour that fills every generated PNG. shows checks for it.
     */
    private static final int BLUE = 0xFF1133CC;

    @Test
    public void hostsGoLiveOnProfileTabOpensWithNameAndThumb() throws Exception {
        TestSupport.setUp("h9_host");
        // The host's thumb is the file URI of a 20x20 blue PNG.
        String thumb = png("h9thumb", 20, 20).toString();
        synchronized (BackendServer.data()) {
            TestSupport.addUser("h9_host", "Hina", "host").put("thumb", thumb);
        }
        SplashActivity splash = open(SplashActivity.class, null);
        splash.findViewById(R.id.tabprofile).performClick();
        TestSupport.idle(0);
        TextView goLive = splash.findViewById(R.id.txtgotoearn);
        // The tab's label turns to "Go Live" for this host once the user has loaded.
        TestSupport.waitFor(() -> "Go Live".equals(goLive.getText().toString()));
        goLive.performClick();
        Activity info = open(LiveStreaminInfoActivity.class, next(splash, LiveStreaminInfoActivity.class));
        // The title field starts with the host's name.
        assertEquals("Hina", ((EditText) info.findViewById(R.id.txttitle)).getText().toString());
        ImageView img = info.findViewById(R.id.img);
        await(() -> shows(img));
    }

    @Test
    public void tappingThePictureShowsTheCroppedPickAndGoLiveHandsItOn() throws Exception {
        Activity info = info("h9_pic");
        info.findViewById(R.id.img).performClick();
        // Tapping the picture starts a GET_CONTENT picker for a result. The 40x20 image returned
        // with RESULT_OK is cropped before it is shown.
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(png("h9pick", 40, 20)));
        // Robolectric's MediaStore bitmap names its file: the 1:1, 350x350 crop
        Bitmap shown = ((BitmapDrawable) ((ImageView) info.findViewById(R.id.img)).getDrawable()).getBitmap();
        // With downloadgifts false, Go Live skips DownloadGiftsActivity and asks for the token
        // straight away. The next test shows the other path.
        info.getSharedPreferences("talkwee", 0).edit().putBoolean("downloadgifts", false).apply();
        info.findViewById(R.id.btnlive).performClick();
        TestSupport.waitFor(info::isFinishing);
        String imgpath = next(info, LiveStreamingActivity.class).getStringExtra("imgpath");
        // Robolectric's bitmap description links the shown bitmap to the file passed on as
        // imgpath.
        assertEquals("Bitmap for " + imgpath, shadowOf(shown).getDescription());
        Bitmap cropped = BitmapFactory.decodeFile(Uri.parse(imgpath).getPath());
        assertEquals("350x350", cropped.getWidth() + "x" + cropped.getHeight());
        // The saved crop is 350x350 and keeps the picked image's blue.
        assertEquals(BLUE, cropped.getPixel(0, 0));
    }

    @Test
    public void goLiveDownloadsGiftsFirstThenStreamsWithTheToken() {
        Activity info = info("h9_live");
        View btnlive = info.findViewById(R.id.btnlive);
        btnlive.performClick();
        // The first tap opens the gift download screen. That screen is run once, after which the
        // same button goes live.
        open(DownloadGiftsActivity.class, next(info, DownloadGiftsActivity.class));

        btnlive.performClick();
        // The button is hidden while the token request runs. The error case below waits for it to
        // come back.
        assertEquals(View.GONE, btnlive.getVisibility());
        TestSupport.waitFor(info::isFinishing);
        Intent live = next(info, LiveStreamingActivity.class);
        // The token starts with "streamtalkweeliveh9_live." followed by further text.
        assertTrue(live.getStringExtra("token").startsWith("streamtalkweeliveh9_live."));
        assertEquals("Hina", live.getStringExtra("title"));
        assertTrue(live.hasExtra("imgpath"));
    }

    @Test
    public void goLiveWantsATitleAndGivesTheButtonBackOnTokenError() {
        Activity info = info("h9_fail");
        info.getSharedPreferences("talkwee", 0).edit().putBoolean("downloadgifts", false).apply();
        EditText title = info.findViewById(R.id.txttitle);
        View btnlive = info.findViewById(R.id.btnlive);
        title.setText("");
        btnlive.performClick();
        // An empty title only raises this toast. No request is made.
        assertEquals("Please Fill title", TestSupport.toast());

        title.setText("My show");
        // An unreachable token address forces the error path. It is restored in finally so that
        // later tests get the normal address.
        Constants.livetokenurl = "h9-nowhere";
        try {
            btnlive.performClick();
            TestSupport.waitFor(() -> btnlive.getVisibility() == View.VISIBLE);
        } finally {
            Constants.livetokenurl = "talkwee-token";
        }
        // After the error, no LiveStreamingActivity was started.
        assertNull(shadowOf(info).getNextStartedActivity());
    }

    @Test
    public void noCachedUserRestartsAtSplashAndBlockedStreamingCloses() {
        TestSupport.setUp("h9_none");
        Activity info = open(LiveStreaminInfoActivity.class, null);
        // Without a cached user, the screen restarts at SplashActivity. Masking compares only the
        // NEW_TASK and CLEAR_TASK flags, so any other flags are allowed.
        Intent restart = next(info, SplashActivity.class);
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(flags, restart.getFlags() & flags);
        assertFalse(info.isFinishing());

        // With the "blockstreaming" stream type and a user set, the screen finishes as soon as it
        // is set up.
        Constants.Stream_TYPE = "blockstreaming";
        Constants.user = host("h9_none");
        assertTrue(open(LiveStreaminInfoActivity.class, null).isFinishing());
    }

    @Test
    public void phoneLoginAsksThroughTheDialogFirstAndAtOnceLater() {
        // Passing null gives setup without a signed-in uid.
        TestSupport.setUp(null);
        Activity selection = open(LoginSelectionActivity.class, null);
        selection.findViewById(R.id.btnphone).performClick();
        Intent intent = next(selection, LoginWithPhoneActivity.class);
        LoginWithPhoneActivity first = open(LoginWithPhoneActivity.class, intent);
        assertTrue(fragment(first) instanceof NumbergettingFragment);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // While the first-run dialog is showing, no permission has been asked for.
        assertNull(shadowOf(first).getLastRequestedPermission());

        dialog.findViewById(R.id.txtcancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancelling the dialog leads straight to the camera permission request.
        assertTrue(asksCamera(first));

        Activity later = open(LoginWithPhoneActivity.class, intent);
        // The second open shows no new dialog, since one dialog in total has been shown, and asks
        // for the camera at once.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(asksCamera(later));
    }

    @Test
    public void phoneLoginShowsDetailsStepForIncompleteDataAndFacebook() {
        TestSupport.setUp(null);
        Intent incomplete = new Intent(RuntimeEnvironment.getApplication(), LoginWithPhoneActivity.class)
                .putExtra("dataincomplete", true);
        Fragment shown = fragment(open(LoginWithPhoneActivity.class, incomplete));
        assertTrue(shown instanceof UserinfomationFragment);
        // The dataincomplete flag alone shows the details step without arguments.
        assertNull(shown.getArguments());

        // The copy constructor keeps the dataincomplete extra. The Facebook extras reach the
        // fragment under the keys that newInstance stores.
        Intent facebook = new Intent(incomplete).putExtra("isfacebooklogin", true).putExtra("firstname", "Hina")
                .putExtra("lastname", "Ali").putExtra("imgurl", "https://h9/i.png").putExtra("email", "h9@x.com");
        shown = fragment(open(LoginWithPhoneActivity.class, facebook));
        assertTrue(shown instanceof UserinfomationFragment);
        Bundle args = shown.requireArguments();
        assertEquals("Hina Ali https://h9/i.png h9@x.com", args.getString("firstname") + " " + args.getString("lastname")
                + " " + args.getString("imgurl") + " " + args.getString("email"));
    }

    @Test
    public void imageViewShowsImageAndTitleOrMainIconBackFinishes() throws Exception {
        TestSupport.setUp(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewActivity.class)
                .putExtra("image", png("h9view", 30, 30).toString()).putExtra("titlte", "Sunset");
        Activity viewer = open(ImageViewActivity.class, intent);
        TextView title = viewer.findViewById(R.id.txttitle);
        assertEquals("Sunset", title.getText().toString());
        await(() -> shows(viewer.findViewById(R.id.img)));
        ((ViewGroup) title.getParent()).getChildAt(0).performClick();
        assertTrue(viewer.isFinishing());

        // The image file does not exist and no title is given. The title stays empty and the image
        // falls back to the mainicon drawable.
        intent = new Intent(viewer, ImageViewActivity.class).putExtra("image", "file:///h9/missing.png");
        Activity broken = open(ImageViewActivity.class, intent);
        assertEquals("", ((TextView) broken.findViewById(R.id.txttitle)).getText().toString());
        ImageView img = broken.findViewById(R.id.img);
        await(() -> img.getDrawable() != null && shadowOf(img.getDrawable()).getCreatedFromResId() == R.drawable.mainicon);
    }

    @Test
    public void plainScreensOpenLayoutsAndAppStartsAppOpenManager() {
        TestSupport.setUp(null);
        for (Class<? extends Activity> type : Arrays.asList(TestActivity.class, TransactionActivity.class)) {
            ViewGroup content = open(type, null).findViewById(android.R.id.content);
            // Each of the two screens only sets a layout whose root is a FrameLayout.
            assertTrue(content.getChildAt(0) instanceof FrameLayout);
        }
        // Reads the Application's private list of lifecycle callbacks to check that AppOpenManager
        // registered itself when the app started.
        List<?> callbacks = ReflectionHelpers.getField(RuntimeEnvironment.getApplication(), "mActivityLifecycleCallbacks");
        assertTrue(callbacks.stream().anyMatch(c -> c instanceof AppOpenManager));
    }

    /** Go Live's screen for a host whom the Profile tab cached. */
    private static Activity info(String uid) {
        TestSupport.setUp(uid);
        // Sets Constants.user to the host as the Profile tab would have cached it, so the screen
        // finds a user.
        Constants.user = host(uid);
        return open(LiveStreaminInfoActivity.class, null);
    }

    private static User host(String uid) {
        return new User("9", "Hina", "", "", "file:///h9", "", "", "", 0, "", "host", "", "", uid, 0, 0);
    }

    /** Waits with the clock moving on: Picasso delivers in batches 200 ms apart. */
    private static void await(BooleanSupplier check) {
        TestSupport.waitFor(100, check);
    }

    private static boolean shows(ImageView img) {
        Drawable shown = img.getDrawable();
        // Pixel (0, 0) is enough to check, since every generated PNG is blue throughout.
        return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getPixel(0, 0) == BLUE;
    }

    private static Intent next(Activity from, Class<?> type) {
        // Takes the next started intent off the queue and checks that it targets the given class.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static boolean asksCamera(Activity activity) {
        // True when CAMERA is among the permissions of the most recent request. It fails if no
        // request was made.
        return Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.CAMERA);
    }

    private static Fragment fragment(LoginWithPhoneActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frgmnt);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Uri png(String name, int width, int height) throws Exception {
        // ARGB_8888 keeps the opaque colour exactly, and PNG is lossless, so the decoded file
        // still reads BLUE.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(BLUE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }
}
