/*
 * Binds menu-history rows to a list view, colours each row's status, and lets the user cancel a
 * row whose status is "New". Tapping such a status opens a yes/no dialog and then a text dialog
 * for a reason. OK starts UserCancelMenu, which sends the saved mobile and password, the row's
 * number and the reason in a GET request, and shows a toast when the reply reports success. The
 * orderNo and reason fields carry values from the tap to the background task. filter and remove
 * rebuild or shrink the shown list from the full list given to the constructor.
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

public class AdapterForMenuHistory extends ArrayAdapter<MenuHistory> {

    Context context;
    /**
     * The same list handed to ArrayAdapter, so changing it here changes what the list view shows.
     */
    List<MenuHistory> displayedItems;
    LayoutInflater inflater;
    /**
     * Full set of rows that filter copies from; no code in this class changes it.
     */
    List<MenuHistory> allItems;

    public static final String PREFS_NAME = "Preference";
    /**
     * Last reason typed in the cancel dialog, sent as the fourth request parameter.
     */
    private String reason = "";
    /**
     * orderNo holds the number of the last "New" row whose status was tapped; the OK button in
     * showInputDilog reads it when pressed.
     */
    String mobile, password, orderNo;


    public AdapterForMenuHistory(Context context, int resourceId, List<MenuHistory> items, List<MenuHistory> allItems) {
        super(context, resourceId, items);
        this.context = context;
        this.displayedItems = items;
        this.allItems = allItems;
        inflater = LayoutInflater.from(context);
        // Credentials are read once, here; a missing key gives the empty string, which is then
        // sent as is.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.mobile = settings.getString("mobile", "");
        this.password = settings.getString("password", "");
    }

    /* private view holder class */
    private class ViewHolder {
        TextView bsno;
        TextView btitle;
        TextView btype;
        TextView bdate;
        TextView btime;
        TextView bdesc;
        TextView bstatus;
    }

    /**
     * Reuses a recycled row when the list supplies one, finding its child views only on first
     * inflation and keeping them in the tag so later binds skip findViewById.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.menu_history_sub_layout, null);
            holder.bsno = convertView.findViewById(R.id.tvBsno);
            holder.btitle = convertView.findViewById(R.id.tvBNo);
            holder.btype = convertView.findViewById(R.id.tvBType);
            holder.bdate = convertView.findViewById(R.id.tvBDate);
            holder.btime = convertView.findViewById(R.id.tvBtime);
            holder.bstatus = convertView.findViewById(R.id.tvMenuStatus);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.bsno.setText(displayedItems.get(position).getBsno());
        holder.btitle.setText(displayedItems.get(position).getBtitle());
        holder.btype.setText("Type: " + (displayedItems.get(position).getBtype()));
        holder.bdate.setText(displayedItems.get(position).getBdate());
        holder.btime.setText(displayedItems.get(position).getBtime());
        holder.bstatus.setText(displayedItems.get(position).getBstatus());

        // Every branch sets a colour, so a recycled row never keeps the colour of the row it
        // showed before; any status other than the four named ones gets red, the same as
        // "Cancelled by User".
        if (displayedItems.get(position).getBstatus().equals("New")) {

            convertView.findViewById(R.id.tvMenuStatus).setBackgroundColor(Color.BLUE);

        } else if (displayedItems.get(position).getBstatus().equals("Confirmed")) {

            convertView.findViewById(R.id.tvMenuStatus).setBackgroundColor(Color.GREEN);

        } else if (displayedItems.get(position).getBstatus().equals("Cancelled by Admin")) {

            convertView.findViewById(R.id.tvMenuStatus).setBackgroundColor(Color.MAGENTA);

        } else if (displayedItems.get(position).getBstatus().equals("Cancelled by User")) {

            convertView.findViewById(R.id.tvMenuStatus).setBackgroundColor(Color.RED);

        } else {

            convertView.findViewById(R.id.tvMenuStatus).setBackgroundColor(Color.RED);

        }



        // A new listener replaces the old one on every bind and captures the current position, so
        // a tap acts on the row shown now; rows with any status other than "New" ignore the tap.
        convertView.findViewById(R.id.tvMenuStatus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (displayedItems.get(position).getBstatus().equals("New")) {

                    orderNo = displayedItems.get(position).getBsno();

                    new android.app.AlertDialog.Builder(context)
                            .setTitle("Cancel Menu")
                            .setMessage("Are you sure whant to cancel this Menu?")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // The reason dialog opens only after Yes; No just closes this
                                    // one.
                                    showInputDilog();

                                }})
                            .setNegativeButton("No", null).show();

                }

            }
        });
        return convertView;
    }


    /**
     * Asks for a free-text reason. OK stores it and starts the cancel request with orderNo as it
     * stands at that moment; Cancel closes the dialog and sends nothing. An empty reason is still
     * sent.
     */
    public void showInputDilog() {

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle("Kindly provide Resone to cancel this Menu");

        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE);
        builder.setView(input);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                reason = input.getText().toString();

                UserCancelMenu task = new UserCancelMenu();
                // Order matters: doInBackground sends params 0 to 3 as p1 to p4, so mobile,
                // password, orderNo, reason.
                task.execute(mobile, password, orderNo, reason);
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
     * Runs the cancel request off the main thread; onPostExecute then reports the result on the
     * main thread.
     */
    public class UserCancelMenu extends AsyncTask<String, Void, String> {

        String mobile, name, password;

        /**
         * Expects a JSON object holding an "item" array; the first element whose "p1" is "0" shows
         * "Order canceled" and ends the loop. Any other reply shows nothing, and a body that is
         * empty or not JSON throws JSONException, which is only logged. The list rows are not
         * changed here.
         */
        @Override
        protected void onPostExecute(String s) {

            if (s != null) {
                try {

                    JSONObject json = new JSONObject(s);

                    //set values from json string
                    JSONArray jarray = json.getJSONArray("item");

                    for (int i=0; i<jarray.length(); i++) {

                        JSONObject menuItemObj = jarray.getJSONObject(i);

                        if (menuItemObj.get("p1").toString().equals("0")) {
                            Toast.makeText(context, "Order canceled", Toast.LENGTH_LONG).show();
                            return;

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Each parameter is URL-encoded as UTF-8 before being joined into the query, so spaces or
         * '&' in the reason stay inside p4. The response lines are joined with no separator, which
         * drops line breaks but leaves a JSON body parseable.
         */
        @Override
        protected String doInBackground(String... params) {
            mobile = params[0];
            password = params[1];
            String data = "";
            String tempdata = "";
            try {

                String url = "http://shop.example/res/gmenuhistory2.php?p1="+URLEncoder.encode(params[0], "UTF-8")+"&p2="+URLEncoder.encode(params[1], "UTF-8")+"&p3="+URLEncoder.encode(params[2], "UTF-8")+"&p4="+URLEncoder.encode(params[3], "UTF-8");
                URL u = new URL(url);
                HttpURLConnection con = (HttpURLConnection) u.openConnection();
                con.setRequestMethod("GET");
                con.connect();
                InputStream d = con.getInputStream();
                if (d != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(d));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        data = data + line;
                    }
                    reader.close();
                    tempdata = data;
                }
                con.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
                // return whatever was read before the failure
                tempdata = data;
            }
            return tempdata;
        }
    }






    /**
     * Trims and lower-cases the query, then rebuilds displayedItems in place from allItems: a
     * blank query restores every row, otherwise only rows whose lower-cased title contains the
     * query stay, so "pan" keeps the title "Paneer Menu". allItems must be a different list object
     * from displayedItems, because displayedItems is emptied before allItems is read.
     */
    public void filter(String charText) {
        charText = charText.trim().toLowerCase();

        if (charText.trim().length() < 1) {
            displayedItems.removeAll(displayedItems);
            for (MenuHistory wp : allItems) {
                displayedItems.add(wp);
            }
        } else {

            if (charText.length() > 0) {
                displayedItems.removeAll(displayedItems);
                for (MenuHistory wp : allItems) {
                    String m = wp.getBtitle().toString().toLowerCase();
                    if (m.contains(charText)) {
                        displayedItems.add(wp);
                    }
                }
            }

        }
        notifyDataSetChanged();
    }

    /**
     * Removes from the shown list only; allItems keeps the row, so the next filter call brings it
     * back.
     */
    @Override
    public void remove(MenuHistory object) {
        displayedItems.remove(object);
        notifyDataSetChanged();
    }
}
