/*
 * Robolectric tests of the user's profile, photo, review and offers screens, each run against a
 * fresh Backend with the seed's user already logged in through the shared preferences. The profile
 * test reads the profile, edits it on the screen the profile screen starts, and checks the new
 * values in preferences, on the reopened screen and on the server. The photo test serves a
 * generated PNG through the Gallery provider as the picked picture and checks that its upload is
 * stored under the user's mobile number. The review test checks the word shown for each star
 * count, the exact request a submit sends, and refusal both by the server and on a failed
 * connection. The offers test checks each branch's offer row, including the struck-through old
 * price and the veg label drawable.
 */
package in.ixdaro;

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
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.RatingBar;
import android.widget.TextView;

import in.ixdaro.backend.Backend;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Started in setUp and stopped in tearDown, so each test sees only the seed data and its own
     * changes.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        // Writes mobile, password, user type and branch 1 into the "Preference" file before any
        // screen opens, so every screen starts logged in.
        logIn();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void userProfileEditedInProfileComesBack() throws Exception {
        UserProfile shown = open(UserProfile.class);
        // The profile arrives over HTTP after setup, so the name is polled first and the other
        // fields are read only once it has appeared.
        waitFor(() -> text(shown, R.id.fullname).equals("Asha Rao"));
        assertEquals("9876543210", text(shown, R.id.mno));
        assertEquals("asha@example.com", text(shown, R.id.emailid));
        assertEquals("12 Hill Road", text(shown, R.id.homeaddress));

        shown.findViewById(R.id.editeprofile).performClick();
        // next waits until the tap has started an activity, and open fails unless that intent
        // names Profile.
        Profile edit = open(next(shown), Profile.class);
        waitFor(() -> text(edit, R.id.city).equals("Pune"));
        assertEquals("Asha Rao", text(edit, R.id.fullname));
        type(edit, R.id.fullname, "Asha K Rao");
        type(edit, R.id.emailid, "asha.rao@example.com");
        type(edit, R.id.city, "Mumbai");
        // The '#' and '&' check that the form is encoded, because the server splits fields on '&'
        // and an unencoded address would come back cut short.
        type(edit, R.id.homeaddress, "Flat #4, 7 Lake View & Co");
        edit.findViewById(R.id.submit).performClick();
        // The second tap comes while the first request may still be pending; the test requires
        // only that the screen finishes and that the saved values match.
        edit.findViewById(R.id.submit).performClick(); // a second tap before the first answer
        waitFor(edit::isFinishing);
        // The new name must also be written to local preferences, not only sent to the server.
        assertEquals("Asha K Rao", prefs().getString("name", ""));

        // The screen started after the edit finishes must be UserProfile, and it must show the
        // values the server now holds.
        UserProfile again = open(next(edit), UserProfile.class);
        waitFor(() -> text(again, R.id.fullname).equals("Asha K Rao"));
        assertEquals("asha.rao@example.com", text(again, R.id.emailid));
        assertEquals("Flat #4, 7 Lake View & Co", text(again, R.id.homeaddress));
        // Read from the server's record, because the city is not shown on UserProfile.
        assertEquals("Mumbai", backend.user("9876543210").get("city"));
    }

    /** The gallery: serves one picture file as image/png. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so the test can set the file before Robolectric creates the provider; it is
         * shared by every instance.
         */
        static File picture;
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Ignores the uri and mode and always opens the one picture read-only, so any path
            // under the authority gives the same bytes.
            return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        /**
         * Only getType and openFile are used to pick a photo; query gives null and the write
         * operations change nothing.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void pickedPhotoIsUploadedAndItsNameSaved() throws Exception {
        Gallery.picture = File.createTempFile("pick", ".png");
        Gallery.picture.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(Gallery.picture)) {
            // An 8x8 bitmap compressed to PNG at quality 100 gives a small, valid picture file for
            // the upload.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The authority must match the one in the content uri returned as the picked result below.
        Robolectric.setupContentProvider(Gallery.class, "in.ixdaro.test.gallery");
        // Maps the png extension to image/png for this test, so the app can derive a type from the
        // file name.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");

        ProfilePhoto screen = open(ProfilePhoto.class);
        // Waits until the screen has stored the current photo name; the null default means any
        // stored value, even an empty one, ends the wait.
        waitFor(() -> prefs().getString("profileimg", null) != null);
        screen.findViewById(R.id.buttonUpload).performClick(); // no photo picked yet: nothing to send

        screen.findViewById(R.id.imageView).performClick();
        // The tap must start an activity for a result; its intent is handed back in receiveResult
        // so the screen's result handler takes the content uri.
        Intent chooser = shadowOf(screen).peekNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://in.ixdaro.test.gallery/picture.png")));
        screen.findViewById(R.id.buttonUpload).performClick();
        // The toast is the only sign that the upload's answer has been handled, so it is polled
        // for.
        waitFor(() -> "Photo Updated".equals(ShadowToast.getTextOfLatestToast()));

        String photo = backend.user("9876543210").get("photo");
        // The server stores the upload under the file name the app sent, which must be the mobile
        // number plus ".png".
        assertEquals("9876543210.png", photo);
        waitFor(() -> photo.equals(prefs().getString("profileimg", "")));
        // Unlike the profile and review screens, this one must stay open after a successful
        // upload.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void reviewWordsFollowStarsAndSubmitIsSentOrRefused() throws Exception {
        UserReview review = open(UserReview.class);
        RatingBar stars = review.findViewById(R.id.userRating);
        // Indexed by rating minus 1, so a rating of 4 must show words[3], "better".
        String[] words = {"worst", "bad", "OK", "better", "best"};
        for (int i = 1; i <= 5; i++) {
            stars.setRating(i);
            assertEquals(words[i - 1], text(review, R.id.rtnote));
        }
        stars.setRating(4);
        // The '&' and spaces check the query encoding: the expected request below has "%26" and
        // '+' for them.
        type(review, R.id.userreview, "Tasty & quick");
        review.findViewById(R.id.submit).performClick();
        // Two taps before the answer arrives; the test requires the screen to finish and this
        // exact request to be among those the server recorded.
        review.findViewById(R.id.submit).performClick(); // a second tap before the first answer
        waitFor(review::isFinishing);
        assertEquals("Review Successfully Sent", ShadowToast.getTextOfLatestToast());
        // requests() holds each path with its raw query, so the app must send GET parameters in
        // exactly this form; the float rating is sent as "4.0".
        assertTrue(backend.requests().contains("/res/urate.php?p1=9876543210&p2=4.0&p3=Tasty+%26+quick"));

        // The test expects the server to refuse a review for this number.
        prefs().edit().putString("mobile", "9000000001").commit();
        UserReview refused = open(UserReview.class);
        refused.findViewById(R.id.submit).performClick();
        waitFor(() -> "Review not Successfully Sent".equals(ShadowToast.getTextOfLatestToast()));
        // A refused review must leave the screen open.
        assertFalse(refused.isFinishing());
        // Port 1 makes the app's connection through the proxy fail; tearDown's stop clears the
        // property again.
        System.setProperty("http.proxyPort", "1"); // the network fails while the review is sent
        // Reset so the wait below cannot pass on the identical toast from the refusal above.
        ShadowToast.reset();
        open(UserReview.class).findViewById(R.id.submit).performClick();
        waitFor(() -> "Review not Successfully Sent".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void offersListTheBranchOffersWithOldPriceStruck() throws Exception {
        Offers offers = open(Offers.class);
        // Branch 1 comes from logIn; the list must hold exactly one offer row.
        View row = row(list(offers, R.id.listViewOffer, 1), 0);
        assertEquals("Butter Chicken", text(row, R.id.itemtitle));
        assertEquals("Main", text(row, R.id.itemcourse));
        TextView old = row.findViewById(R.id.itemprice);
        assertEquals("Old : 260", old.getText().toString());
        // The old price must have the strike-through paint flag set, not only the text.
        assertTrue((old.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("New : 230", text(row, R.id.itemnewprice));
        // getCreatedFromResId tells which drawable resource backs the label, nonveg here.
        assertEquals(R.drawable.nonveg, shadowOf(row.findViewById(R.id.itemlabel).getBackground()).getCreatedFromResId());

        // A new branch id changes the offers request, so the screen must list branch 2's single
        // offer.
        prefs().edit().putString("branchid", "2").commit();
        View other = row(list(open(Offers.class), R.id.listViewOffer, 1), 0);
        assertEquals("Paneer Tikka, New : 150", text(other, R.id.itemtitle) + ", " + text(other, R.id.itemnewprice));
        assertEquals(R.drawable.veg, shadowOf(other.findViewById(R.id.itemlabel).getBackground()).getCreatedFromResId());
    }
}
