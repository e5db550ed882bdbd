package com.torvania.talkwee;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.volley.NetworkDispatcher;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.torvania.talkwee.Modal.Constants;
import com.squareup.picasso.PicassoProvider;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** What every screen test needs: the backend replacement, a signed-in user (or none), Picasso as Android sets it up. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts the backend replacement, signs uid in (null: nobody) and gives the app's static state its start values. */
    public static void setUp(String uid) {
        BackendServer.start();
        if (uid == null) {
            System.clearProperty("talkwee.uid");
        } else {
            System.setProperty("talkwee.uid", uid);
        }
        Constants.user = null;
        Constants.singleruserview = null;
        Constants.friends.clear();
        Constants.filter = new Constants.Filter();
        Constants.token = null;
        Constants.Stream_TYPE = "allowstreaming";
        Constants.vipstarttime = 0;
        Constants.vipendtime = 0;
        Constants.isfirstlist = true;
        Constants.editprofil = false;
        Robolectric.setupContentProvider(PicassoProvider.class, "com.torvania.talkwee.com.squareup.picasso");
    }

    /** Idles the main looper, with short sleeps while answers come from other threads, until check holds. */
    public static void waitFor(BooleanSupplier check) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (check.getAsBoolean()) {
                return;
            }
            sleep(25);
        }
        fail("condition not reached");
    }

    /**
     * Like waitFor, but moves the main looper's clock on by clockStepMs each round, for answers
     * that wait on the fake clock too (Picasso's batched deliveries, Handler delays).
     */
    public static void waitFor(long clockStepMs, BooleanSupplier check) {
        waitFor(() -> {
            ShadowLooper.idleMainLooper(clockStepMs, TimeUnit.MILLISECONDS);
            return check.getAsBoolean();
        });
    }

    /** Idles the main looper for about ms milliseconds of real time. */
    public static void idle(long ms) {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The value at path in the Firebase Database replacement. */
    public static Object read(String path) {
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static void waitForToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    /** The class name of the activity that an activity started last, or null. */
    public static String started(android.app.Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Adds a user of this type to the backend's data and returns it. */
    public static JSONObject addUser(String uid, String firstname, String type) {
        try {
            JSONObject user = new JSONObject().put("id", uid.replaceAll("\\D", "")).put("uid", uid).put("firstname", firstname)
                    .put("lastname", "Test").put("image", "https://app-backend.example/images/" + uid + ".png")
                    .put("thumb", "https://app-backend.example/images/" + uid + ".png").put("email", uid + "@example.com")
                    .put("gender", "f").put("age", "25").put("coin", 1234).put("uniqid", "TW" + uid).put("type", type)
                    .put("country", "pk").put("onlinestatus", "online").put("level", 3).put("limit", 1200000).put("topup", false);
            add("users", user);
            return user;
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Appends an entry to one of the backend's lists. */
    public static void add(String list, Object entry) {
        JSONObject data = BackendServer.data();
        synchronized (data) {
            JSONArray array = data.optJSONArray(list);
            array.put(entry);
        }
    }

    /** The Volley network threads alive in this JVM: four more for each request queue made. */
    public static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
