package in.ixdaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import in.ixdaro.backend.Backend;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 6: table, room and banquet booking and the table/room booking histories, on the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {
    static final int SLOT = 1; // spinner position; sent as time index 2
    Backend backend;

    @Before
    public void login() {
        backend = Backend.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("Preference", 0).edit()
                .putString("mobile", "9876543210").putString("password", "secret1").putString("branchid", "1").commit();
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void tableIsBookedAndNoLongerOffered() throws Exception {
        ListView tables = search(Robolectric.buildActivity(TableBookingHome.class).setup().get(), R.id.spTableBookTime, TableBookingListTable.class);
        String no = text(row(tables, 0), R.id.tblno);
        Activity details = pick(tables, TableBookingDetails.class);
        assertEquals(no, text(details, R.id.tableno));
        Activity done = confirm(details, TableBookingDone.class);
        done.findViewById(R.id.btnShopNow).performClick();
        assertFalse(numbers(search(next(done, TableBookingHome.class), R.id.spTableBookTime, TableBookingListTable.class), R.id.tblno).contains(no));
    }

    @Test
    public void tableHistoryListsAndCancels() throws Exception {
        confirm(pick(search(Robolectric.buildActivity(TableBookingHome.class).setup().get(), R.id.spTableBookTime,
                TableBookingListTable.class), TableBookingDetails.class), TableBookingDone.class);
        TableBookingHome home = Robolectric.buildActivity(TableBookingHome.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.tablehistory);
        ListView history = loaded(next(home, TableBookingHistory.class), R.id.lvTableHistory);
        assertEquals("New", text(row(history, 0), R.id.tvTableStatus));
        cancel(row(history, 0).findViewById(R.id.tvTableStatus), "Plans changed");
        waitFor(() -> "Order canceled".equals(ShadowToast.getTextOfLatestToast()));
        history = loaded(Robolectric.buildActivity(TableBookingHistory.class).setup().get(), R.id.lvTableHistory);
        assertEquals("Cancelled by User", text(row(history, 0), R.id.tvTableStatus));
    }

    @Test
    public void roomIsBookedAndNoLongerOffered() throws Exception {
        ListView rooms = search(Robolectric.buildActivity(HotelRoomHome.class).setup().get(), R.id.spRoomBookTime, RoomList.class);
        View first = row(rooms, 0);
        String no = text(first, R.id.rnumber);
        assertEquals("101 1200 2000", no + " " + text(first, R.id.rhalfprice) + " " + text(first, R.id.rfullprice));
        Activity details = pick(rooms, RoomDetails.class);
        assertEquals(no, text(details, R.id.tableno));
        details.findViewById(R.id.bdisc).performClick();
        assertEquals(text(first, R.id.rdecription), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        Activity done = confirm(details, RoomBookingDone.class);
        done.findViewById(R.id.btnShopNow).performClick();
        assertFalse(numbers(search(next(done, HotelRoomHome.class), R.id.spRoomBookTime, RoomList.class), R.id.rnumber).contains(no));
    }

    @Test
    public void roomHistoryListsAndCancels() throws Exception {
        Activity done = confirm(pick(search(Robolectric.buildActivity(HotelRoomHome.class).setup().get(), R.id.spRoomBookTime,
                RoomList.class), RoomDetails.class), RoomBookingDone.class);
        done.findViewById(R.id.btnShopNow).performClick();
        Activity home = next(done, HotelRoomHome.class);
        shadowOf(home).clickMenuItem(R.id.roomhistory);
        ListView history = loaded(next(home, RoomBookingHistory.class), R.id.lvRoomHistory);
        assertEquals("101 New", text(row(history, 0), R.id.tvRNo) + " " + text(row(history, 0), R.id.tvRStatus));
        cancel(row(history, 0).findViewById(R.id.tvRStatus), "Trip postponed");
        waitFor(() -> "Room canceled".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void banquetIsBookedAndNoLongerOffered() throws Exception {
        ListView halls = search(Robolectric.buildActivity(BanquetHome.class).setup().get(), R.id.spBanqBookTime, BanquetList.class);
        String no = text(row(halls, 0), R.id.bnumber);
        Activity details = pick(halls, BanquetDetails.class);
        assertEquals(no, text(details, R.id.tableno));
        Activity done = confirm(details, BanquetBookingDone.class);
        done.findViewById(R.id.btnShopNow).performClick();
        assertFalse(numbers(search(next(done, BanquetHome.class), R.id.spBanqBookTime, BanquetList.class), R.id.bnumber).contains(no));
    }

    /** Picks the slot on a home screen, submits, and returns the loaded list of the screen it opens. */
    private ListView search(Activity home, int spinner, Class<? extends Activity> list) throws Exception {
        ((Spinner) home.findViewById(spinner)).setSelection(SLOT);
        home.findViewById(R.id.submit).performClick();
        return loaded(next(home, list), R.id.lvtableList);
    }

    /** Taps the first row; waits until the details screen's slider shows a picture. */
    private Activity pick(ListView list, Class<? extends Activity> details) throws Exception {
        list.performItemClick(row(list, 0), 0, 0);
        Activity d = next((Activity) list.getContext(), details);
        waitFor(() -> d.findViewById(R.id.daimajia_slider_image) != null
                && ((ImageView) d.findViewById(R.id.daimajia_slider_image)).getDrawable() != null);
        return d;
    }

    private Activity confirm(Activity details, Class<? extends Activity> done) throws Exception {
        details.findViewById(R.id.submit).performClick();
        return next(details, done);
    }

    /** Taps a "New" status, answers "Yes", types the reason and presses OK. */
    private static void cancel(View status, String reason) {
        status.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(input).getView()).setText(reason);
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Activity next(Activity from, Class<? extends Activity> cls) throws Exception {
        Intent[] i = new Intent[1];
        waitFor(() -> (i[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), i[0].getComponent().getClassName());
        return Robolectric.buildActivity(cls, i[0]).setup().get();
    }

    private static ListView loaded(Activity a, int id) throws Exception {
        ListView l = a.findViewById(id);
        waitFor(() -> l.getAdapter().getCount() > 0);
        return l;
    }

    private static View row(ListView l, int pos) {
        return l.getAdapter().getView(pos, null, l);
    }

    private static List<String> numbers(ListView l, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++) out.add(text(row(l, i), id));
        return out;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // moves the clock too: Picasso batches its results by it
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
