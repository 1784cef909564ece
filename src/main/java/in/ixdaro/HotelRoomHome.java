/*
 * Collects a date and time slot for a room booking, saves them to the "Preference" shared
 * preferences, then opens RoomList. The date field defaults to today, and the calendar icon opens
 * DatePickerFragment, which writes the chosen date into the static DateEdit. The options menu
 * opens RoomBookingHistory.
 */
package in.ixdaro;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Calendar;

public class HotelRoomHome extends AppCompatActivity {
    public static final String PREFS_NAME = "Preference";
    /**
     * Static so the static DatePickerFragment can set the text without an activity reference. It
     * refers to the field of the latest HotelRoomHome.
     */
    static EditText DateEdit;
    SharedPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_room_home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        DateEdit = findViewById(R.id.EdtDate);
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH);
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so +1 gives the calendar month: index 11 with day 2 shows
        // "2-12-" followed by the year.
        DateEdit.setText(day + "-" + (month + 1) + "-" + year);
        findViewById(R.id.imageviewfordob).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new DatePickerFragment();
                newFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });
        Button submit = findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Spinner time = findViewById(R.id.spRoomBookTime);
                // Fetched at submit time, when the values are written.
                settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("roomdate", DateEdit.getText().toString());
                editor.putString("roomtime", time.getSelectedItem().toString());
                // The slot is stored 1-based as text, so the first spinner entry is saved as "1".
                editor.putString("roomtimeindex", (time.getSelectedItemPosition() + 1) + "");
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so RoomList can read the values right away.
                editor.apply();
                Intent intenttogo = new Intent(getApplicationContext(), RoomList.class);
                startActivity(intenttogo);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_room_booking, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The history item opens the booking history; any other item falls through to the
        // superclass.
        if (item.getItemId() == R.id.roomhistory) {
            Intent i = new Intent(getApplicationContext(), RoomBookingHistory.class);
            startActivity(i);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            // The dialog starts on today's date, not on the date already shown.
            return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Same format as the default text, with the month made 1-based.
            DateEdit.setText(day + "-" + (month + 1) + "-" + year);
        }
    }
}
