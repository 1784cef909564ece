/*
 * Robolectric tests of the app's push-notification path, each run against a fresh Backend whose
 * HTTP server the app reaches through the proxy properties that Backend.start sets. The first test
 * saves credentials, opens Splash and takes the two services it starts in order. It runs
 * registration to put a token in preferences, then runs the update service and polls the server's
 * user record until it holds that token. The second test feeds two messages to the listener
 * service, then checks that the list shows the newer one first and that tapping it puts only the
 * code on the clipboard and in a toast.
 */
package in.ixdaro;

import static in.ixdaro.Screens.list;
import static in.ixdaro.Screens.open;
import static in.ixdaro.Screens.prefs;
import static in.ixdaro.Screens.row;
import static in.ixdaro.Screens.text;
import static in.ixdaro.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import in.ixdaro.backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * Created in setUp and stopped in tearDown, so every test starts from the seed data and the
     * app's proxy settings point at this server.
     */
    private Backend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // stop also clears the proxy properties, so a later test cannot reach a server that has
        // already been shut down.
        backend.stop();
    }

    @Test
    public void splashRegistersTokenAndBackendHoldsItForTheUser() throws Exception {
        prefs().edit().putString("mobile", "9876543210").putString("password", "secret1").commit();
        open(Splash.class);

        // Splash starts both services; the host runs them, registration first
        Intent register = shadowOf(app).getNextStartedService();
        // Services come back in the order Splash started them, and the assertions below require
        // registration to come first.
        Intent update = shadowOf(app).getNextStartedService();
        assertEquals(MyGcmRegistrationService.class.getName(), register.getComponent().getClassName());
        assertEquals(GcmTokenUpdateService.class.getName(), update.getComponent().getClassName());
        // handleIntent runs the IntentService work on the test thread, so the token is in
        // preferences when the call returns and before the update service starts.
        Robolectric.buildIntentService(MyGcmRegistrationService.class, register).create().handleIntent();
        String token = prefs().getString("token", "");
        assertFalse(token.isEmpty());

        Robolectric.buildService(GcmTokenUpdateService.class, update).create().startCommand(0, 1);
        // The update reaches the server asynchronously, so this polls; backend.user returns a
        // fresh copy on each call, so every poll sees the current record.
        waitFor(() -> token.equals(backend.user("9876543210").get("token")));
    }

    /**
     * Delivers one message per call through the listener's startCommand; the intent carries the
     * same action and extras a delivered push would.
     */
    private static void push(String message) {
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE");
        gcm.putExtra("from", "YOUR_GCM_SENDER_ID");
        gcm.putExtra("message", message);
        Robolectric.buildService(MyGcmListenerService.class, gcm).create().startCommand(0, 1);
    }

    @Test
    public void pushedMessagesListNewestFirstAndTapCopiesCode() throws Exception {
        push("Welcome to the restaurant");
        push("Weekend offer, use code: WEEK20");

        // Both messages are pushed before the screen is built, so it must find them in whatever
        // the listener stored.
        NotificationList screen = open(NotificationList.class);
        // Waits until the adapter has exactly 2 rows, which also fails the test if either push was
        // lost or duplicated.
        ListView list = list(screen, R.id.listView, 2);
        View first = row(list, 0);
        assertEquals("Weekend offer, use code: WEEK20", text(first, R.id.ntitle));
        assertEquals("Welcome to the restaurant", text(row(list, 1), R.id.ntitle));

        list.performItemClick(first, 0, 0);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("WEEK20", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The toast text is trimmed, so surrounding whitespace in the toast does not fail the
        // comparison.
        assertEquals("WEEK20", ShadowToast.getTextOfLatestToast().trim());
    }
}
