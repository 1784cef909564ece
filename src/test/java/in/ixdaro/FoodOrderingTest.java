package in.ixdaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import in.ixdaro.backend.Backend;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FoodOrderingTest {
    private Backend backend;
    private SharedPreferences prefs;
    private DatabaseForCart cart;

    @Before
    public void setUp() {
        backend = Backend.start();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Preference", 0);
        cart = new DatabaseForCart(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void logIn() {
        prefs.edit().putString("mobile", "9876543210").putString("password", "secret1")
                .putString("utype", "user").putString("branchid", "1").commit();
    }

    private void fillCart() {
        cart.addContact(new CartCount("11", "2", "180", "360", "Paneer Tikka", "paneer_tikka.png", "no onion"));
        cart.addContact(new CartCount("12", "1", "220", "220", "Chicken 65", "chicken65.png", ""));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean ok = false;
        for (long end = System.currentTimeMillis() + 10_000; !(ok = done.getAsBoolean()) && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", ok);
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static Intent next(Activity a, Class<?> expected) throws InterruptedException {
        Intent[] i = new Intent[1];
        waitFor(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), i[0].getComponent().getClassName());
        return i[0];
    }

    private static ListView list(Activity a, int id, int rows) throws InterruptedException {
        ListView l = a.findViewById(id);
        waitFor(() -> l.getAdapter().getCount() == rows);
        return l;
    }

    private static View row(ListView l, int i) {
        return l.getAdapter().getView(i, null, l);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void click(View v, int id, int times) {
        for (int i = 0; i < times; i++) v.findViewById(id).performClick();
    }

    private static void answer(AlertDialog d, String text) {
        ((EditText) shadowOf(d).getView()).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String bar(Activity a) {
        return text(a.getWindow().getDecorView(), R.id.cartcounter) + " rows, " + text(a.getWindow().getDecorView(), R.id.totalamount);
    }

    @Test
    public void categoriesOpenTheirItems() throws Exception {
        OrderBookingHome home = open(OrderBookingHome.class, null);
        ListView cats = list(home, R.id.listViewCategory, 3);
        assertEquals("Starters", text(row(cats, 0), R.id.cname));
        cats.performItemClick(row(cats, 0), 0, 0);
        ItemList items = open(ItemList.class, next(home, ItemList.class));
        ListView l = list(items, R.id.listViewItem, 2);
        View paneer = row(l, 0), chicken = row(l, 1);
        assertEquals("Paneer Tikka", text(paneer, R.id.itemtitle));
        assertEquals("Price : 180", text(paneer, R.id.itemprice));
        assertEquals(R.drawable.veg, shadowOf(paneer.findViewById(R.id.itemlabel).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.nonveg, shadowOf(chicken.findViewById(R.id.itemlabel).getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, chicken.findViewById(R.id.itemcourse).getVisibility()); // empty course
        paneer.findViewById(R.id.itemdescription).performClick();
        assertEquals("Cottage cheese grilled in a tandoor", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.itemdesc)).getText().toString());
    }

    @Test
    public void plusMinusAndRemarksEditTheCart() throws Exception {
        ItemList items = open(ItemList.class, new Intent().putExtra("category", "1"));
        ListView l = list(items, R.id.listViewItem, 2);
        View paneer = row(l, 0), chicken = row(l, 1);
        click(paneer, R.id.plus, 3);
        click(chicken, R.id.plus, 2);
        assertEquals("3", text(paneer, R.id.itemcount));
        assertEquals("2 rows, 980 /-", bar(items));
        paneer.findViewById(R.id.remarks).performClick();
        answer(ShadowAlertDialog.getLatestAlertDialog(), "less spicy");
        click(paneer, R.id.minus, 1);
        click(chicken, R.id.minus, 2);
        assertEquals("0", text(chicken, R.id.itemcount));
        assertEquals("1 rows, 360 /-", bar(items));
        List<CartCount> rows = cart.getAllContacts();
        assertEquals(1, rows.size());
        assertEquals("2 less spicy", rows.get(0).getqty() + " " + rows.get(0).getRemarks());
        chicken.findViewById(R.id.remarks).performClick(); // not in the cart any more: added as 1 × 220
        answer(ShadowAlertDialog.getLatestAlertDialog(), "extra hot");
        click(paneer, R.id.plus, 1);
        assertEquals("2 rows, 760 /-", bar(items));
    }

    @Test
    public void cartEditsClearsAndShowsEmpty() throws Exception {
        fillCart();
        Cart screen = open(Cart.class, null);
        ListView l = list(screen, R.id.listViewreviewcart, 2);
        assertEquals("Paneer Tikka", text(row(l, 0), R.id.itemtitle));
        assertEquals("2", text(row(l, 0), R.id.itemcount));
        click(row(l, 1), R.id.plus, 1);
        assertEquals("2 rows, 800 /-", bar(screen));
        View paneer = row(l, 0);
        click(paneer, R.id.minus, 1);
        assertEquals("1", text(paneer, R.id.itemcount));
        click(paneer, R.id.minus, 1);
        assertEquals(1, l.getAdapter().getCount());
        assertEquals("1 rows, 440 /-", bar(screen));
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menuCart, 0);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(screen, OrderBookingHome.class);
        assertEquals(0, cart.getAllContacts().size());
        Cart empty = open(Cart.class, null);
        CartEmpty shown = open(CartEmpty.class, next(empty, CartEmpty.class));
        shown.findViewById(R.id.btnShopNow).performClick();
        next(shown, OrderBookingHome.class);
    }

    @Test
    public void checkoutCouponTermsAndAddress() throws Exception {
        fillCart();
        Cart guest = open(Cart.class, null);
        guest.findViewById(R.id.checkout).performClick();
        next(guest, Login.class);
        logIn();
        Cart screen = open(Cart.class, null);
        screen.findViewById(R.id.checkout).performClick();
        SelectPaymentOption pay = open(SelectPaymentOption.class, next(screen, SelectPaymentOption.class));
        View v = pay.getWindow().getDecorView();
        waitFor(() -> v.findViewById(R.id.llcoupancode).getVisibility() == View.VISIBLE && text(v, R.id.lbldeliverycharge).startsWith("Delivery: Rs. 30"));
        ((EditText) pay.findViewById(R.id.etCouponcode)).setText("NOPE");
        pay.findViewById(R.id.btcouponApply).performClick();
        waitFor(() -> text(v, R.id.couponmsg).equals("This coupon code is not valid"));
        ((EditText) pay.findViewById(R.id.etCouponcode)).setText("SAVE10");
        pay.findViewById(R.id.btcouponApply).performClick();
        waitFor(() -> text(v, R.id.txtTpay).equals("522.0"));
        pay.findViewById(R.id.btnContinue).performClick();
        assertEquals("Please Provide Your Address", ShadowToast.getTextOfLatestToast());
        pay.findViewById(R.id.btnAaddress).performClick();
        Profile profile = open(Profile.class, next(pay, Profile.class));
        EditText home = profile.findViewById(R.id.homeaddress);
        waitFor(() -> home.getText().toString().equals("12 Hill Road"));
        home.setText("5 Lake View");
        profile.findViewById(R.id.submit).performClick();
        SelectPaymentOption back = open(SelectPaymentOption.class, next(profile, SelectPaymentOption.class));
        assertEquals("5 Lake View", ((EditText) back.findViewById(R.id.txtAddress)).getText().toString());
    }

    private SelectPaymentOption payAt(int timePosition) {
        fillCart();
        prefs.edit().putString("homeaddress", "12 Hill Road").commit();
        SelectPaymentOption pay = open(SelectPaymentOption.class, null);
        Spinner time = pay.findViewById(R.id.spTableBookTime);
        time.setSelection(timePosition < 0 ? time.getCount() - 1 : timePosition);
        pay.findViewById(R.id.btnContinue).performClick();
        return pay;
    }

    @Test
    public void continuePlacesTheOrderOrSaysOffHours() throws Exception {
        logIn();
        next(payAt(0), CartDone.class);
        assertEquals(0, cart.getAllContacts().size());
        String detail = backend.requests().stream().filter(r -> r.startsWith("/res/ucartdetail.php")).findFirst().get();
        assertTrue(detail, detail.contains("p4=11,12,&") && detail.contains("p11=no%20onion,,&"));
        assertTrue(backend.requests().stream().anyMatch(r -> r.startsWith("/res/usetpaymentmode.php")));
        next(payAt(-1), OffOfficeHour.class); // the last delivery time is past closing
    }

    @Test
    public void historyListsDetailsAndCancels() throws Exception {
        CartHistory guest = open(CartHistory.class, null);
        next(guest, Login.class);
        assertEquals("Login To View Your Oders..", ShadowToast.getTextOfLatestToast());
        logIn();
        next(payAt(0), CartDone.class);
        CartHistory history = open(CartHistory.class, null);
        ListView l = list(history, R.id.lvCartHistory, 1);
        View order = row(l, 0);
        assertEquals("New Order", text(order, R.id.tvOrderStatus));
        assertTrue(text(order, R.id.tvOrderDate).matches("\\d+ sec ago"));
        l.performItemClick(order, 0, 0);
        CartHistoryDetail detail = open(CartHistoryDetail.class, next(history, CartHistoryDetail.class));
        assertEquals("Paneer Tikka", text(row(list(detail, R.id.lvcarthistorydetail, 2), 0), R.id.itemtitle));
        order.findViewById(R.id.tvOrderStatus).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        answer(ShadowAlertDialog.getLatestAlertDialog(), "changed my mind");
        waitFor(() -> "Order canceled".equals(ShadowToast.getTextOfLatestToast())
                && text(row(l, 0), R.id.tvOrderStatus).equals("Cancelled By User"));
    }
}
