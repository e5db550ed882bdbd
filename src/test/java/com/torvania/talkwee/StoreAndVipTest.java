/*
 * Robolectric tests that drive the store and VIP screens from the signed-in Profile tab, then
 * check both the app's static state in Constants and the records the local BackendServer keeps.
 * Each test first calls signIn, which resets the backend and statics through TestSupport, adds a
 * fresh backend user and keeps the SplashActivity that open later clicks from, so signIn must come
 * before open or choose. A purchase is finished with pay, which asks the billing library to
 * complete its pending purchase under a given order id. The tests then wait on the main looper
 * until the backend's reply has been applied, reading backend data only under the lock the server
 * holds while answering.
 */
package com.torvania.talkwee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.torvania.talkwee.Modal.Constants;
import com.torvania.talkwee.activities.SplashActivity;
import com.torvania.talkwee.activities.StoreActivity;
import com.torvania.talkwee.activities.VipPriviligesActivity;
import com.torvania.talkwee.activities.VipStoreActivity;

import java.lang.reflect.Field;
import java.util.Set;

import backend.BackendServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoreAndVipTest {
    /**
     * Seconds in one day; assertVip compares VIP lengths in seconds because the backend stamps
     * start and end as epoch seconds.
     */
    private static final long DAY = 86400;

    @Test
    public void eachPaidPackIsCreditedWithItsOrderAndConsumed() throws Exception {
        JSONObject me = signIn("h7_1", "user");
        StoreActivity store = open(R.id.lrnstore, StoreActivity.class);
        int[] rows = {R.id.lrnbasic300, R.id.lrnbasic1200, R.id.lrnbasic3000, R.id.lrnbasic5000,
                R.id.lrnbasic15000, R.id.lrnbasicm2, R.id.lrnbasic15m};
        // Coins expected for the row at the same index in rows, so both arrays must stay in the
        // same order.
        long[] packs = {300, 1200, 3000, 5000, 15000, 2000000, 15000000};
        // Start balance that TestSupport.addUser gives every new backend user.
        long coins = 1234;
        for (int i = 0; i < rows.length; i++) {
            store.findViewById(rows[i]).performClick();
            pay("h7_order" + i);
            // The compound assignment updates the running total and also yields a value the lambda
            // can capture; after the first row this is 1234 + 300 = 1534.
            long expected = coins += packs[i];
            // Each credit is awaited before the next row is clicked, so credits arrive one at a
            // time and every intermediate total is exact.
            TestSupport.waitFor(() -> Constants.user.getCoin() == expected);
        }
        // Only the latest toast is read, so this checks the message of the last credit alone.
        assertEquals("You have Received Coins", TestSupport.toast());
        // After crediting, the screen's billing processor must hold no product as paid and not
        // consumed.
        assertTrue(owned(store).isEmpty());
        // Same lock the server takes while handling a request, so these reads cannot race an
        // answer in progress.
        synchronized (BackendServer.data()) {
            // me is the JSONObject the backend changes in place, so its coin field shows the
            // credited total.
            assertEquals(coins, me.getLong("coin"));
            // The quotes around the id stop it from matching a longer id that merely starts with
            // it.
            assertTrue(BackendServer.data().getJSONArray("orders").toString().contains("\"h7_order6\""));
        }
    }

    @Test
    public void unpaidPackCreditsNothingAndAnErrorReplyToastsNoCoinsAdded() throws Exception {
        JSONObject me = signIn("h7_2", "user");
        StoreActivity store = open(R.id.lrnstore, StoreActivity.class);
        // Latest dialog before the click; if it is still the latest afterwards, the click showed
        // no new dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        store.findViewById(R.id.lrnbasic1200).performClick();
        // Gives any request the click might have sent time to come back before the checks below.
        TestSupport.idle(300);
        // no purchase reached the backend: no progress dialog, nothing credited
        assertSame(before, ShadowDialog.getLatestDialog());
        assertEquals(1234, Constants.user.getCoin());
        // paid with an order id the backend has credited already
        TestSupport.add("orders", "h7_dup");
        pay("h7_dup");
        // The error reply must only toast; the balance stays 1234 both in Constants and in the
        // backend.
        TestSupport.waitForToast("No Coins Added");
        assertEquals(1234, Constants.user.getCoin());
        synchronized (BackendServer.data()) {
            assertEquals(1234, me.getLong("coin"));
        }
    }

    @Test
    public void watchAdRowHasNoAdAndBackFinishes() {
        signIn("h7_3", "user");
        StoreActivity store = open(R.id.lrnstore, StoreActivity.class);
        store.findViewById(R.id.lrnwatchad).performClick();
        assertEquals("No Ad Available", TestSupport.toast());
        // The first child of the content frame is the layout root, and its first child is the
        // control that must finish the screen when clicked.
        View content = ((ViewGroup) store.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) content).getChildAt(0).performClick();
        assertTrue(store.isFinishing());
    }

    @Test
    public void plansSwitchAndAPaidBasicPackageWithTypedCodeBecomesVip() throws Exception {
        signIn("h7_4", "user");
        VipPriviligesActivity vip = open(R.id.lrnsubcribe, VipPriviligesActivity.class);
        vip.findViewById(R.id.btnpro).performClick();
        // Pro selected: the three prices, the pro card and both its panels shown, and the two
        // buttons' backgrounds swapped relative to basic.
        assertPlans(vip, "$25 $150 $250", View.VISIBLE, View.VISIBLE, R.drawable.whiteback, R.drawable.purpalstrok);
        vip.findViewById(R.id.btnbasic).performClick();
        // Basic selected: the pro card is GONE but its panels only INVISIBLE, so the panels still
        // take up layout space.
        assertPlans(vip, "$15 $90 $180", View.GONE, View.INVISIBLE, R.drawable.purpalstrok, R.drawable.whiteback);
        // Continue swaps the privileges scroll for the package list.
        vip.findViewById(R.id.btncontinue).performClick();
        assertEquals(View.VISIBLE, vip.findViewById(R.id.lrnpackges).getVisibility());
        assertEquals(View.GONE, vip.findViewById(R.id.scrolprevilg).getVisibility());

        // Six-month card on the basic tier with code AG 7; assertVip below expects the plan
        // basicthreemonth with 90 days, so card ids and plan names do not line up.
        choose(vip, R.id.cardsixmonth, "AG 7");
        TestSupport.idle(300);
        // Choosing a card and confirming the code creates nothing by itself: no VIP record and an
        // unchanged type until pay.
        assertNull(lastVip("h7_4"));
        assertEquals("user", Constants.user.getType());
        pay("h7_vip1");
        TestSupport.waitForToast("You Successfully Purchase Vip ");
        // 90 days gives 90 * 86400 = 7,776,000 seconds between vipstarttime and vipendtime.
        assertVip("h7_4", "basicthreemonth", 90, "AG 7", "h7_vip1");
    }

    @Test
    public void hostGetsHostPlanWithDefaultCodeAlsoWhenRenewing() throws Exception {
        signIn("h7_5", "host");
        VipPriviligesActivity vip = open(R.id.lrnsubcribe, VipPriviligesActivity.class);
        vip.findViewById(R.id.btnpro).performClick();
        vip.findViewById(R.id.btncontinue).performClick();
        // One-year card on the pro tier with an empty code; the expected record is prosixmonthhost
        // for 180 days with the agency code kestrel.
        choose(vip, R.id.cardoneyear, "");
        pay("h7_vip2");
        TestSupport.waitFor(() -> "prosixmonthhost".equals(Constants.user.getType()));
        // 180 days gives 180 * 86400 = 15,552,000 seconds.
        assertVip("h7_5", "prosixmonthhost", 180, "kestrel", "h7_vip2");
        // now a VIP host: the renewal must stay a host plan
        choose(vip, R.id.cardonemonth, "");
        pay("h7_vip3");
        // Waits for the type to leave the previous plan rather than to equal the new one;
        // assertVip then checks the exact value.
        TestSupport.waitFor(() -> !"prosixmonthhost".equals(Constants.user.getType()));
        assertVip("h7_5", "promonthlyhost", 30, "kestrel", "h7_vip3");
    }

    @Test
    public void vipStorePlanButtonsCreateEachVip() throws Exception {
        signIn("h7_6", "user");
        // Built directly, not through open, because no Profile row leads to it here.
        VipStoreActivity store = Robolectric.buildActivity(VipStoreActivity.class).setup().get();
        int[] buttons = {R.id.btnbasicmonthly, R.id.btnbasicthreemonth, R.id.btnbasicsixmonth,
                R.id.btnpromonthly, R.id.btnprothreemonth, R.id.btnprosixmonth};
        String[] plans = {"basicmonthly", "basicthreemonth", "basicsixmonth", "promonthly", "prothreemonth", "prosixmonth"};
        long[] days = {30, 90, 180, 30, 90, 180};
        for (int i = 0; i < buttons.length; i++) {
            store.findViewById(buttons[i]).performClick();
            String plan = plans[i];
            // plan is copied to a local so the lambda captures a value that does not change with
            // i.
            TestSupport.waitFor(() -> plan.equals(Constants.user.getType()));
            // No pay call precedes the wait, so each button alone must create the VIP; null skips
            // the agency and order checks.
            assertVip("h7_6", plan, days[i], null, null);
        }
        assertEquals("You Successfully Purchase Vip ", TestSupport.toast());
    }

    @Test
    public void vipStoreErrorReplyToastsNoDataFound() {
        signIn("h7_7", "user");
        // the Profile tab toasts the same text for a user without VIP: let it come first
        TestSupport.waitForToast("No Data Found ");
        // Clears recorded toasts so the wait below can only be satisfied by the store's own toast.
        ShadowToast.reset();
        // signed in as a uid the backend does not know
        System.setProperty("talkwee.uid", "h7_unknown");
        // BackendServer lists Vip/createvip among the routes that need a known uid, so this uid
        // gets an error reply.
        VipStoreActivity store = Robolectric.buildActivity(VipStoreActivity.class).setup().get();
        store.findViewById(R.id.btnpromonthly).performClick();
        TestSupport.waitForToast("No Data Found ");
        // Nothing from the failed call reaches Constants: the type stays user and vipendtime keeps
        // the 0 that TestSupport.setUp gave it.
        assertEquals("user", Constants.user.getType());
        assertEquals(0, Constants.vipendtime);
    }

    /**
     * Screen of the current test, set by signIn and used by open to click Profile rows.
     */
    private SplashActivity splash;

    /** Signs uid in with a fresh backend user and opens the Profile tab, which loads Constants.user. */
    private JSONObject signIn(String uid, String type) {
        TestSupport.setUp(uid);
        JSONObject user = TestSupport.addUser(uid, "Hana", type);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.tabprofile).performClick();
        // Later checks read Constants.user, so sign-in is complete only once the Profile tab has
        // loaded it.
        TestSupport.waitFor(() -> Constants.user != null);
        return user;
    }

    /**
     * Clicks a Profile row, checks that the started intent targets screen, and builds that
     * activity from the same intent so its extras arrive.
     */
    private <T extends Activity> T open(int row, Class<T> screen) {
        splash.findViewById(row).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so each call yields
        // the next started one.
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void pay(String orderId) {
        // Fails the test when the billing library has no pending purchase to complete.
        assertTrue(BillingProcessor.completePendingPurchase(orderId));
    }

    /**
     * Clicks a plan card, fills the Reference Code dialog and confirms it; idle(0) skips the timed
     * loop and runs a single main-looper idle.
     */
    private static void choose(Activity vip, int card, String code) {
        vip.findViewById(card).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Reference Code", shadowOf(dialog).getTitle().toString());
        ((EditText) shadowOf(dialog).getView()).setText(code);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle(0);
    }

    private static void assertPlans(Activity vip, String prices, int pro, int proPanels, int basicBack, int proBack) {
        // The three prices joined by single spaces, for example $15 $90 $180 for basic.
        assertEquals(prices, text(vip, R.id.txtonemonth) + " " + text(vip, R.id.txtsixmonth) + " " + text(vip, R.id.txtoneyear));
        assertEquals(pro, vip.findViewById(R.id.cardpro).getVisibility());
        assertEquals(proPanels, vip.findViewById(R.id.lrnmembershipcard).getVisibility());
        assertEquals(proPanels, vip.findViewById(R.id.lrnvideoframe).getVisibility());
        // getCreatedFromResId gives the drawable resource the background was loaded from.
        assertEquals(basicBack, shadowOf(vip.findViewById(R.id.btnbasic).getBackground()).getCreatedFromResId());
        assertEquals(proBack, shadowOf(vip.findViewById(R.id.btnpro).getBackground()).getCreatedFromResId());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Checks Constants and the backend's latest VIP record of uid (agency code and order id if given). */
    private static void assertVip(String uid, String plan, long days, String agency, String order) throws Exception {
        assertEquals(plan, Constants.user.getType());
        // The length comes from the stored times, so it only matches when both are whole epoch
        // seconds.
        assertEquals(days * DAY, Constants.vipendtime - Constants.vipstarttime);
        // The start time must lie within a minute of the test's own clock, counted in seconds.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - Constants.vipstarttime) < 60);
        JSONObject vip = lastVip(uid);
        assertEquals(plan, vip.getString("name"));
        // The app's end time must equal the backend's exactly rather than be recomputed locally.
        assertEquals(Constants.vipendtime, vip.getLong("end"));
        if (agency != null) {
            assertEquals(agency, vip.getString("agencyid"));
            assertEquals(order, vip.getString("orderid"));
        }
    }

    /**
     * Scans the whole list and keeps the last match, so it returns the most recently appended VIP
     * of uid, or null when there is none.
     */
    private static JSONObject lastVip(String uid) {
        JSONObject last = null;
        synchronized (BackendServer.data()) {
            JSONArray vips = BackendServer.data().optJSONArray("vips");
            for (int i = 0; i < vips.length(); i++) {
                if (uid.equals(vips.optJSONObject(i).optString("uid"))) {
                    last = vips.optJSONObject(i);
                }
            }
        }
        return last;
    }

    /** The products that the screen's billing processor holds paid and not consumed. */
    private static Set<?> owned(StoreActivity store) throws Exception {
        // Reads private fields by reflection: first the screen's billingProcessor, then that
        // processor's owned set.
        Object processor = field(StoreActivity.class, store, "billingProcessor");
        return (Set<?>) field(BillingProcessor.class, processor, "owned");
    }

    /**
     * getDeclaredField searches only type itself, not its superclasses, so type must be the
     * declaring class.
     */
    private static Object field(Class<?> type, Object of, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(of);
    }
}
