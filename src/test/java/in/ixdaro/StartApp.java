/*
 * Launches the package's launcher activity under Robolectric with native graphics and polls the
 * main looper for up to 10 s for the first activity it starts. It builds that activity if one
 * started, otherwise keeps the launcher screen. It then draws the screen's decor view into a
 * bitmap, saves it as target/screenshots/start.png and prints what was shown.
 */
package in.ixdaro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import in.ixdaro.backend.Backend;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The README's start command: Robolectric launches the manifest's launcher activity against the
 *  stand-in backend, follows it to the first screen it leads to, and saves a picture of that screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Started before the launch so the proxy properties are set before the app makes any
        // request; the finally block stops it even if drawing or saving fails.
        Backend backend = Backend.start();
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The class comes from the launch intent the package manager builds from the manifest,
            // so the test follows whichever activity is the launcher.
            Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity a = Robolectric.buildActivity(cls, launch).setup().get();
            System.out.println("Launched: " + cls.getSimpleName());
            Intent next = null;
            // Each pass idles the main looper and checks for a started activity every 20 ms; the
            // loop ends at the first one found or after 10 s with next still null.
            for (long end = System.currentTimeMillis() + 10_000; next == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(a).getNextStartedActivity();
            }
            if (next != null) {
                a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
            // Runs pending main-thread work so the chosen screen has laid itself out before its
            // size is read.
            shadowOf(Looper.getMainLooper()).idle();
            View root = a.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size; with NATIVE graphics mode, draw
            // produces real pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File out = new File("target/screenshots/start.png");
            // Creates target/screenshots relative to the working directory if it does not exist
            // yet.
            out.getParentFile().mkdirs();
            try (FileOutputStream fos = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            System.out.println("First screen: " + a.getClass().getSimpleName() + " (picture: " + out + ")");
        } finally {
            backend.stop();
        }
    }
}
