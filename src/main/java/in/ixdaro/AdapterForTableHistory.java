/*
 * Binds a list of TableHistory booking rows to a list view and lets the user cancel a booking
 * whose status is "New". getView fills each row and colours its status label. Tapping a "New"
 * label stores that row's tsno in par3 and asks for confirmation; showInputDilog then collects a
 * reason and starts UserCancelTable. UserCancelTable sends par1, par2, par3 and the reason in the
 * background and shows a toast when the reply reports success. filter and remove rebuild or shrink
 * displayedItems from allItems and refresh the view.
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

public class AdapterForTableHistory extends ArrayAdapter<TableHistory> {

    /**
     * Name of the SharedPreferences file that the constructor reads the stored mobile and password
     * from.
     */
    public static final String PREFS_NAME = "Preference";
    /**
     * Rows currently shown. This is the same list given to the ArrayAdapter constructor, so
     * getView reads it by position and filter and remove change it in place.
     */
    List<TableHistory> displayedItems;
    /**
     * Full set that filter copies from; nothing in this class changes it.
     */
    List<TableHistory> allItems;
    Context context;
    LayoutInflater inflater;
    private String reason = "";
    /**
     * par1 and par2 hold the stored mobile and password, read once at construction. par3 is set to
     * the tapped row's tsno just before the dialogs open and is shared by all rows, so it holds
     * the last row tapped.
     */
    String par1, par2,par3;

    public AdapterForTableHistory(Context context, int resource,
                                  List<TableHistory> items,
                                  List<TableHistory> allItems) {
        super(context, resource, items);
        this.context = context;
        this.displayedItems = items;
        this.allItems = allItems;
        inflater = LayoutInflater.from(context);

        // Both values default to an empty string when nothing is stored, and they are not re-read
        // later, so a change to the preferences needs a new adapter.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        par1 = settings.getString("mobile", "");
        par2 = settings.getString("password", "");
    }

    /**
     * Caches the six row TextViews so a recycled row view skips its findViewById lookups.
     */
    private class ViewHolder {
        TextView tsno,tno,ttype,bdate,btime,tstatus;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // A null convertView means no row can be recycled, so a new one is inflated and its views
        // are cached in the tag; otherwise the cached holder is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.table_history_sub_layout, null);
            holder.tsno = convertView.findViewById(R.id.tvtsno);
            holder.tno = convertView.findViewById(R.id.tvTableNo);
            holder.ttype = convertView.findViewById(R.id.tvTableType);
            holder.bdate = convertView.findViewById(R.id.tvTbookDate);
            holder.btime = convertView.findViewById(R.id.tvTbookTime);
            holder.tstatus = convertView.findViewById(R.id.tvTableStatus);


            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tsno.setText("Booking ID # "+displayedItems.get(position).getTsno());
        holder.tno.setText(displayedItems.get(position).getTno());
        holder.ttype.setText("Type: "+displayedItems.get(position).getTtype());
        holder.bdate.setText(displayedItems.get(position).getBdate());
        holder.btime.setText(displayedItems.get(position).getBtime());
        holder.tstatus.setText(displayedItems.get(position).getTstatus());




        // The match is exact and case-sensitive, and getTstatus must not return null. New is blue,
        // Confirmed green and Cancelled by Admin magenta; Cancelled by User and any other text are
        // red, so "confirmed" in lower case falls to red.
        if(displayedItems.get(position).getTstatus().equals("New")){
            convertView.findViewById(R.id.tvTableStatus).setBackgroundColor(Color.BLUE);
        }else if(displayedItems.get(position).getTstatus().equals("Confirmed")){
            convertView.findViewById(R.id.tvTableStatus).setBackgroundColor(Color.GREEN);
        }else if(displayedItems.get(position).getTstatus().equals("Cancelled by Admin")){
            convertView.findViewById(R.id.tvTableStatus).setBackgroundColor(Color.MAGENTA);
        }
        else if(displayedItems.get(position).getTstatus().equals("Cancelled by User")){
            convertView.findViewById(R.id.tvTableStatus).setBackgroundColor(Color.RED);
        }
        else{
            convertView.findViewById(R.id.tvTableStatus).setBackgroundColor(Color.RED);
        }



        // The listener is set again on every call so a recycled view acts on its current position,
        // not the one it was first built for.
        convertView.findViewById(R.id.tvTableStatus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only rows still "New" can be cancelled; a tap on any other status does nothing.
                if(displayedItems.get(position).getTstatus().equals("New")){
                    par3=displayedItems.get(position).getTsno();

                    new android.app.AlertDialog.Builder(context)
                            .setTitle("Cancel Table")
                            .setMessage("Are you sure whant to cancel this table?")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {


                                    // Yes only leads to the reason prompt; nothing is sent until
                                    // OK is pressed there, and No or Cancel leave the booking as
                                    // it is.
                                    showInputDilog();


                                }

                            }
                            )
                            .setNegativeButton("No", null).show();
                }

            }
        });


        // Return the completed view to render on screen


        return convertView;


    }

    /**
     * Shows a dialog with one text field and, on OK, starts the cancel request with whatever text
     * the field holds, an empty reason included.
     */
    public void showInputDilog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle("Kindly provide Resone to cancel this table");

