/*
 * Maps each of twelve buttons to one screen and, whenever the screen comes to the foreground,
 * records "home" under lastactivity in the shared "Preference" file. onCreate sets up the toolbar
 * first and then routes every button through openOnClick, which attaches a listener that starts
 * the named activity on a tap.
 */
package in.ixdaro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

public class MainHome2 extends AppCompatActivity {
    /**
     * This is the same file name the history screens use, so they all read and write one
     * preference store.
     */
    public static final String PREFS_NAME = "Preference";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_home2);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        openOnClick(R.id.btnOrderFood, OrderBookingHome.class);
        openOnClick(R.id.btnTableBooking, TableBookingHome.class);
        openOnClick(R.id.btnRoomBooking, HotelRoomHome.class);
        openOnClick(R.id.btnBanquet, BanquetHome.class);
        openOnClick(R.id.btnCateringMenu, CateringMenuHome.class);
        openOnClick(R.id.btnOffers, Offers.class);
        openOnClick(R.id.btnNotifications, NotificationList.class);
        openOnClick(R.id.btnMyOrders, CartHistory.class);
        openOnClick(R.id.btnProfile, UserProfile.class);
        openOnClick(R.id.btnReview, UserReview.class);
        openOnClick(R.id.btnBranch, SelectBranch.class);
        openOnClick(R.id.btnLogin, Login.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // a login started from here, or from a screen that doesn't name itself, comes back here
        getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putString("lastactivity", "home").apply();
    }

    /**
     * The id must belong to a Button in activity_main_home2. Otherwise findViewById returns null
     * and setOnClickListener throws during onCreate.
     */
    void openOnClick(int buttonId, final Class<?> screen) {
        Button btn = findViewById(buttonId);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intenttogo = new Intent(getApplicationContext(), screen);
                startActivity(intenttogo);
            }
        });
    }
}
