/*
 * Shows a user's room bookings as list rows and lets the user cancel a booking whose status is
 * "New". getView binds each RoomHistory to a recycled row and colours the status label. Tapping a
 * "New" status opens a confirm dialog, then a reason dialog. That dialog's OK runs UserCancelRoom
 * with the stored mobile and password preferences, the booking number kept in par3, and the
 * reason. filter and remove change only the displayed list; filter rebuilds it from allItems.
 */
package in.ixdaro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapterForRoomHistory extends ArrayAdapter<RoomHistory> {

    Context context;
    LayoutInflater inflater;
    /**
     * This is the same list given to the ArrayAdapter constructor, so edits made here show after
     * notifyDataSetChanged.
     */
    List<RoomHistory> displayedItems;
    List<RoomHistory> allItems;
    public static final String PREFS_NAME = "Preference";
    private String reason = "";
    /**
     * par1 and par2 are read once in the constructor. par3 holds the booking number from the last
     * tapped "New" status until the reason dialog sends it.
     */
    String par1,par2,par3;
    public AdapterForRoomHistory(Context context, int resourceId, List<RoomHistory> items,List<RoomHistory> allItems) {
        super(context, resourceId, items);
        this.context = context;
        this.displayedItems = items;
        this.allItems = allItems;
        inflater = LayoutInflater.from(context);
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
        par1 = settings.getString("mobile", "");
        par2 = settings.getString("password", "");
    }

    /**
     * Keeps the row's TextViews in the view tag so recycled rows skip repeated lookups.
     */
    private class ViewHolder {
        TextView rsno,rno,rtype,rdate,rtime,rstatus;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // Only a fresh row is inflated and searched; a recycled row reuses its holder.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.room_history_sub_layout,null);

            holder.rsno = convertView.findViewById(R.id.tvRsno);
            holder.rno = convertView.findViewById(R.id.tvRNo);
            holder.rtype = convertView.findViewById(R.id.tvRType);
            holder.rdate = convertView.findViewById(R.id.tvRDate);
            holder.rtime = convertView.findViewById(R.id.tvRTime);
            holder.rstatus = convertView.findViewById(R.id.tvRStatus);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.rsno.setText(displayedItems.get(position).getRsno());
        holder.rno.setText(displayedItems.get(position).getRno());
        holder.rtype.setText("Type: "+displayedItems.get(position).getRtype());
        holder.rdate.setText(displayedItems.get(position).getRdate());
        holder.rtime.setText(displayedItems.get(position).getRtime());
        holder.rstatus.setText(displayedItems.get(position).getRstatus());

        // Status matching is exact and case-sensitive. For example, "new" matches none of the
        // listed values, falls to the final branch and is shown red.
        if(displayedItems.get(position).getRstatus().equals("New"))
        {
            convertView.findViewById(R.id.tvRStatus).setBackgroundColor(Color.BLUE);
        }
        else if(displayedItems.get(position).getRstatus().equals("Confirmed"))
        {
            convertView.findViewById(R.id.tvRStatus).setBackgroundColor(Color.GREEN);
        }
        else if(displayedItems.get(position).getRstatus().equals("Cancelled by Admin"))
        {
            convertView.findViewById(R.id.tvRStatus).setBackgroundColor(Color.MAGENTA);
        }
        else if(displayedItems.get(position).getRstatus().equals("Cancelled by User"))
        {
            convertView.findViewById(R.id.tvRStatus).setBackgroundColor(Color.RED);
        }
        else
        {
            convertView.findViewById(R.id.tvRStatus).setBackgroundColor(Color.RED);
        }
        convertView.findViewById(R.id.tvRStatus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status is checked at click time, so only rows still showing "New" can start
                // a cancel.
                if(displayedItems.get(position).getRstatus().equals("New"))
                {
                    // Saved in the field because the request is sent later from the reason
                    // dialog's OK handler.
                    par3 = displayedItems.get(position).getRsno();
                    new AlertDialog.Builder(context)
                            .setTitle("Cancel Room")
                            .setMessage("Are you sure whant to cancel this Room?")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    showInputDilog();
                                }
                            }).setNegativeButton("No", null).show();
                }
            }
        });

        return convertView;
    }

    /**
     * Asks for a free-text reason. OK starts UserCancelRoom with par1, par2, par3 and the reason
     * as params[0] to params[3]; Cancel closes the dialog without sending anything.
     */
    public void showInputDilog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Kindly provide Resone to cancel this Room");

// Set up the input
        final EditText input = new EditText(context);
// Specify the type of input expected: a short text message
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE);
        builder.setView(input);

// Set up the buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                reason = input.getText().toString();
                new UserCancelRoom().execute(par1,par2,par3,reason);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }
    /**
     * Refills the displayed list from allItems. A blank query restores all items; otherwise it
     * keeps items whose lowercased room number contains the trimmed, lowercased query. For
     * example, "10" keeps "R101" and drops "R22".
     */
    public void filter(String query) {
        query = query.trim().toLowerCase();
        String s;
        if (query.trim().length() < 1) {
            // Clears the displayed list in place, so the adapter keeps drawing the same list
            // object.
            displayedItems.removeAll(displayedItems);
            for (RoomHistory wp : allItems) {
                displayedItems.add(wp);
            }
        } else if (query.length() > 0) {
            displayedItems.removeAll(displayedItems);
            for (RoomHistory wp : allItems) {
                s = wp.getRno().toString().toLowerCase();
                if (s.contains(query)) {
                    displayedItems.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }
    @Override
    public void remove(RoomHistory object) {
        displayedItems.remove(object);
        notifyDataSetChanged();
    }
    /**
     * Sends the room cancel request off the main thread; onPostExecute then shows the result on
     * the main thread.
     */
    public class UserCancelRoom extends AsyncTask<String, Void, String> {
        String mobile, password, name;
        /**
         * Reads the "item" array and shows one toast at the first element whose p1 is "0", then
         * returns so later elements cannot repeat it; no broadcast is sent. A malformed or empty
         * body throws JSONException, which is caught and printed.
         */
        protected void onPostExecute(String json) {
            if (json != null) {
                try {
                    JSONObject ja = new JSONObject(json);
                    JSONArray user = ja.getJSONArray("item");
                    for (int i = 0; i < user.length(); i++) {
                        JSONObject c = user.getJSONObject(i);
                        if(c.get("p1").toString().equals("0")){
                            Toast.makeText(context, "Room canceled", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                }catch (JSONException js){
                    js.printStackTrace();
                }
            }
        }
        /**
         * Uses the same request pattern as the order cancel. The four params go into a GET query,
         * each URL-encoded as UTF-8, and the reply's lines are joined without separators. On any
         * exception the text buffered so far is returned, so the result is never null.
         */
        protected String doInBackground(String... params) {
            mobile = params[0];
            password = params[1];
            String tempdata = "";
            String buffer = "";
            InputStream is = null;
            try {
                String u = "http://orders.example/res/groomhistory2.php?p1=" + URLEncoder.encode(params[0], "UTF-8") + "&p2=" + URLEncoder.encode(params[1], "UTF-8") + "&p3=" + URLEncoder.encode(params[2], "UTF-8") + "&p4=" + URLEncoder.encode(params[3], "UTF-8");
                URL url = new URL(u);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.connect();
                is = conn.getInputStream();
                if (is != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        buffer += line;
                    }
                    reader.close();
                    tempdata = buffer;
                }
                conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
                tempdata = buffer;
            }
            return tempdata;
        }
    }
}