// Set up the input
        final EditText input = new EditText(this.context);
// Plain short text for the cancellation reason
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE);
        builder.setView(input);

// Set up the buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Kept in a field and passed as the fourth argument, which becomes p4 in the
                // request.
                reason = input.getText().toString();


                //call server
                UserCancelTable task=  new UserCancelTable();
                task.execute(par1, par2,par3,reason);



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
     * Runs the cancel request off the main thread. doInBackground does the network call and
     * returns the raw reply, and onPostExecute parses it on the main thread, where the toast can
     * be shown.
     */
    public class UserCancelTable extends AsyncTask<String, Void, String> {



        /**
         * mobile and password are copied from the first two arguments in doInBackground.
         */
        String mobile, password,name;


        protected void onPostExecute(String json) {



            // A null reply is skipped. An empty or malformed reply makes JSONObject throw, which
            // is caught and only printed, so the user sees nothing.
            if(json !=null) {
                try {

                  // The reply must be an object with an "item" array. Each element's p1 is
                  // compared as text; the first "0" shows the toast and stops the loop, and if
                  // none is "0" nothing is shown.
                  JSONArray user = new JSONObject(json).getJSONArray("item");

                    for (int i = 0; i < user.length(); i++) {



                        JSONObject m=user.getJSONObject(i);
                        String error=m.get("p1").toString();

                        if(error.equals("0")){
                            Toast.makeText(context, "Order canceled", Toast.LENGTH_LONG).show();
                            break;
                        }







                    }
                }catch (JSONException js){
                    js.printStackTrace();
                }
            }
        }


        /**
         * Expects four arguments in the order par1, par2, par3, reason, as passed by
         * showInputDilog. Each is URL-encoded as UTF-8 and sent as p1 to p4 of a GET request.
         */
        protected String doInBackground(String... params) {
            mobile = params[0];
            password = params[1];
            String tempdata = "";
            String buffer = "";

            try {

                String u = "http://booking-service.example/res/gtablehistory2.php?p1=" + URLEncoder.encode(params[0], "UTF-8") + "&p2=" + URLEncoder.encode(params[1], "UTF-8")+ "&p3=" + URLEncoder.encode(params[2], "UTF-8")+ "&p4=" + URLEncoder.encode(params[3], "UTF-8");

                URL url = new URL(u);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.connect();
                InputStream is = conn.getInputStream();

                if (is != null) {

                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));

                    String line = "";
                    // Lines are joined without their line breaks; JSON treats breaks between
                    // tokens as whitespace, so parsing is unaffected.
                    while ((line = reader.readLine()) != null) {
                        buffer += line;
                    }
                    reader.close();
                    tempdata = buffer;

                }
                conn.disconnect();
            } catch (Exception e) {
                // On any failure the text read so far is returned, or an empty string if nothing
                // was read, so onPostExecute gets a string rather than null.
                e.printStackTrace();
                tempdata = buffer;
            }

            return tempdata;
        }
    }



    /**
     * Rebuilds displayedItems from allItems in their original order. Blank or whitespace-only text
     * restores every row; otherwise a row stays when its lower-cased tno contains the trimmed,
     * lower-cased query. For example, " A5 " becomes "a5" and keeps a row whose tno is "Table A5".
     */
    public void filter(String charText) {

        String lcCharText = charText.trim().toLowerCase();

        if (lcCharText.trim().length() < 1) {

            // Calling removeAll with the list itself empties it before the copy, so repeated calls
            // don't stack duplicates.
            displayedItems.removeAll(displayedItems);
            for (TableHistory wp : allItems) {


                displayedItems.add(wp);

            }

        } else if (lcCharText.length() > 0) {
            displayedItems.removeAll(displayedItems);
            for (TableHistory wp : allItems) {
                String m=wp.getTno().toString().toLowerCase();
                if (m.contains(lcCharText)) {

                    displayedItems.add(wp);

                }



            }

        }
        // Tells the list view to redraw from the new contents.
        notifyDataSetChanged();

    }

    /**
     * Removes only from displayedItems, so the next filter call restores the row from allItems.
     */
    @Override
    public void remove(TableHistory object) {
        displayedItems.remove(object);
        notifyDataSetChanged();
    }



}
