/*
 * Exercises the home, splash, branch, registration, OTP, login and forgot-password screens under
 * Robolectric against a Backend started for each test. The phone is set up in setUp with the
 * phone-state permission and a device id, and texts are handed to IncomingSms through receiveSms
 * as GSM PDUs built from the backend's outbox via smsTo. Saved preferences carry the login state
 * between screens, so tests write or clear them to pick the path under test. Helpers fill and
 * submit the register form, log in from a named earlier screen, and poll until time has passed or
 * text appears.
 */
package in.ixdaro;

import static in.ixdaro.Screens.list;
import static in.ixdaro.Screens.next;
import static in.ixdaro.Screens.open;
import static in.ixdaro.Screens.prefs;
import static in.ixdaro.Screens.row;
import static in.ixdaro.Screens.submitLogin;
import static in.ixdaro.Screens.text;
import static in.ixdaro.Screens.type;
import static in.ixdaro.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.android.internal.telephony.GsmAlphabet;
import in.ixdaro.backend.Backend;
import java.io.ByteArrayOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Home and accounts, through the real screens and the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class HomeAccountsTest {
    /**
     * Fresh for each test; its user, outbox and requests views are read to check what the app
     * sent.
     */
    Backend backend;
    /**
     * Used for system services, permissions and as the context handed to IncomingSms.
     */
    Application app;

    @Before
    public void setUp() {
        backend = Backend.start();
        app = RuntimeEnvironment.getApplication();
        // Granted so the screens can read the device id without a permission failure.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Gives the telephony service a device id; the register test later sets it to null to
        // cover a phone without one.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void splashGuestOpensHomeAndOfflineShowsSnackbar() throws Exception {
        Splash splash = open(Splash.class);
        // A guest start stores an empty mobile instead of leaving it unset.
        assertEquals("", prefs().getString("mobile", null));
        MainHome2 home = open(next(splash), MainHome2.class);
        // Paired by index with screens below; adding a button means adding its screen at the same
        // position.
        int[] ids = {R.id.btnOrderFood, R.id.btnTableBooking, R.id.btnRoomBooking, R.id.btnBanquet, R.id.btnCateringMenu,
                R.id.btnOffers, R.id.btnNotifications, R.id.btnMyOrders, R.id.btnProfile, R.id.btnReview, R.id.btnBranch, R.id.btnLogin};
        Class<?>[] screens = {OrderBookingHome.class, TableBookingHome.class, HotelRoomHome.class, BanquetHome.class,
                CateringMenuHome.class, Offers.class, NotificationList.class, CartHistory.class, UserProfile.class,
                UserReview.class, SelectBranch.class, Login.class};
        for (int i = 0; i < ids.length; i++) {
            home.findViewById(ids[i]).performClick();
            next(home, screens[i]);
        }

        // No active network makes Splash show its snackbar instead of moving on.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Splash offline = open(Splash.class);
        // The snackbar text is found by walking the window's view tree.
        waitFor(() -> hasText(offline.getWindow().getDecorView(), "No internet connection!"));
        assertNull(shadowOf(offline).getNextStartedActivity());
    }

    @Test
    public void splashLogsInSavedUser() throws Exception {
        prefs().edit().putString("mobile", "9876543210").putString("password", "secret1").commit();
        // Saved credentials log in on start and store the user's name.
        open(next(open(Splash.class)), MainHome2.class);
        assertEquals("Asha Rao", prefs().getString("name", null));

        prefs().edit().putString("mobile", "9123456780").putString("password", "secret2").commit();
        // A user who is not verified is sent to MobileOtp and marked with status "N".
        next(open(Splash.class), MobileOtp.class);
        assertEquals("N", prefs().getString("mobiletatus", null));

        // Changing only the password keeps the mobile from the previous step.
        prefs().edit().putString("password", "wrong1").commit(); // refused: its message, and Splash stays
        Splash refused = open(Splash.class);
        waitFor(() -> "Wrong mobile number or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(refused).getNextStartedActivity());
    }

    @Test
    public void selectBranchListsBranchesAndSavesTheTappedOne() throws Exception {
        SelectBranch sb = open(SelectBranch.class);
        // Two branches come back; the second is tapped and its id saved.
        ListView list = list(sb, R.id.listViewBranch, 2);
        View row = row(list, 1);
        assertEquals("Sunrise Kitchen Baner", text(row, R.id.bname));
        assertEquals("5 Baner Road, Pune", text(row, R.id.bdetail));
        list.performItemClick(row, 1, 1);
        assertEquals("2", prefs().getString("branchid", null));
        open(next(sb), MainHome2.class);

        // Back is pressed before the branch list arrives; idling lets the late reply reach the
        // finished screen.
        Robolectric.buildActivity(SelectBranch.class).create().get().onBackPressed(); // before the branches come: no crash when they do
        idle(1000);
    }

    @Test
    public void registerChecksFieldsThenSendsToMobileOtp() throws Exception {
        Register r = open(Register.class);
        // Each call leaves earlier fields valid and breaks one, returning that field's error text.
        assertEquals("Enter Name", submitRegister(r, "", "neha@example.com", "9988776655", "pass12", R.id.fullname));
        assertEquals("Enter Valid Name", submitRegister(r, "Neha 2", "neha@example.com", "9988776655", "pass12", R.id.fullname));
        assertEquals("Enter Valid Mobile Number", submitRegister(r, "Neha Joshi", "neha@example.com", "12345", "pass12", R.id.mobileno));
        assertEquals("Enter Valid Email Id", submitRegister(r, "Neha Joshi", "neha@", "9988776655", "pass12", R.id.emailid));
        assertEquals("Enter Valid Password", submitRegister(r, "Neha Joshi", "neha@example.com", "9988776655", "abc", R.id.password));
        // No invalid form reached the backend.
        assertTrue(backend.requests().isEmpty());
        submitRegister(r, "Asha Rao", "asha@example.com", "9876543210", "secret1", R.id.fullname);
        // An already registered number gives a toast and the screen stays.
        waitFor(() -> "This mobile number is already registered".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(r).getNextStartedActivity());
        // With no device id the registration must still go through.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null); // no telephony
        // The password holds '+', space, '#' and '&', so the backend storing it unchanged shows it
        // was encoded.
        submitRegister(r, "Neha Joshi", "neha@example.com", "9988776655", "p+ss #1&2", R.id.fullname);
        next(r, MobileOtp.class);
        assertEquals("Neha Joshi", backend.user("9988776655").get("name"));
        assertEquals("p+ss #1&2", backend.user("9988776655").get("password"));
        assertEquals("9988776655", prefs().getString("mobile", null));
        // A new Splash logs in with the saved password and, as the number is unverified, goes to
        // MobileOtp.
        next(open(Splash.class), MobileOtp.class); // the saved password logs in
    }

    @Test
    public void mobileOtpByTypedCodeAndBySms() throws Exception {
        MobileOtp otp = open(register("9988770001"), MobileOtp.class);
        Robolectric.buildActivity(MobileOtp.class).setup().destroy(); // a screen left earlier
        // The code is read from the last text the backend sent to this number.
        String code = code(smsTo("9988770001"));
        // Picks a four-digit code sure to differ from the real one.
        type(otp, R.id.otpnumber, code.equals("1111") ? "2222" : "1111");
        otp.findViewById(R.id.submit).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong verification code", ShadowToast.getTextOfLatestToast());
        type(otp, R.id.otpnumber, code);
        otp.findViewById(R.id.submit).performClick();
        open(next(otp), MainHome2.class);
        // The backend now marks the user verified.
        assertEquals("Y", backend.user("9988770001").get("verified"));
        idle(1000);
        assertNull(shadowOf(otp).getNextStartedActivity()); // once: neither the poll nor the screen left earlier opens it again

        // Clearing preferences makes the next registration look like a fresh phone.
        prefs().edit().clear().commit(); // another phone
        MobileOtp otp2 = open(register("9988770002"), MobileOtp.class);
        receiveSms("Your code is: 1234"); // not ours: no brand marker
        receiveSms("Sunrise Kitchen code: 1234"); // not ours either: the marker must follow some text
        receiveSms(smsTo("9988770002"));
        open(next(otp2), MainHome2.class);
        assertEquals("Y", backend.user("9988770002").get("verified"));
        // The SMS path sends exactly one verify request for this number.
        assertEquals(1, backend.requests().stream().filter(q -> q.startsWith("/res/mobileotpverify.php?p1=9988770002")).count());
    }

    @Test
    public void loginReturnsToTheScreenItWasSentFrom() throws Exception {
        Login login = open(Login.class);
        login.findViewById(R.id.submit).performClick();
        // An empty submit flags the mobile field first.
        assertEquals("Enter Mobile Number", String.valueOf(((EditText) login.findViewById(R.id.mobileno)).getError()));
        submitLogin(login, "9876543210", "");
        assertEquals("Enter Password", String.valueOf(((EditText) login.findViewById(R.id.password)).getError()));
        submitLogin(login, "9876543210", "wrong1");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong mobile number or password", ShadowToast.getTextOfLatestToast());
        // The saved last screen decides where a successful login goes; "cart" leads to payment.
        prefs().edit().putString("lastactivity", "cart").commit();
        submitLogin(login, "9876543210", "secret1");
        next(login, SelectPaymentOption.class);
        assertEquals("9876543210", prefs().getString("mobile", null));
        loginFrom("itemlist", "9876543210", "secret1", SelectPaymentOption.class);
        loginFrom("profile", "9876543210", "secret1", MainHome2.class); // any other screen
        loginFrom("cart", "9123456780", "secret2", MobileOtp.class); // not verified yet

        // a guest opens an item list, goes back home and logs in from My Orders: back home
        prefs().edit().clear().commit();
        // Home is paused while an item list is opened and then resumed, so the item list was the
        // most recent screen when the guest taps My Orders.
        ActivityController<MainHome2> home = Robolectric.buildActivity(MainHome2.class).setup().pause();
        Robolectric.buildActivity(ItemList.class, new Intent().putExtra("category", "1")).setup();
        home.resume().get().findViewById(R.id.btnMyOrders).performClick();
        // Home opens CartHistory, which sends the guest to Login.
        Login login3 = open(next(open(next(home.get()), CartHistory.class)), Login.class);
        submitLogin(login3, "9876543210", "secret1");
        next(login3, MainHome2.class);

        // a guest confirms a table booking
        prefs().edit().clear().commit();
        // Runs Splash as a guest so the guest preferences are in place before the booking values
        // are written.
        next(open(Splash.class));
        // Booking values as the booking screens would save them; the date is stored day first.
        prefs().edit().putString("bdate", "7-3-2030").putString("btime", "12:00").putString("btimeindex", "1")
                .putString("badult", "2").putString("bchild", "0").putString("tid", "1").putString("tno", "T1").commit();
        TableBookingDetails details = open(TableBookingDetails.class);
        details.findViewById(R.id.submit).performClick();
        // Submitting a booking as a guest goes to Login, which returns to the booking details.
        Login login2 = open(next(details), Login.class);
        submitLogin(login2, "9876543210", "secret1");
        TableBookingDetails back = open(next(login2), TableBookingDetails.class);
        back.findViewById(R.id.submit).performClick();
        next(back, TableBookingDone.class);
        // The request carries the booking date reordered to year-month-day.
        assertTrue(backend.requests().stream().anyMatch(q -> q.startsWith("/res/utable.php?p1=9876543210&p2=secret1&p3=1&p4=2030-3-7")));
    }

    @Test
    public void forgotPasswordSendsNewPasswordThatLogsInBySms() throws Exception {
        ActivityController<ForgotPassword> screen = Robolectric.buildActivity(ForgotPassword.class).setup();
        ForgotPassword fp = screen.get();
        type(fp, R.id.mobilenumber, "12345");
        fp.findViewById(R.id.submit).performClick();
        // A five-digit number fails validation before any request.
        assertEquals("Enter Valid Mobile Number", String.valueOf(((EditText) fp.findViewById(R.id.mobilenumber)).getError()));
        type(fp, R.id.mobilenumber, "9876543210");
        fp.findViewById(R.id.submit).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("A new password was sent to 9876543210", ShadowToast.getTextOfLatestToast());
        // Closes the screen before the text arrives, as the reset does.
        screen.pause().stop().destroy(); // the reset closed the screen
        receiveSms(smsTo("9876543210"));
        // The text carrying the new password logs the user in through preferences, with no screen
        // open.
        waitFor(() -> "true".equals(prefs().getString("autologin", null)));
        // The saved password is the one the backend generated.
        assertEquals(backend.user("9876543210").get("password"), prefs().getString("password", null));
        assertEquals("Asha Rao", prefs().getString("name", null));
        idle(1000);
        assertNull(shadowOf(fp).getNextStartedActivity()); // the closed screen opens nothing later

        ForgotPassword unknown = open(ForgotPassword.class);
        type(unknown, R.id.mobilenumber, "9000000001");
        unknown.findViewById(R.id.submit).performClick();
        waitFor(() -> "This mobile number is not registered".equals(ShadowToast.getTextOfLatestToast()));
        // An unknown number leaves the saved mobile as it was.
        assertEquals("9876543210", prefs().getString("mobile", null));
    }

    // ---- the phone and the screens ----

    Intent register(String mobile) throws Exception {
        // Registers with valid fields and the given number, returning the intent that opens
        // MobileOtp.
        Register r = open(Register.class);
        submitRegister(r, "Neha Joshi", "neha@example.com", mobile, "pass12", R.id.fullname);
        return next(r, MobileOtp.class);
    }

    /**
     * Fills all four fields, submits and returns the chosen field's error; String.valueOf turns no
     * error into "null".
     */
    String submitRegister(Activity a, String name, String email, String mobile, String password, int errorField) {
        type(a, R.id.fullname, name);
        type(a, R.id.emailid, email);
        type(a, R.id.mobileno, mobile);
        type(a, R.id.password, password);
        a.findViewById(R.id.submit).performClick();
        return String.valueOf(((EditText) a.findViewById(errorField)).getError());
    }

    /** Logs in on a new Login screen that the given screen sent the user to; Login must go on to the expected one. */
    void loginFrom(String lastactivity, String mobile, String password, Class<?> expected) throws Exception {
        // The saved last screen is what Login reads to choose where to go next.
        prefs().edit().putString("lastactivity", lastactivity).commit();
        Login login = open(Login.class);
        submitLogin(login, mobile, password);
        next(login, expected);
    }

    /**
     * The loop keeps overwriting, so the latest text to that number is returned.
     */
    String smsTo(String mobile) {
        String text = null;
        for (String[] m : backend.outbox()) if (m[0].equals(mobile)) text = m[1];
        assertNotNull("no text sent to " + mobile, text);
        return text;
    }

    /** Lets the app run for that long. */
    static void idle(long ms) throws InterruptedException {
        // Polls until the wall clock passes the deadline, letting background work and handlers run
        // meanwhile.
        long end = System.currentTimeMillis() + ms;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /**
     * Takes everything after the first ": ", so "Your code is: 1234" gives "1234".
     */
    static String code(String text) {
        return text.substring(text.indexOf(": ") + 2);
    }

    /** Delivers a text as the phone would: an SMS_RECEIVED broadcast carrying a GSM SMS-DELIVER PDU. */
    void receiveSms(String text) throws Exception {
        // Header, time stamp and packed text are written in that order to form one PDU.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(new byte[]{0x00, 0x04, 0x05, (byte) 0x81, 0x65, 0x61, (byte) 0xF1, 0x00, 0x00}); // no SMSC, DELIVER, from 56161, PID, 7-bit
        pdu.write(new byte[]{0x52, 0x30, 0x11, 0x21, 0x43, 0x65, 0x00}); // time stamp
        pdu.write(GsmAlphabet.stringToGsm7BitPacked(text)); // septet count + packed text
        // The "format" extra "3gpp" tells the receiver to parse the PDU as GSM.
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new byte[][]{pdu.toByteArray()});
        intent.putExtra("format", "3gpp");
        // The receiver is called directly rather than through a broadcast, so it runs at once on
        // the test thread.
        new IncomingSms().onReceive(app, intent);
    }

    /**
     * Depth-first search for a TextView whose text equals the given string exactly.
     */
    static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
