package in.ixdaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;

import in.ixdaro.backend.Backend;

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
public class CateringMenuTest {
    private Backend backend;

    @Before
    public void setUp() {
        backend = Backend.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("Preference", 0).edit()
                .putString("mobile", "9876543210").putString("password", "secret1")
                .putString("branchid", "1").commit();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (done.getAsBoolean()) return;
            } catch (RuntimeException notYet) {
                // e.g. an empty slider
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private static Intent next(Activity a) throws InterruptedException {
        Intent[] i = new Intent[1];
        waitFor(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
        return i[0];
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** CateringMenuHome with the menus of branch 1 listed. */
    private CateringMenuHome home() throws InterruptedException {
        CateringMenuHome home = Robolectric.buildActivity(CateringMenuHome.class).setup().get();
        ListView list = home.findViewById(R.id.lvMenuList);
        waitFor(() -> list.getAdapter().getCount() == 2);
        return home;
    }

    /** Fills in the form, taps "Wedding Feast", confirms it and returns MenuBookingDone's intent. */
    private Intent book(CateringMenuHome home) throws InterruptedException {
        home.findViewById(R.id.imageviewfordob).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2030, 2, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) home.findViewById(R.id.spMenuTime)).setSelection(2);
        ((EditText) home.findViewById(R.id.edtOccasion)).setText("Anniversary");
        ((EditText) home.findViewById(R.id.edtPerson)).setText("120");
        ((EditText) home.findViewById(R.id.edtBudget)).setText("60000");
        ListView list = home.findViewById(R.id.lvMenuList);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        Intent toDetails = shadowOf(home).getNextStartedActivity();
        assertEquals(CateringMenuDetails.class.getName(), toDetails.getComponent().getClassName());
        CateringMenuDetails details =
                Robolectric.buildActivity(CateringMenuDetails.class, toDetails).setup().get();
        assertEquals("Wedding Feast", text(details.getWindow().getDecorView(), R.id.mtitle));
        assertEquals("7-3-2030", text(details.getWindow().getDecorView(), R.id.mdate));
        assertEquals("Anniversary", text(details.getWindow().getDecorView(), R.id.moccasion));
        SliderLayout slider = details.findViewById(R.id.slider);
        waitFor(() -> slider.getCurrentSlider().getDescription().startsWith("Wedding Feast"));

        details.findViewById(R.id.submit).performClick();
        Intent done = next(details);
        assertTrue(backend.requests().contains("/res/umenu.php?p1=9876543210&p2=secret1&p3=1"
                + "&p4=2030-3-7&p5=3&p6=1&p7=Anniversary&p8=120&p9=60000"));
        return done;
    }

    @Test
    public void chooseAndBookAMenu() throws Exception {
        CateringMenuHome home = home();
        ListView list = home.findViewById(R.id.lvMenuList);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Corporate Lunch", text(row, R.id.title));
        assertEquals("Non-Veg", text(row, R.id.type));
        assertEquals("300 - 500", text(row, R.id.price));
        assertEquals("Buffet lunch with tea and coffee", text(row, R.id.description));

        Intent toDone = book(home);
        assertEquals(MenuBookingDone.class.getName(), toDone.getComponent().getClassName());
        MenuBookingDone done = Robolectric.buildActivity(MenuBookingDone.class, toDone).setup().get();
        done.findViewById(R.id.btnShopNow).performClick();
        assertEquals(CateringMenuHome.class.getName(),
                shadowOf(done).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pdfLinkOpensTheMenusPdf() throws Exception {
        CateringMenuHome home = home();
        ListView list = home.findViewById(R.id.lvMenuList);
        list.getAdapter().getView(1, null, list).findViewById(R.id.menupdf).performClick();
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString(), view.getDataString().matches("http://.*/corporate_lunch\\.pdf"));
    }

    @Test
    public void historyListsTheBookingAndCancelsIt() throws Exception {
        CateringMenuHome home = home();
        book(home);
        assertTrue(shadowOf(home).clickMenuItem(R.id.menuhistory));
        Intent toHistory = shadowOf(home).getNextStartedActivity();
        MenuBookingHistory history =
                Robolectric.buildActivity(MenuBookingHistory.class, toHistory).setup().get();
        ListView list = history.findViewById(R.id.lvMenuHistory);
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Wedding Feast", text(row, R.id.tvBNo));
        assertEquals("New", text(row, R.id.tvMenuStatus));

        row.findViewById(R.id.tvMenuStatus).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(reason).getView()).setText("Plans changed");
        reason.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Order canceled".equals(ShadowToast.getTextOfLatestToast()));
        history = Robolectric.buildActivity(MenuBookingHistory.class, toHistory).setup().get();
        ListView again = history.findViewById(R.id.lvMenuHistory);
        waitFor(() -> again.getAdapter().getCount() == 1);
        assertEquals("Cancelled by User", text(again.getAdapter().getView(0, null, again), R.id.tvMenuStatus));
    }
}
