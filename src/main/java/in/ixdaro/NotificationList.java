/*
 * Shows the stored notifications in the reverse of the order NotiDb returns them, and copies part
 * of a message to the clipboard when it is tapped. onCreate shows a progress dialog and starts
 * FetchNotification, whose background step does nothing. Its onPostExecute reads all rows from
 * NotiDb on the UI thread, wraps each message in a Notification, fills both lists and refreshes
 * AdapterForNotification.
 */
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
    /**
     * Both lists hold the same Notification objects in the same order; tapped positions are looked
     * up in itemlist1.
     */
    ArrayList<Notification> itemlist1;
    ArrayList<Notification> itemlist2;
    NotiDb db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        db = new NotiDb(getApplicationContext());

        itemlist1=new ArrayList<Notification>();
        itemlist2=new ArrayList<Notification>();
        pDialog = new ProgressDialog(NotificationList.this);
        pDialog.setMessage("Loading...");
        pDialog.show();
        FetchNotification task=new FetchNotification();
        // From HONEYCOMB on, the thread-pool executor lets this task run alongside other
        // AsyncTasks instead of waiting behind them on the default serial executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            task.execute();

        ListView list=findViewById(R.id.listView);
        // The adapter is attached after the task starts, but onPostExecute runs on the UI thread
        // only after onCreate returns, so listviewadapter is set by then.
        listviewadapter=new AdapterForNotification(this,R.layout.notification_sub_layout,itemlist1,itemlist2);
        list.setAdapter(listviewadapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Copies the text after the last ':' of the message to the clipboard
                String message = itemlist1.get(position).getNname();
                // For "Your code: 4821" this yields " 4821", trimmed to "4821" for the clip; with
                // no ':' lastIndexOf gives -1 and the whole message is copied. The toast shows the
                // untrimmed text.
                String ccode=message.substring(message.lastIndexOf(":")+1);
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
            // Dismissed first, so the dialog closes even when the list stays empty.
            pDialog.dismiss();
            pDialog=null;

            // The database read happens here on the UI thread, so the task only delays loading
            // until after onCreate.
            List<Noti> notis = db.getAllNotis();

            for (Noti cn : notis) {
                Notification o=new Notification();
                o.setNname(cn.getNmessage());
                itemlist1.add(o);
                itemlist2.add(o);
            }
            // Reverses the order NotiDb returned, so rows A, B, C show as C, B, A; both lists are
            // reversed to stay aligned.
            Collections.reverse(itemlist1);
            Collections.reverse(itemlist2);
            listviewadapter.notifyDataSetChanged();

        }


        @Override
        protected String doInBackground(String... params) {
            return "";
        }


    }

}
