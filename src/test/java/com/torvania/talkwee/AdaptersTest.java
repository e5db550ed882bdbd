/*
 * Robolectric tests that bind four list adapters (boosted users, call requests, user cards and
 * cash-outs) inside a RecyclerView in a plain Activity, then read the texts, pictures and clicks
 * of the second row. Each test builds a two-item list, passes it to show, and reads row 1 through
 * row, v and text. Clicks reach the shared listener, which records them in calls as
 * "viewId@position" or "long@position", and each test compares that list with the expected one.
 * Pictures load through Picasso, so waitForPicture polls until the row's ImageView holds the test
 * picture's bitmap.
 */
package com.torvania.talkwee;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvania.talkwee.Adapter.BoostedAdapter;
import com.torvania.talkwee.Adapter.Callwaitingadapter;
import com.torvania.talkwee.Adapter.CardviewAdapter;
import com.torvania.talkwee.Adapter.CashoutAdapter;
import com.torvania.talkwee.Interface.ItemClickListener1;
import com.torvania.talkwee.Modal.Boosted;
import com.torvania.talkwee.Modal.CallRequest;
import com.torvania.talkwee.Modal.Cashout;
import com.torvania.talkwee.Modal.User;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each adapter in a RecyclerView of two rows; the tests read and click row 1. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    // pinkback1, solid pink; the adapters' fallback pictures are green or gray.
    private static final String PIC = "android.resource://com.torvania.talkwee/" + R.drawable.pinkback1;
    /**
     * JUnit makes a new test-class instance for each test method, so every test starts with an
     * empty list and sees only its own clicks in order.
     */
    private final ArrayList<String> calls = new ArrayList<>();
    private final ItemClickListener1 listener = new ItemClickListener1() {
        @Override
        public void onPositionClicked(View v, int position) {
            // A click on a whole row comes from its itemView, which has no id, so it is recorded
            // as View.NO_ID followed by the position.
            calls.add(v.getId() + "@" + position);
        }

        @Override
        public void onLongClicked(int position) {
            calls.add("long@" + position);
        }
    };
    private Activity a;
    private RecyclerView list;

    @Before
    public void setUp() {
        // Runs TestSupport's shared per-test setup with this test's uid before the activity is
        // built.
        TestSupport.setUp("h10_1");
        a = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void boostedRowAndMessageAndAddClicks() {
        // Row 0 holds empty fields and an unusable picture, so the checks on row 1 show that the
        // adapter binds each row by its position rather than always from the first item.
        show(new BoostedAdapter(a, list(new Boosted("", "x", "", ""), new Boosted("Sara", PIC, "24", "Pakistan")), listener));
        assertEquals("Sara", text(R.id.txtname));
        // The age field is shown with " Years" appended.
        assertEquals("24 Years", text(R.id.txtage));
        assertEquals("Pakistan", text(R.id.txtaddress));
        waitForPicture(R.id.img);
        v(R.id.btnmsg).performClick();
        v(R.id.btnadd).performClick();
        // Each button reports its own view id together with the row position, in the order the
        // buttons were tapped.
        assertEquals(list(R.id.btnmsg + "@1", R.id.btnadd + "@1"), calls);
    }

    @Test
    public void callWaitingRowAcceptRejectOnlyWhileLive() {
        // user(uid, image, thumb): row 0's thumb "x" cannot load, while row 1's thumb is the test
        // picture.
        ArrayList<CallRequest> requests = list(new CallRequest(user("h10_2", "x", "x")), new CallRequest(user("h10_3", "x", PIC)));
        // With false as the third argument, the accept and reject controls of a bound row stay
        // GONE.
        show(new Callwaitingadapter(a, requests, false, listener));
        assertEquals(View.GONE, v(R.id.txtaccept).getVisibility());
        assertEquals(View.GONE, v(R.id.txtreject).getVisibility());

        // show creates a new RecyclerView, so the rows come from this second adapter alone.
        show(new Callwaitingadapter(a, requests, true, listener));
        assertEquals("Ah10_3", text(R.id.name));
        // The status line joins the two name fields and "ID: " with the user's TW id, with the
        // exact spacing shown.
        assertEquals(" Ah10_3 K  ID: TWh10_3", text(R.id.onlinestatus));
        waitForPicture(R.id.imageview);
        assertEquals(View.VISIBLE, v(R.id.txtaccept).getVisibility());
        v(R.id.txtaccept).performClick();
        v(R.id.txtreject).performClick();
        assertEquals(list(R.id.txtaccept + "@1", R.id.txtreject + "@1"), calls);
    }

    @Test
    public void cardRowOfAppendedUserClickAndLongClick() {
        // itemsadd appends to the starting list, so the appended user lands at position 1. Its
        // image argument, not its thumb, is the test picture.
        CardviewAdapter adapter = new CardviewAdapter(a, list(user("h10_4", "x", "x")), listener);
        adapter.itemsadd(list(user("h10_5", PIC, "x")));
        show(adapter);
        assertEquals("Ah10_5", text(R.id.txtname));
        assertEquals("31", text(R.id.txtage));
        // The txtimgscount view shows the user's TW id field.
        assertEquals("TWh10_5", text(R.id.txtimgscount));
        waitForPicture(R.id.imgmainuser);
        row().performClick();
        row().performLongClick();
        assertEquals(list(View.NO_ID + "@1", "long@1"), calls);
    }

    @Test
    public void cashoutRowDateFromSecondsAndStatusClick() {
        // Cashout takes an id, a status, an amount and a time in seconds. The blank first item
        // fills position 0.
        show(new CashoutAdapter(a, list(new Cashout("", "", "", 0),
                new Cashout("h10_7", "Pending", "500", 1710504000L)), listener)); // 2024-03-15 12:00 UTC
        // The invoice text is "Invoice tw" followed by the id.
        assertEquals("Invoice twh10_7", text(R.id.invoiceidone));
        assertEquals("Pending", text(R.id.txtstatus));
        // The amount is followed by a single space.
        assertEquals("500 ", text(R.id.headingdiamondsidone));
        // The expected text is correct only if the time is read as epoch seconds, not
        // milliseconds, and formatted as full month name, day and four-digit year.
        assertEquals("March 15, 2024", text(R.id.dateidone));
        v(R.id.txtstatus).performClick();
        assertEquals(list(R.id.txtstatus + "@1"), calls);
    }

    /** The caller's part: an activity shows a RecyclerView with the adapter. */
    private void show(RecyclerView.Adapter<?> adapter) {
        // A fresh list each time, so an earlier adapter's view holders cannot answer row().
        list = new RecyclerView(a);
        list.setLayoutManager(new LinearLayoutManager(a));
        list.setAdapter(adapter);
        // Setting the list as the content view attaches it to the window, which is needed before
        // any rows are laid out.
        a.setContentView(list);
        // findViewHolderForAdapterPosition returns null until row 1 has been bound and laid out,
        // so the wait ends only once the row exists.
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
    }

    private View row() {
        // Valid only after show has returned. Before that the holder is null.
        return list.findViewHolderForAdapterPosition(1).itemView;
    }

    private View v(int id) {
        return row().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    /** Picasso delivers a picture after a delay on the fake clock: move it on while waiting. */
    private void waitForPicture(int id) {
        TestSupport.waitFor(50, () -> {
            Object d = ((ImageView) v(id)).getDrawable();
            // Pixel (1, 1) must have the test picture's colour. A placeholder that is not a
            // BitmapDrawable, or a fallback picture in another colour, fails the check.
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getPixel(1, 1) == 0xffe81d62;
        });
    }

    @SafeVarargs
    private static <T> ArrayList<T> list(T... items) {
        // Arrays.asList gives a fixed-size list. Copying it into an ArrayList matches the
        // adapters' parameter type and leaves the list growable.
        return new ArrayList<>(Arrays.asList(items));
    }

    private static User user(String uid, String image, String thumb) {
        // Only the uid-based values, the pictures and the age "31" differ from empty, zero or
        // false. The uid is used for the name "A"+uid, the TW id and the last string.
        return new User(uid, "A" + uid, "K", image, thumb, "", "", "31", 0, "TW" + uid, "", "", "", uid, false);
    }
}
