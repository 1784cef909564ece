/*
 * Collects a table booking request: date, time slot, adults and children. The date field starts at
 * today as day-month-year with a 1-based month. The static DatePickerFragment writes the picked
 * date into the same field. Submit saves the choices under the "b…" keys of the shared
 * "Preference" file, which TableBookingDetails later reads, and then opens TableBookingListTable.
 * The options menu leads to TableBookingHistory.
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

public class TableBookingHome extends AppCompatActivity {
    public static final String PREFS_NAME = "Preference";
    /**
     * Static so the static DatePickerFragment can reach it; it points at the field of the most
     * recently created activity.
     */
    static EditText DateEdit;
    static String mydate;
    SharedPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table_booking_home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        DateEdit = findViewById(R.id.EdtDate);
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH);
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so January is 0 and is shown as "1"; the dash format is
        // what TableBookingDetails splits.
        DateEdit.setText(day + "-" + (month + 1) + "-" + year);
        findViewById(R.id.imageviewfordob).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTruitonDatePickerDialog(findViewById(R.id.imageviewfordob));
            }
        });
        Button nob = findViewById(R.id.submit);

        nob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("bdate", ((EditText) findViewById(R.id.EdtDate)).getText().toString()).apply();
                // The visible time label is stored for display.
                editor.putString("btime", ((Spinner) findViewById(R.id.spTableBookTime)).getSelectedItem().toString()).apply();
                String selItem = ((Spinner) findViewById(R.id.spTableBookTime)).getSelectedItemId() + "";
                // The selected item id plus one is stored as the slot index, so id 0 is saved as
                // "1"; this index is what ConformTableBooking sends.
                editor.putString("btimeindex", (Integer.parseInt(selItem) + 1) + "").apply();
                editor.putString("badult", ((Spinner) findViewById(R.id.spNoPerson)).getSelectedItem().toString()).apply();
                editor.putString("bchild", ((Spinner) findViewById(R.id.spNoChild)).getSelectedItem().toString()).apply();
                Intent intenttogo = new Intent(getApplicationContext(), TableBookingListTable.class);
                startActivity(intenttogo);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_table_booking, menu);
        return true;
    }

    public void showTruitonDatePickerDialog(View v) {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.tablehistory) {
            Intent i = new Intent(getApplicationContext(), TableBookingHistory.class);
            startActivity(i);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // The picker opens on today's date, not on the date already in the field.
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Uses the same day-month-year format with the month shifted to 1-based, so the field
            // stays consistent with the default.
            DateEdit.setText(day + "-" + (month + 1) + "-" + year);
        }
    }
}
