package in.ixdaro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the screen tests share: waiting for the app, the next screen, lists, texts, dialogs and the preferences. */
final class Screens {
    private Screens() {
    }

    /** Runs the main looper, moving its clock (Picasso batches its results by it), until done; at most 10 s. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; ; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
        }
    }

    /** The next screen the activity starts, once it has started one. */
    static Intent next(Activity from) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The next screen the activity starts, which must be the expected one. */
    static Intent next(Activity from, Class<?> expected) throws InterruptedException {
        Intent next = next(from);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Builds the screen the intent names, which must be the given one. */
    static <T extends Activity> T open(Intent intent, Class<T> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The list, once it has rows. */
    static ListView list(Activity a, int id) throws InterruptedException {
        ListView list = a.findViewById(id);
        waitFor(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    /** The list, once it has that many rows. */
    static ListView list(Activity a, int id, int rows) throws InterruptedException {
        ListView list = a.findViewById(id);
        waitFor(() -> list.getAdapter().getCount() == rows);
        return list;
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Types the text into the latest dialog's input and presses its positive button. */
    static void answer(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a history row's status, answers "Yes", types the reason and presses OK. */
    static void cancel(View status, String reason) {
        status.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        answer(reason);
    }

    /** Whether tapping a history row's status asks to cancel it. */
    static boolean asksToCancel(View status) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        status.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog() != before;
    }

    static void submitLogin(Login login, String mobile, String password) {
        type(login, R.id.mobileno, mobile);
        type(login, R.id.password, password);
        login.findViewById(R.id.submit).performClick();
    }

    /** Whether a details screen's slider shows a picture. */
    static boolean pictureShown(Activity details) {
        ImageView picture = details.findViewById(R.id.daimajia_slider_image);
        return picture != null && picture.getDrawable() != null;
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Preference", 0);
    }

    /** The seed's verified user, logged in, at branch 1. */
    static void logIn() {
        prefs().edit().putString("mobile", "9876543210").putString("password", "secret1")
                .putString("utype", "user").putString("branchid", "1").commit();
    }
}
