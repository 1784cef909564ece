/*
 * Drives the food-ordering screens end to end under Robolectric against a Backend started for each
 * test, with a DatabaseForCart on the application context as the shared cart. Tests seed the cart
 * through fillCart or by tapping plus and minus, then check the cart bar, the cart rows and the
 * requests the Backend recorded. The static Screens helpers open activities, follow started
 * intents with next, and poll with waitFor until background fetches land on screen. Totals in the
 * assertions are worked from the seeded prices.
 */
package in.ixdaro;

import static in.ixdaro.Screens.answer;
import static in.ixdaro.Screens.asksToCancel;
import static in.ixdaro.Screens.cancel;
import static in.ixdaro.Screens.list;
import static in.ixdaro.Screens.logIn;
import static in.ixdaro.Screens.next;
import static in.ixdaro.Screens.open;
import static in.ixdaro.Screens.prefs;
import static in.ixdaro.Screens.row;
import static in.ixdaro.Screens.text;
import static in.ixdaro.Screens.type;
import static in.ixdaro.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import in.ixdaro.backend.Backend;

import java.net.URLDecoder;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FoodOrderingTest {
    /**
     * Started fresh in setUp and stopped in tearDown; its requests() log lets tests inspect the
     * query strings the app sent.
     */
    private Backend backend;
    /**
     * Opened on the application context so it sees the same rows the screens write; Robolectric
     * resets app data between tests, so each test starts with an empty cart.
     */
    private DatabaseForCart cart;

    @Before
    public void setUp() {
        backend = Backend.start();
        // Built after the backend starts so every test has both before its first screen opens.
        cart = new DatabaseForCart(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Paired with Backend.start() in setUp so no test leaves a backend running into the next.
        backend.stop();
    }

    /**
     * Seeds two rows whose fourth value is quantity times price (2 × 180 = 360, 1 × 220 = 220), so
     * the cart sums to 580; only the first row has a remark.
     */
    private void fillCart() {
        cart.addItem(new CartCount("11", "2", "180", "360", "Paneer Tikka", "paneer_tikka.png", "no onion"));
        cart.addItem(new CartCount("12", "1", "220", "220", "Chicken 65", "chicken65.png", ""));
    }

    /**
     * Looks the button up again on each pass and clicks it the given number of times, each click
     * changing the cart by one.
     */
    private static void click(View v, int id, int times) {
        for (int i = 0; i < times; i++) v.findViewById(id).performClick();
    }

    /**
     * Joins the cart counter and the total into one string, such as "2 rows, 980 /-", so a single
     * assertion checks both.
     */
    private String bar(Activity a) {
        return text(a, R.id.cartcounter) + " rows, " + text(a, R.id.totalamount);
    }

    @Test
    public void categoriesOpenTheirItems() throws Exception {
        OrderBookingHome home = open(OrderBookingHome.class);
        // Expects three category rows from the backend; the first must be Starters, which is then
        // tapped.
        ListView cats = list(home, R.id.listViewCategory, 3);
        assertEquals("Starters", text(row(cats, 0), R.id.cname));
        cats.performItemClick(row(cats, 0), 0, 0);
        ItemList items = open(next(home), ItemList.class);
        ListView l = list(items, R.id.listViewItem, 2);
        View paneer = row(l, 0), chicken = row(l, 1);
        assertEquals("Paneer Tikka", text(paneer, R.id.itemtitle));
        assertEquals("Price : 180", text(paneer, R.id.itemprice));
        // Compares the resource id the label background was built from, so veg and non-veg items
        // are told apart without rendering.
        assertEquals(R.drawable.veg, shadowOf(paneer.findViewById(R.id.itemlabel).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.nonveg, shadowOf(chicken.findViewById(R.id.itemlabel).getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, chicken.findViewById(R.id.itemcourse).getVisibility()); // empty course
        assertEquals(View.GONE, chicken.findViewById(R.id.itemdescription).getVisibility()); // no description
        assertEquals(View.VISIBLE, paneer.findViewById(R.id.itemdescription).getVisibility());
        assertEquals(View.GONE, paneer.findViewById(R.id.itemcourse).getVisibility()); // the description takes its place
        paneer.findViewById(R.id.itemdescription).performClick();
        // Tapping the description opens a dialog whose text view holds the item's full
        // description.
        assertEquals("Cottage cheese grilled in a tandoor", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.itemdesc)).getText().toString());
        // The second category is opened from the same home screen to reach an item that has a
        // course.
        cats.performItemClick(row(cats, 1), 1, 1);
        View dal = row(list(open(next(home), ItemList.class), R.id.listViewItem, 2), 0); // a course and no description
        assertEquals("Dal Makhani", text(dal, R.id.itemtitle));
        assertEquals(View.VISIBLE, dal.findViewById(R.id.itemcourse).getVisibility());
        assertEquals("Main Course", text(dal, R.id.itemcourse));
        ActivityController<OrderBookingHome> left = Robolectric.buildActivity(OrderBookingHome.class);
        // Holding the backend's monitor keeps its replies from going out, so the back press is
        // sure to happen while the fetch is still running.
        synchronized (backend) { // holds the stand-in's answers: back is pressed before the categories arrive
            left.setup().get().onBackPressed();
        }
        // Once the lock is released the late reply arrives; the test passes only if the closed
        // screen clears its progress dialog instead of failing.
        waitFor(() -> left.get().pDialog == null);
    }

    @Test
    public void plusMinusAndRemarksEditTheCart() throws Exception {
        ActivityController<ItemList> screen = Robolectric.buildActivity(ItemList.class, new Intent().putExtra("category", "1"));
        // An array, because the lambda given to waitFor can only read effectively final locals.
        ProgressDialog[] dialogs = new ProgressDialog[2];
        // Holding the backend's monitor here keeps the first fetch waiting while the screen is
        // paused and resumed, so both progress dialogs exist together.
        synchronized (backend) { // holds the stand-in's answers: resumed again before the first fetch is done
            dialogs[0] = screen.setup().get().pDialog;
            dialogs[1] = screen.pause().resume().get().pDialog;
        }
        // Both dialogs must close, so a second fetch started on resume must not leave either one
        // showing.
        waitFor(() -> !dialogs[0].isShowing() && !dialogs[1].isShowing());
        ItemList items = screen.get();
        ListView l = list(items, R.id.listViewItem, 2);
        View paneer = row(l, 0), chicken = row(l, 1);
        click(paneer, R.id.plus, 3);
        click(chicken, R.id.plus, 2);
        assertEquals("3", text(paneer, R.id.itemcount));
        // 3 × 180 + 2 × 220 = 540 + 440 = 980, over two cart rows.
        assertEquals("2 rows, 980 /-", bar(items));
        paneer.findViewById(R.id.remarks).performClick();
        answer("less spicy");
        // One minus on paneer leaves 2 × 180 = 360, and two on chicken take it to zero, which
        // removes its row.
        click(paneer, R.id.minus, 1);
        click(chicken, R.id.minus, 2);
        assertEquals("0", text(chicken, R.id.itemcount));
        assertEquals("1 rows, 360 /-", bar(items));
        List<CartCount> rows = cart.getAllItems();
        assertEquals(1, rows.size());
        // The remark typed before the minus survives the quantity change.
        assertEquals("2 less spicy", rows.get(0).getqty() + " " + rows.get(0).getRemarks());
        chicken.findViewById(R.id.remarks).performClick(); // not in the cart any more: added as 1 × 220
        answer("extra hot");
        assertEquals("1", text(chicken, R.id.itemcount));
        // The remark tap added chicken back as one row of 220, so 360 + 220 = 580.
        assertEquals("2 rows, 580 /-", bar(items));
        click(paneer, R.id.plus, 1);
        // Paneer goes back to 3: 540 + 220 = 760.
        assertEquals("2 rows, 760 /-", bar(items));
        // A plus on an item that already has a remark keeps that remark.
        assertTrue(cart.getAllItems().stream().anyMatch(c -> c.getiid().equals("11") && c.getRemarks().equals("less spicy")));
        items.findViewById(R.id.checkout).performClick();
        // Checkout with no logged-in user goes to Login; after logIn the same button goes to
        // payment.
        next(items, Login.class); // a guest
        logIn();
        items.findViewById(R.id.checkout).performClick();
        next(items, SelectPaymentOption.class);
    }

    @Test
    public void cartEditsClearsAndShowsEmpty() throws Exception {
        fillCart();
        Cart screen = open(Cart.class);
        // Both seeded rows show, in the order they were added.
        ListView l = list(screen, R.id.listViewreviewcart, 2);
        assertEquals("Paneer Tikka", text(row(l, 0), R.id.itemtitle));
        assertEquals("2", text(row(l, 0), R.id.itemcount));
        click(row(l, 1), R.id.plus, 1);
        // Chicken goes to 2 × 220 = 440, plus paneer's 360 gives 800.
        assertEquals("2 rows, 800 /-", bar(screen));
        View paneer = row(l, 0);
        click(paneer, R.id.minus, 1);
        assertEquals("1", text(paneer, R.id.itemcount));
        // Lowering the quantity keeps the row's remark.
        assertTrue(cart.getAllItems().stream().anyMatch(c -> c.getiid().equals("11") && c.getRemarks().equals("no onion")));
        click(paneer, R.id.minus, 1);
        // A minus at quantity 1 drops the row from the adapter, not just the count, leaving
        // chicken's 440.
        assertEquals(1, l.getAdapter().getCount());
        assertEquals("1 rows, 440 /-", bar(screen));
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menuCart, 0);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The clear-cart menu action confirmed with the positive button empties the database and
        // returns home.
        next(screen, OrderBookingHome.class);
        assertEquals(0, cart.getAllItems().size());
        // With an empty database the Cart screen forwards straight to CartEmpty.
        Cart empty = open(Cart.class);
        CartEmpty shown = open(next(empty), CartEmpty.class);
        shown.findViewById(R.id.btnShopNow).performClick();
        next(shown, OrderBookingHome.class);
    }

    @Test
    public void checkoutCouponTermsAndAddress() throws Exception {
        fillCart();
        Cart guest = open(Cart.class);
        guest.findViewById(R.id.checkout).performClick();
        // A guest checkout is sent to Login; after logIn a new Cart screen goes on to payment.
        next(guest, Login.class);
        logIn();
        Cart screen = open(Cart.class);
        screen.findViewById(R.id.checkout).performClick();
        SelectPaymentOption pay = open(next(screen), SelectPaymentOption.class);
        View v = pay.getWindow().getDecorView();
        // Waits for both the coupon section and the delivery charge line, which come from separate
        // replies.
        waitFor(() -> v.findViewById(R.id.llcoupancode).getVisibility() == View.VISIBLE && text(v, R.id.lbldeliverycharge).startsWith("Delivery: Rs. 30"));
        type(pay, R.id.etCouponcode, "NOPE");
        pay.findViewById(R.id.btcouponApply).performClick();
        // A code the backend does not accept shows a message instead of changing the amount.
        waitFor(() -> text(v, R.id.couponmsg).equals("This coupon code is not valid"));
        type(pay, R.id.etCouponcode, "SAVE10");
        pay.findViewById(R.id.btcouponApply).performClick();
        // 522.0 is the 580 cart total less a tenth (580 − 58).
        waitFor(() -> text(v, R.id.txtTpay).equals("522.0"));
        pay.findViewById(R.id.btnContinue).performClick();
        // Continue is refused with a toast while no address is saved.
        assertEquals("Please Provide Your Address", ShadowToast.getTextOfLatestToast());
        pay.findViewById(R.id.btnAaddress).performClick();
        Profile profile = open(next(pay), Profile.class);
        EditText home = profile.findViewById(R.id.homeaddress);
        // Profile loads the address the backend holds for the user before it can be edited.
        waitFor(() -> home.getText().toString().equals("12 Hill Road"));
        home.setText("5 Lake View");
        profile.findViewById(R.id.submit).performClick();
        SelectPaymentOption back = open(next(profile), SelectPaymentOption.class);
        // After submit, the payment screen shows the edited address rather than the one loaded.
        assertEquals("5 Lake View", text(back, R.id.txtAddress));
    }

    /**
     * A negative position selects the spinner's last time; any other value is used as the index.
     */
    private SelectPaymentOption payAt(int timePosition) {
        fillCart();
        // The address holds '#', '&' and spaces so the order request shows whether they survive
        // URL encoding.
        prefs().edit().putString("homeaddress", "Flat #4, 12 Main Rd & Co").commit();
        SelectPaymentOption pay = open(SelectPaymentOption.class);
        Spinner time = pay.findViewById(R.id.spTableBookTime);
        time.setSelection(timePosition < 0 ? time.getCount() - 1 : timePosition);
        pay.findViewById(R.id.btnContinue).performClick();
        return pay;
    }

    @Test
    public void continuePlacesTheOrderOrSaysOffHours() throws Exception {
        logIn();
        // A placed order opens CartDone and empties the cart.
        next(payAt(0), CartDone.class);
        assertEquals(0, cart.getAllItems().size());
        String detail = URLDecoder.decode(backend.requests().stream().filter(r -> r.startsWith("/res/ucartdetail.php")).findFirst().get(), "UTF-8");
        // Item ids and remarks are sent as lists with a comma after each entry, so the empty
        // second remark shows as ",,".
        assertTrue(detail, detail.contains("p4=11,12,&") && detail.contains("p11=no onion,,&"));
        String master = URLDecoder.decode(backend.requests().stream().filter(r -> r.startsWith("/res/ucartmaster.php")).findFirst().get().split("&p9=")[1], "UTF-8");
        // The split on "&p9=" happens before decoding, so the '&' inside the address must have
        // been encoded for the decoded rest to start with the whole address followed by "&p10=".
        assertTrue(master, master.startsWith("Flat #4, 12 Main Rd & Co&p10="));
        assertTrue(backend.requests().stream().anyMatch(r -> r.startsWith("/res/usetpaymentmode.php")));
        next(payAt(-1), OffOfficeHour.class); // the last delivery time is past closing
        // Calls the payment-mode task directly with an order id the backend does not know, setting
        // pDialog first because the task works with it.
        SelectPaymentOption failed = open(SelectPaymentOption.class);
        failed.pDialog = new ProgressDialog(failed);
        failed.new SetPaymentModeTask().execute("9876543210", "secret1", "999", "COD"); // an order the server does not know
        waitFor(() -> failed.pDialog == null);
        assertFalse(failed.isFinishing());
        // The two rows are from payAt(-1), which placed nothing, and the failed task left them
        // there.
        assertEquals(2, cart.getAllItems().size());
        System.setProperty("http.proxyPort", "1"); // the network fails while the order is placed
        SelectPaymentOption offline = payAt(0);
        // With the network failing, the order attempt ends with its dialog closed and a failure
        // toast.
        waitFor(() -> !offline.pDialog.isShowing());
        assertEquals("unsuccess", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyListsDetailsAndCancels() throws Exception {
        CartHistory guest = open(CartHistory.class);
        next(guest, Login.class);
        // A guest opening history is sent to Login with this toast.
        assertEquals("Login To View Your Oders..", ShadowToast.getTextOfLatestToast());
        logIn();
        next(payAt(0), CartDone.class);
        CartHistory history = open(CartHistory.class);
        ListView l = list(history, R.id.lvCartHistory, 1);
        View order = row(l, 0);
        assertEquals("New Order", text(order, R.id.tvOrderStatus));
        // The order was just placed, so its age reads in seconds.
        assertTrue(text(order, R.id.tvOrderDate).matches("\\d+ sec ago"));
        assertEquals("COD", text(order, R.id.tvPayMode));
        // Order rows from branch 1 show its delivery time and charge.
        assertEquals("Approx 45 Minutes", shown(order, R.id.tvDtime)); // branch 1's delivery time and charge
        assertEquals("30 Rs. Extra.", shown(order, R.id.tvDcharges));
        assertEquals(View.GONE, order.findViewById(R.id.tvDbname).getVisibility()); // no delivery boy yet
        assertEquals(View.GONE, order.findViewById(R.id.tvDbcall).getVisibility());
        l.performItemClick(order, 0, 0);
        CartHistoryDetail detail = open(next(history), CartHistoryDetail.class);
        assertEquals("Paneer Tikka", text(row(list(detail, R.id.lvcarthistorydetail, 2), 0), R.id.itemtitle));
        // Cancels through the status view with a reason, then waits for the toast and the
        // refreshed row.
        cancel(order.findViewById(R.id.tvOrderStatus), "changed my mind");
        waitFor(() -> "Order canceled".equals(ShadowToast.getTextOfLatestToast())
                && text(row(l, 0), R.id.tvOrderStatus).equals("Cancelled By User"));
        // A cancelled order no longer offers to cancel.
        assertFalse(asksToCancel(row(l, 0).findViewById(R.id.tvOrderStatus)));
    }

    @Test
    public void couponLowersTheAmountUntilTheOrderIsPlaced() throws Exception {
        fillCart();
        logIn();
        // Branch 2 is selected for the first order; its delivery time and charge are later shown
        // as hidden.
        prefs().edit().putString("branchid", "2").putString("homeaddress", "12 Hill Road").commit();
        SelectPaymentOption pay = open(SelectPaymentOption.class);
        // Before a coupon the amount carries the "Rs. " prefix; after one it is shown bare.
        assertEquals("Rs. 580.0", text(pay, R.id.txtTpay)); // no coupon yet
        waitFor(() -> pay.findViewById(R.id.llcoupancode).getVisibility() == View.VISIBLE);
        type(pay, R.id.etCouponcode, "SAVE10");
        pay.findViewById(R.id.btcouponApply).performClick();
        waitFor(() -> text(pay, R.id.txtTpay).equals("522.0"));
        // A new payment screen still shows the applied coupon and reduced amount.
        SelectPaymentOption again = open(SelectPaymentOption.class); // back later: still applied
        assertEquals("SAVE10 522.0", text(again, R.id.etCouponcode) + " " + text(again, R.id.txtTpay));
        again.findViewById(R.id.btnContinue).performClick();
        next(again, CartDone.class);
        // The coupon code travels in the order request.
        assertTrue(backend.requests().stream().anyMatch(r -> r.startsWith("/res/ucartmaster.php") && r.contains("&p8=SAVE10&")));
        fillCart();
        SelectPaymentOption nextOrder = open(SelectPaymentOption.class); // the placed order used it up
        // Placing the order clears the coupon: the code field is empty, hence the leading space.
        assertEquals(" Rs. 580.0", text(nextOrder, R.id.etCouponcode) + " " + text(nextOrder, R.id.txtTpay));
        prefs().edit().putString("branchid", "1").commit();
        nextOrder.findViewById(R.id.btnContinue).performClick();
        next(nextOrder, CartDone.class);

        // Two orders are listed, the newest first, and it is the branch-1 order.
        ListView l = list(open(CartHistory.class), R.id.lvCartHistory, 2);
        View newest = row(l, 0);
        assertEquals("Approx 45 Minutes", shown(newest, R.id.tvDtime));
        // Passing the newest row as the convert view makes the adapter reuse it for the branch-2
        // order, showing that a reused row hides the delivery fields it had shown.
        View order = l.getAdapter().getView(1, newest, l); // branch 2 charges nothing, shown in the row that had branch 1's
        assertEquals(View.GONE, order.findViewById(R.id.tvDtime).getVisibility());
        assertEquals(View.GONE, order.findViewById(R.id.tvDcharges).getVisibility());
    }

    @Test
    public void orderAgeText() {
        // the stand-in stamps orders with its own clock, so only "sec ago" shows through CartHistory
        String now = "2024-03-07 10:00:00";
        // 59 seconds old reads in seconds.
        assertEquals("59 sec ago", CartHistory.ConvertDate("2024-03-07 09:59:01", now));
        // Five minutes thirty seconds reads "5 min": the rest is dropped, not rounded.
        assertEquals("5 min ago", CartHistory.ConvertDate("2024-03-07 09:54:30", now));
        // Twenty-three and a half hours reads "23 hour".
        assertEquals("23 hour ago", CartHistory.ConvertDate("2024-03-06 10:30:00", now));
        // Beyond a day the day and month show; an earlier year adds ",yyyy".
        assertEquals("05 Mar", CartHistory.ConvertDate("2024-03-05 11:00:00", now));
        assertEquals("05 Mar,2023", CartHistory.ConvertDate("2023-03-05 10:00:00", now));
    }

    /** The text of a view that must be shown. */
    private static String shown(View row, int id) {
        // Fails unless the view is visible, then returns its text.
        assertEquals(View.VISIBLE, row.findViewById(id).getVisibility());
        return text(row, id);
    }
}
