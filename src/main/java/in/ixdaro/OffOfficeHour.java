/*
 * Information screen whose single button goes back to MainHome2 and closes this screen. CLEAR_TOP
 * removes any activities stacked above an existing MainHome2, so the user lands back on it.
 */
package in.ixdaro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class OffOfficeHour extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_off_office_hour);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Button btn=findViewById(R.id.btnShopNow);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(getApplicationContext(),MainHome2.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                // Removes this screen even when there was no MainHome2 in the task to return to.
                finish();
            }
        });
    }

}
