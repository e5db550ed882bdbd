/*
 * Robolectric tests for two host screens: the live-stream history, with its totals and day-range
 * filter, and the gift totals for today, this month or picked days. The Profile tab opens both.
 * Each test stores stream or gift records in the shared backend through TestSupport.add, with
 * times in epoch seconds built from local midnights. It then opens the screen and waits for the
 * totals text, which the screens show after a delay on the fake clock. Day picks go straight to
 * the CalendarPicker's listener, and a pull is simulated by calling the SwipeRefreshLayout
 * listener through reflection. Volley thread counts taken before and after reloads must stay
 * equal.
 */
package com.torvania.talkwee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.andrewjapar.rangedatepicker.CalendarPicker;
import com.torvania.talkwee.activities.GiftinganaliticsActivity;
import com.torvania.talkwee.activities.SplashActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import backend.BackendServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void profileRowsOpenAnalyticsWhichListsStreamsAndTotalsPastADay() throws Exception {
        TestSupport.setUp("h6_1");
        TestSupport.addUser("h6_1", "Hina", "host");
        // Two streams three days back: 3725 s shows as 01:02:05 and 90000 s as 25:00:00. Their
        // total of 93725 s shows as 26:02:05, so hours are not wrapped at 24.
        long t = day(-3);
        stream("h6_1", "Talk", t, 3725);
        stream("h6_1", "Marathon", t + 7200, 90000);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.tabprofile).performClick();
        // The profile fills in asynchronously. Waiting for the name ensures the analytics rows
        // have been set up for this host.
        TestSupport.waitFor(() -> "Hina".equals(text(splash, R.id.txtusername)));
        View row = splash.findViewById(R.id.lrnanalitical);
        assertEquals(View.VISIBLE, row.getVisibility());
        splash.findViewById(R.id.lrngiftanalitical).performClick();
        // started must take the gift screen's intent off the queue, otherwise
        // getNextStartedActivity below would return that intent instead of the analytics one.
        assertEquals(GiftinganaliticsActivity.class.getName(), TestSupport.started(splash));
        row.performClick();
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(AnalyticsActivity.class.getName(), intent.getComponent().getClassName());

        AnalyticsActivity a = Robolectric.buildActivity(AnalyticsActivity.class, intent).setup().get();
        waitText(a, R.id.txtcount, "Total Lives 2    Total time 26:02:05");
        // With no range picked, the filter label reads "All Record".
        assertEquals("All Record", text(a, R.id.txtdate));
        // Rows follow the order in which the streams were stored, so child 1 is the second stream.
        View second = ((RecyclerView) a.findViewById(R.id.recyler)).getChildAt(1);
        assertEquals("Marathon", text(second, R.id.txttitle));
        // The start time is given in seconds, multiplied by 1000 and formatted in the default time
        // zone with a 12-hour clock.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy hh:mm a").format(new Date((t + 7200) * 1000)), text(second, R.id.txtdate));
        assertEquals("25:00:00", text(second, R.id.txttime));
    }

    @Test
    public void pickedDaysFilterToStreamsStartedOnThoseWholeDays() throws Exception {
        // Streams of 100, 200, 300 and 400 s start at the last second of day -11, the start of day
        // -10, the last second of day -8 and the start of day -7. Their total of 1000 s shows as
        // 00:16:40.
        AnalyticsActivity a = analytics("h6_2", day(-10) - 1, day(-10), day(-7) - 1, day(-7)).get();
        waitText(a, R.id.txtcount, "Total Lives 4    Total time 00:16:40");
        a.findViewById(R.id.txtdate).performClick();
        View cal = a.findViewById(R.id.lrncal);
        assertEquals(View.VISIBLE, cal.getVisibility());
        pick(a, -8);
        // Days are picked later one first, yet the label shows the earlier date first. The second
        // pick closes the calendar. The range -10..-8 takes in only the streams at the start of
        // day -10 and the last second of day -8, so 500 s shows as 00:08:20.
        pick(a, -10);
        assertEquals(date(-10) + " to " + date(-8), text(a, R.id.txtdate));
        assertEquals(View.GONE, cal.getVisibility());
        // only the two streams of 200 s and 300 s
        waitText(a, R.id.txtcount, "Total Lives 2    Total time 00:08:20");
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.recyler)).getAdapter().getItemCount());
    }

    @Test
    public void pullToRefreshAndResumeReloadAllRecords() throws Exception {
        // Streams of 100 s on day -5 and 200 s on day -2, 300 s in all.
        ActivityController<AnalyticsActivity> c = analytics("h6_3", day(-5), day(-2));
        AnalyticsActivity a = c.get();
        waitText(a, R.id.txtcount, "Total Lives 2    Total time 00:05:00");
        a.findViewById(R.id.txtdate).performClick();
        pick(a, -5);
        // Picking the same day twice gives a one-day range holding only the 100 s stream.
        pick(a, -5);
        waitText(a, R.id.txtcount, "Total Lives 1    Total time 00:01:40");
        // A 60 s stream is added after loading. The pull must fetch again and drop the filter,
        // giving 360 s, shown as 00:06:00, with the label back to "All Record".
        stream("h6_3", "new", day(-1), 60);
        pull(a);
        waitText(a, R.id.txtcount, "Total Lives 3    Total time 00:06:00");
        assertEquals("All Record", text(a, R.id.txtdate));
        RecyclerView list = a.findViewById(R.id.recyler);
        assertEquals(3, list.getAdapter().getItemCount());

        a.findViewById(R.id.txtdate).performClick();
        pick(a, -2);
        pick(a, -1);
        // Days -2 to -1 hold the 200 s and 60 s streams: 260 s, shown as 00:04:20.
        waitText(a, R.id.txtcount, "Total Lives 2    Total time 00:04:20");
        long threads = TestSupport.volleyThreads();
        // Resuming reloads every record and clears the picked range. The thread count compared
        // below must not grow across this reload.
        c.pause().resume();
        waitText(a, R.id.txtcount, "Total Lives 3    Total time 00:06:00");
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(threads, TestSupport.volleyThreads());
    }

    @Test
    public void errorReplyToastsNoDataFoundAndClearsTheShownRows() throws Exception {
        TestSupport.setUp("h6_nobody");
        JSONObject me = TestSupport.addUser("h6_nobody", "Hina", "host");
        stream("h6_nobody", "Talk", day(-1), 60);
        AnalyticsActivity a = Robolectric.buildActivity(AnalyticsActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recyler);
        // Waits for the single stored stream to appear as one row.
        TestSupport.waitFor(16, () -> list.getChildCount() == 1);
        // The uid is changed while holding the lock on the backend's shared data, so the next
        // request for h6_nobody gets the error reply this test expects.
        synchronized (BackendServer.data()) {
            me.put("uid", "h6_gone");
        }
        pull(a);
        TestSupport.waitForToast("No Data Found ");
        // After the error reply, the rows shown before it are cleared.
        TestSupport.waitFor(16, () -> list.getChildCount() == 0);
    }

    @Test
    public void backControlFinishes() throws Exception {
        AnalyticsActivity a = analytics("h6_4").get();
        ((ViewGroup) a.findViewById(R.id.txtdate).getParent()).getChildAt(0).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void todaySumsTodaysGiftsAtTheirTableValues() throws Exception {
        TestSupport.setUp("h6_5");
        TestSupport.addUser("h6_5", "Gul", "host");
        // Each named gift is sent once today. The expected 2970 fixes the screen's per-gift values
        // for these names. The extra hearts gift, one second before midnight, falls on yesterday
        // and is left out.
        String[] names = {"hearts", "flower", "burgur", "butterfly", "birdheart", "cap", "dog", "gift", "hbd", "lips",
                "loveicon", "money", "treasure", "tuktuk", "rose", "sparrow", "crystal2", "emoji5", "other"};
        for (String name : names) {
            gift("h6_5", name, day(0));
        }
        gift("h6_5", "hearts", day(0) - 1);
        GiftinganaliticsActivity g = Robolectric.buildActivity(GiftinganaliticsActivity.class).setup().get();
        loaded(g);
        assertEquals("Total Gifts   : 2970", text(g, R.id.txttotal));
    }

    @Test
    public void monthAndPickedDaysAskForTheirRangesAndMarkTheChosenButton() throws Exception {
        TestSupport.setUp("h6_6");
        TestSupport.addUser("h6_6", "Gul", "host");
        Calendar m = Calendar.getInstance();
        // Midnight on the first of this month. Calendar.set does not clear milliseconds, but
        // dividing by 1000 drops them.
        m.set(m.get(Calendar.YEAR), m.get(Calendar.MONTH), 1, 0, 0, 0);
        long month = m.getTimeInMillis() / 1000;
        gift("h6_6", "rose", month);
        gift("h6_6", "hearts", month - 1);
        gift("h6_6", "flower", day(-60));
        gift("h6_6", "cap", day(-58) + 43200);
        gift("h6_6", "dog", day(-60) - 1);
        // Month total: only rose counts, since hearts comes one second before the month starts and
        // the other gifts are 57 or more days back. Days -60..-58 take in flower and cap, but not
        // dog (the last second of day -61) or lips (day -57).
        gift("h6_6", "lips", day(-57));
        GiftinganaliticsActivity g = Robolectric.buildActivity(GiftinganaliticsActivity.class).setup().get();
        loaded(g);
        long threads = TestSupport.volleyThreads();
        g.findViewById(R.id.txtmonth).performClick();
        loaded(g);
        assertEquals("Total Gifts   : 210", text(g, R.id.txttotal));
        chosen(g, R.id.txtmonth);

        g.findViewById(R.id.txtdate).performClick();
        chosen(g, R.id.txtdate);
        pick(g, -58);
        pick(g, -60);
        assertEquals(date(-60) + " to " + date(-58), text(g, R.id.txtdate));
        assertEquals(View.GONE, g.findViewById(R.id.lrncal).getVisibility());
        loaded(g);
        assertEquals("Total Gifts   : 350", text(g, R.id.txttotal));
        // Switching between month and picked days must not leave extra Volley threads behind.
        assertEquals(threads, TestSupport.volleyThreads());

        g.findViewById(R.id.txttoday).performClick();
        chosen(g, R.id.txttoday);
        // Choosing Today resets the date label to "Select Date".
        assertEquals("Select Date", text(g, R.id.txtdate));
    }

    private static ActivityController<AnalyticsActivity> analytics(String uid, long... starts) throws Exception {
        TestSupport.setUp(uid);
        TestSupport.addUser(uid, "Hina", "host");
        for (int i = 0; i < starts.length; i++) {
            // Stream i lasts 100*(i+1) seconds: 100, 200, 300 and so on.
            stream(uid, "s" + i, starts[i], 100 * (i + 1));
        }
        return Robolectric.buildActivity(AnalyticsActivity.class).setup();
    }

    private static void stream(String uid, String title, long start, long length) throws Exception {
        // Each stream record has start and end times in epoch seconds and the status "ended".
        TestSupport.add("streams", new JSONObject().put("id", "9").put("uid", uid).put("title", title).put("starttime", start)
                .put("endtime", start + length).put("status", "ended").put("earning", 0).put("streamid", "s")
                .put("thumb", "").put("loc", "pk"));
    }

    private static void gift(String uid, String name, long time) throws Exception {
        TestSupport.add("gifts", new JSONObject().put("uid", uid).put("gift", name).put("time", time));
    }

    /** Start of the day offset days from today, in epoch seconds. */
    private static long day(int offset) {
        return midnight(offset).getTimeInMillis() / 1000;
    }

    private static Calendar midnight(int offset) {
        Calendar c = Calendar.getInstance();
        // Calendar is lenient by default, so a negative day offset rolls back into earlier months
        // and years.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE) + offset, 0, 0, 0);
        return c;
    }

    private static String date(int offset) {
        return new SimpleDateFormat("dd/MM/yyyy").format(midnight(offset).getTime());
    }

    /** A user's tap on a day of the screen's CalendarPicker. */
    private static void pick(Activity a, int offset) {
        CalendarPicker p = a.findViewById(R.id.calendar_view);
        Calendar c = midnight(offset);
        // The listener is called directly with the zero-based month that Calendar gives, as a tap
        // on that day would do.
        p.onSelectedDayChange(p, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
    }

    /** What SwipeRefreshLayout calls when a pull ends (its spinner animation does not run here). */
    private static void pull(Activity a) {
        SwipeRefreshLayout swip = a.findViewById(R.id.swip);
        // mListener is SwipeRefreshLayout's private listener field, reached through reflection.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swip, "mListener").onRefresh();
    }

    /** Waits, letting the clock run for the screens' delayed totals, until the view shows s. */
    private static void waitText(Activity a, int id, String s) {
        TestSupport.waitFor(100, () -> s.equals(text(a, id)));
    }

    private static void loaded(Activity a) {
        // A loading pass counts as done once the progress bar is GONE.
        TestSupport.waitFor(() -> a.findViewById(R.id.progressbar).getVisibility() == View.GONE);
    }

    private static void chosen(Activity a, int id) {
        for (int b : new int[] {R.id.txttoday, R.id.txtmonth, R.id.txtdate}) {
            TextView v = a.findViewById(b);
            // The chosen button has the pinkback1 background and white text. Each of the other
            // buttons has the editbackgray background and black text.
            assertEquals(b == id ? R.drawable.pinkback1 : R.drawable.editbackgray, shadowOf(v.getBackground()).getCreatedFromResId());
            assertEquals(b == id ? Color.WHITE : Color.BLACK, v.getCurrentTextColor());
        }
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
