package in.ixdaro;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NotificationList extends AppCompatActivity {
    public static final String PREFS_NAME = "Preference";
    ProgressDialog pDialog;
    AdapterForNotification listviewadapter;
    ArrayList<Notification> catelist1;
    ArrayList<Notification> catelist2;
    NotiDb db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        db = new NotiDb(getApplicationContext());

        catelist1=new ArrayList<Notification>();
        catelist2=new ArrayList<Notification>();
        pDialog = new ProgressDialog(NotificationList.this);
        pDialog.setMessage("Loading...");
        pDialog.show();
        FetchNotification date1=new FetchNotification();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            date1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            date1.execute();

        ListView list=(ListView)findViewById(R.id.listView);
        listviewadapter=new AdapterForNotification(this,R.layout.notification_sub_layout,catelist1,catelist2);
        list.setAdapter(listviewadapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Copies the text after the last ':' of the message to the clipboard
                String Notification = catelist1.get(position).getNname();
                String ccode=Notification.substring(Notification.lastIndexOf(":")+1);
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label",ccode.trim());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getApplicationContext(), ccode, Toast.LENGTH_LONG).show();

            }
        });
    }
    public class FetchNotification  extends AsyncTask<String, Void, String> {

        @Override
        protected void onPostExecute(String json) {
            pDialog.dismiss();
            pDialog=null;

            List<Noti> contacts = new ArrayList<Noti>();
            contacts=db.getAllContacts();

            for (Noti cn : contacts) {
                Notification o=new Notification();
                o.setNname(cn.getNmessage());
                catelist1.add(o);
                catelist2.add(o);
            }
            Collections.reverse(catelist1);
            Collections.reverse(catelist2);
            listviewadapter.notifyDataSetChanged();

        }


        @Override
        protected String doInBackground(String... params) {
            return "";
        }


    }

}
