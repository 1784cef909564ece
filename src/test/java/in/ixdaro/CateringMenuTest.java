/*
 * Tests the catering menu flow in Robolectric against a Backend started and stopped around each
 * test. It covers listing menus, booking one through the date picker and form, opening a menu's
 * pdf, cancelling from the history, and a guest confirm that detours through Login. book() drives
 * the form and also checks the exact booking request the server received.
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
import static in.ixdaro.Screens.type;
import static in.ixdaro.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.daimajia.slider.library.SliderLayout;

import in.ixdaro.backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CateringMenuTest {
    private Backend backend;

    @Before
    public void setUp() {
        backend = Backend.start();
        logIn();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** CateringMenuHome with the menus of branch 1 listed. */
    private CateringMenuHome home() throws InterruptedException {
        CateringMenuHome home = open(CateringMenuHome.class);
        list(home, R.id.lvMenuList, 2);
        return home;
    }

    /** Fills in the form, taps "Wedding Feast", confirms it and returns MenuBookingDone's intent. */
    private Intent book(CateringMenuHome home) throws InterruptedException {
        home.findViewById(R.id.imageviewfordob).performClick();
        // Idling the main looper lets the click show the dialog before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so 2 is March: the screen shows 7-3-2030 and the
        // request sends 2030-3-7.
        picker.updateDate(2030, 2, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling again lets the date-set callback fill the field before the form is read.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) home.findViewById(R.id.spMenuTime)).setSelection(2);
        type(home, R.id.edtOccasion, "Anniversary & Party");
        type(home, R.id.edtPerson, "120");
        type(home, R.id.edtBudget, "60000");
        ListView list = home.findViewById(R.id.lvMenuList);
        list.performItemClick(row(list, 0), 0, 0);

        CateringMenuDetails details = open(next(home), CateringMenuDetails.class);
        assertEquals("Wedding Feast", text(details, R.id.mtitle));
        assertEquals("7-3-2030", text(details, R.id.mdate));
        assertEquals("Anniversary & Party", text(details, R.id.moccasion));
        waitFor(() -> pictureShown(details));
        // The slider caption begins with the menu title, tying the picture to the chosen menu.
        assertTrue(((SliderLayout) details.findViewById(R.id.slider)).getCurrentSlider().getDescription().startsWith("Wedding Feast"));

        // Submitting as the logged-in user books the menu and moves to MenuBookingDone, whose
        // intent is returned.
        details.findViewById(R.id.submit).performClick();
        Intent done = next(details);
        // This is an exact match on the full query: spinner position 2 is sent as p5=3 and the
        // date as 2030-3-7.
        assertTrue(backend.requests().contains("/res/umenu.php?p1=9876543210&p2=secret1&p3=1"
                + "&p4=2030-3-7&p5=3&p6=1&p7=Anniversary+%26+Party&p8=120&p9=60000")); // the occasion sent whole
        return done;
    }

    @Test
    public void chooseAndBookAMenu() throws Exception {
        CateringMenuHome home = home();
        // Row 1 checks the list's rendering, while book() later taps row 0.
        View row = row(home.findViewById(R.id.lvMenuList), 1);
        assertEquals("Corporate Lunch", text(row, R.id.title));
        assertEquals("Non-Veg", text(row, R.id.type));
        assertEquals("300 - 500", text(row, R.id.price));
        assertEquals("Buffet lunch with tea and coffee", text(row, R.id.description));

        MenuBookingDone done = open(book(home), MenuBookingDone.class);
        done.findViewById(R.id.btnShopNow).performClick();
        // Shop Now must lead back to the menu list.
        next(done, CateringMenuHome.class);
    }

    @Test
    public void pdfLinkOpensTheMenusPdf() throws Exception {
        CateringMenuHome home = home();
        // Row 1's pdf link must start a VIEW intent for an http address ending in
        // corporate_lunch.pdf.
        row(home.findViewById(R.id.lvMenuList), 1).findViewById(R.id.menupdf).performClick();
        Intent view = next(home);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString(), view.getDataString().matches("http://.*/corporate_lunch\\.pdf"));
    }

    @Test
    public void historyListsTheBookingAndCancelsIt() throws Exception {
        CateringMenuHome home = home();
        book(home);
        // Asserts the history menu item is handled by the activity.
        assertTrue(shadowOf(home).clickMenuItem(R.id.menuhistory));
        Intent toHistory = next(home);
        // The intent is kept so the history can be reopened after the cancel and read fresh from
        // the server.
        ListView list = list(open(toHistory, MenuBookingHistory.class), R.id.lvMenuHistory, 1);
        View row = row(list, 0);
        assertEquals("Wedding Feast", text(row, R.id.tvBNo));
        assertEquals("New", text(row, R.id.tvMenuStatus));

        cancel(row.findViewById(R.id.tvMenuStatus), "Plans changed");
        // The cancel result arrives as a toast, so the test waits for it before reopening.
        waitFor(() -> "Order canceled".equals(ShadowToast.getTextOfLatestToast()));
        ListView again = list(open(toHistory, MenuBookingHistory.class), R.id.lvMenuHistory, 1);
        assertEquals("Cancelled by User", text(row(again, 0), R.id.tvMenuStatus));
        assertFalse(asksToCancel(row(again, 0).findViewById(R.id.tvMenuStatus))); // only a "New" one can be
    }

    @Test
    public void guestConfirmingAMenuLogsInAndComesBack() throws Exception {
        // Only the menu selection keys are stored, so CateringMenuDetails opens directly for a
        // guest.
        prefs().edit().remove("mobile").putString("password", "") // a guest with no mobile stored
                .putString("menuid", "1").putString("menudate", "7-3-2030").putString("menutimeindex", "3").commit();
        CateringMenuDetails guest = open(CateringMenuDetails.class);
        guest.findViewById(R.id.submit).performClick();
        Login login = open(next(guest), Login.class);
        submitLogin(login, "9876543210", "secret1");
        next(login, CateringMenuDetails.class);
        // No request to the menu booking path may have been sent by the guest confirm or by the
        // return from Login.
        assertTrue(backend.requests().stream().noneMatch(r -> r.startsWith("/res/umenu.php")));
    }
}
