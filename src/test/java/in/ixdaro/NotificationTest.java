package in.ixdaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import in.ixdaro.backend.Backend;

import java.util.function.BooleanSupplier;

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
    private Backend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void splashRegistersTokenAndBackendHoldsItForTheUser() throws Exception {
        app.getSharedPreferences("Preference", 0).edit()
                .putString("mobile", "9876543210").putString("password", "secret1").commit();
        Robolectric.buildActivity(Splash.class).setup();

        // Splash starts both services; the host runs them, registration first
        Intent register = shadowOf(app).getNextStartedService();
        Intent update = shadowOf(app).getNextStartedService();
        assertEquals(MyGcmRegistrationService.class.getName(), register.getComponent().getClassName());
        assertEquals(GcmTokenUpdateService.class.getName(), update.getComponent().getClassName());
        Robolectric.buildIntentService(MyGcmRegistrationService.class, register).create().handleIntent();
        String token = app.getSharedPreferences("Preference", 0).getString("token", "");
        assertFalse(token.isEmpty());

        Robolectric.buildService(GcmTokenUpdateService.class, update).create().startCommand(0, 1);
        waitFor(() -> token.equals(backend.user("9876543210").get("token")));
    }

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

        NotificationList screen = Robolectric.buildActivity(NotificationList.class).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Weekend offer, use code: WEEK20", ((TextView) first.findViewById(R.id.ntitle)).getText().toString());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("Welcome to the restaurant", ((TextView) second.findViewById(R.id.ntitle)).getText().toString());

        list.performItemClick(first, 0, 0);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("WEEK20", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("WEEK20", ShadowToast.getTextOfLatestToast().trim());
    }
}
