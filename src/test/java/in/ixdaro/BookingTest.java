/*
 * Drives the table, room and banquet screens end to end in Robolectric against the Backend each
 * test starts and stops. Each booking test picks the same time slot on a home screen, opens the
 * first result and confirms it. It then searches again to check the booked item has gone from the
 * offers. The history tests book first, cancel through the history list and reopen it to read the
 * new status. The guest test checks that confirming without a stored mobile leads to Login and
 * back, and that no booking request went out.
 */
package in.ixdaro;

import static in.ixdaro.Screens.asksToCancel;
import static in.ixdaro.Screens.cancel;
import static in.ixdaro.Screens.list;
import static in.ixdaro.Screens.logIn;
import static in.ixdaro.Screens.next;
import static in.ixdaro.Screens.open;
import static in.ixdaro.Screens.pictureShown;
import static in.ixdaro.Screens.prefs;
import static in.ixdaro.Screens.row;
import static in.ixdaro.Screens.submitLogin;
import static in.ixdaro.Screens.text;
import static in.ixdaro.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import in.ixdaro.backend.Backend;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Table, room and banquet booking and the table/room booking histories, on the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {
    static final int SLOT = 1; // spinner position; sent as time index 2
    Backend backend;

    @Before
    public void login() {
        backend = Backend.start();
        // Each test starts logged in through Screens.logIn. Tests that need another user or a
        // guest overwrite the stored mobile and password afterwards.
        logIn();
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void tableIsBookedAndNoLongerOffered() throws Exception {
        // Registers a user whose password is a&b #1, which form-encodes to a%26b+%231, and the
        // rest of the test runs as that user.
        logInWithPasswordToEncode();
        ListView tables = search(open(TableBookingHome.class), R.id.spTableBookTime, TableBookingListTable.class);
        // The first table's number is read before booking so the details screen and the later
        // search can be checked against it.
        String no = text(row(tables, 0), R.id.tblno);
        Activity details = pick(tables, TableBookingDetails.class);
        assertEquals(no, text(details, R.id.tableno));
        Activity done = confirm(details, TableBookingDone.class);
        done.findViewById(R.id.btnShopNow).performClick();
        // Shop Now leads back to TableBookingHome, and searching the same slot again must no
        // longer list that number.
        assertFalse(numbers(search(open(next(done), TableBookingHome.class), R.id.spTableBookTime, TableBookingListTable.class), R.id.tblno).contains(no));
    }

    @Test
    public void tableHistoryListsAndCancels() throws Exception {
        // Books the first table as the default user so the history holds a new entry.
        confirm(pick(search(open(TableBookingHome.class), R.id.spTableBookTime,
                TableBookingListTable.class), TableBookingDetails.class), TableBookingDone.class);
        TableBookingHome home = open(TableBookingHome.class);
        // The options-menu item is what sends the user to the history screen; next(home) reads the
        // intent it started.
        shadowOf(home).clickMenuItem(R.id.tablehistory);
        ListView history = list(open(next(home), TableBookingHistory.class), R.id.lvTableHistory);
        assertEquals("New", text(row(history, 0), R.id.tvTableStatus));
        cancel(row(history, 0).findViewById(R.id.tvTableStatus), "Plans changed");
        waitFor(() -> "Order canceled".equals(ShadowToast.getTextOfLatestToast()));
        history = list(open(TableBookingHistory.class), R.id.lvTableHistory);
        assertEquals("Cancelled by User", text(row(history, 0), R.id.tvTableStatus));
        assertFalse(asksToCancel(row(history, 0).findViewById(R.id.tvTableStatus))); // only a "New" one can be
    }

    @Test
    public void roomIsBookedAndNoLongerOffered() throws Exception {
        logInWithPasswordToEncode();
        ListView rooms = search(open(HotelRoomHome.class), R.id.spRoomBookTime, RoomList.class);
        View first = row(rooms, 0);
        String no = text(first, R.id.rnumber);
        assertEquals("101 1200 2000", no + " " + text(first, R.id.rhalfprice) + " " + text(first, R.id.rfullprice));
        Activity details = pick(rooms, RoomDetails.class);
        assertEquals(no, text(details, R.id.tableno));
        // The description button shows an alert whose message must match the description text in
        // the list row.
        details.findViewById(R.id.bdisc).performClick();
        assertEquals(text(first, R.id.rdecription), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        Activity done = confirm(details, RoomBookingDone.class);
        done.findViewById(R.id.btnShopNow).performClick();
        assertFalse(numbers(search(open(next(done), HotelRoomHome.class), R.id.spRoomBookTime, RoomList.class), R.id.rnumber).contains(no));
    }

    @Test
    public void roomHistoryListsAndCancels() throws Exception {
        Activity done = confirm(pick(search(open(HotelRoomHome.class), R.id.spRoomBookTime,
                RoomList.class), RoomDetails.class), RoomBookingDone.class);
        done.findViewById(R.id.btnShopNow).performClick();
        Activity home = open(next(done), HotelRoomHome.class);
        shadowOf(home).clickMenuItem(R.id.roomhistory);
        ListView history = list(open(next(home), RoomBookingHistory.class), R.id.lvRoomHistory);
        assertEquals("101 New", text(row(history, 0), R.id.tvRNo) + " " + text(row(history, 0), R.id.tvRStatus));
        cancel(row(history, 0).findViewById(R.id.tvRStatus), "Trip postponed");
        waitFor(() -> "Room canceled".equals(ShadowToast.getTextOfLatestToast()));
        history = list(open(RoomBookingHistory.class), R.id.lvRoomHistory);
        assertEquals("Cancelled by User", text(row(history, 0), R.id.tvRStatus));
        assertFalse(asksToCancel(row(history, 0).findViewById(R.id.tvRStatus)));
    }

    @Test
    public void banquetIsBookedAndNoLongerOffered() throws Exception {
        logInWithPasswordToEncode();
        ListView halls = search(open(BanquetHome.class), R.id.spBanqBookTime, BanquetList.class);
        String no = text(row(halls, 0), R.id.bnumber);
        Activity details = pick(halls, BanquetDetails.class);
        assertEquals(no, text(details, R.id.tableno));
        Activity done = confirm(details, BanquetBookingDone.class);
        done.onBackPressed(); // back to the hall list still on screen: the other hall opens with the same date and time and is booked
        // Taps the second hall in the list that was already loaded, without a new search.
        halls.performItemClick(row(halls, 1), 1, 1);
        Activity other = open(next((Activity) halls.getContext()), BanquetDetails.class);
        // Both details screens must show the same date and time, proving the second booking reuses
        // the first search's slot.
        assertEquals(text(details, R.id.bdate) + " " + text(details, R.id.btime), text(other, R.id.bdate) + " " + text(other, R.id.btime));
        done = confirm(other, BanquetBookingDone.class);
        done.findViewById(R.id.btnShopNow).performClick();
        List<String> offered = numbers(search(open(next(done), BanquetHome.class), R.id.spBanqBookTime, BanquetList.class), R.id.bnumber);
        // Neither booked hall may be offered again for that slot.
        assertFalse(offered.contains(no) || offered.contains(text(row(halls, 1), R.id.bnumber)));
    }

    @Test
    public void guestConfirmingATableRoomOrHallLogsInAndComesBack() throws Exception {
        // Stores an id, a date and a time index for each of the three details screens, which the
        // loop then opens directly.
        prefs().edit().putString("roomid", "1").putString("roomdate", "7-3-2030").putString("roomtimeindex", "2")
                .putString("banqid", "1").putString("banqdate", "7-3-2030").putString("banqtimeindex", "2")
                .putString("tid", "1").putString("bdate", "7-3-2030").putString("btimeindex", "2").commit();
        for (Class<? extends Activity> details : List.of(TableBookingDetails.class, RoomDetails.class, BanquetDetails.class)) {
            prefs().edit().remove("mobile").putString("password", "").commit(); // a guest with no mobile stored (Splash stores "")
            Activity guest = open(details);
            guest.findViewById(R.id.submit).performClick();
            // Confirming as a guest must open Login rather than book.
            Login login = open(next(guest), Login.class);
            submitLogin(login, "9876543210", "secret1");
            // After logging in, Login must return to the same details screen it came from.
            next(login, details);
        }
        // A path such as /res/utable.php?p1=... would match the pattern. None may appear in the
        // whole test, so neither the guest confirms nor the returns from Login sent a booking.
        assertTrue(backend.requests().stream().noneMatch(r -> r.matches("/res/u(table|room|banquet)\\.php.*")));
    }

    /** Registers a user whose password holds characters that mean something in a query, and logs in as that user. */
    private static void logInWithPasswordToEncode() throws Exception {
        String mobile = "9000000001", password = "a&b #1";
        // Registers the user by calling the register endpoint directly with the password
        // form-encoded. The stream is opened and closed only to send the request.
        new URL("http://booking-api.example/res/register.php?p1=Odd&p2=odd%40example.com&p3=" + mobile
                + "&p4=" + URLEncoder.encode(password, "UTF-8")).openStream().close();
        prefs().edit().putString("mobile", mobile).putString("password", password).commit();
    }

    /** Picks the slot on a home screen, submits, and returns the loaded list of the screen it opens. */
    private ListView search(Activity home, int spinner, Class<? extends Activity> list) throws Exception {
        ((Spinner) home.findViewById(spinner)).setSelection(SLOT);
        home.findViewById(R.id.submit).performClick();
        // All three list screens use the lvtableList id, so one helper serves tables, rooms and
        // halls.
        return list(open(next(home), list), R.id.lvtableList);
    }

    /** Taps the first row; waits until the details screen's slider shows a picture. */
    private Activity pick(ListView list, Class<? extends Activity> details) throws Exception {
        list.performItemClick(row(list, 0), 0, 0);
        // The list's context is the screen that holds it, and that screen's next intent leads to
        // the details screen.
        Activity d = open(next((Activity) list.getContext()), details);
        waitFor(() -> pictureShown(d));
        return d;
    }

    private Activity confirm(Activity details, Class<? extends Activity> done) throws Exception {
        // Confirming on a details screen with a stored mobile must lead straight to the done
        // screen.
        details.findViewById(R.id.submit).performClick();
        return open(next(details), done);
    }

    private static List<String> numbers(ListView l, int id) {
        List<String> out = new ArrayList<>();
        // Reads the given view id from every adapter row, in list order, for the membership checks
        // above.
        for (int i = 0; i < l.getAdapter().getCount(); i++) out.add(text(row(l, i), id));
        return out;
    }
}
