/*
 * Shows a user's order history as list rows and lets the user cancel an order whose status is "New
 * Order". getView binds each History in the displayed list to a recycled row, hiding delivery
 * fields that are zero or empty and colouring the status label. Tapping a "New Order" status opens
 * a confirm dialog, then a reason dialog. That dialog's OK runs UserCancelOrder with the stored
 * mobile and password preferences, the order id kept in par3, and the reason. filter and remove
 * change only the displayed list; filter rebuilds it from allItems.
 */
package in.ixdaro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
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

public class AdapterForOrderHistory extends ArrayAdapter<History> {

	public Context context;
	LayoutInflater inflater;
	/**
	 * This is the same list handed to the ArrayAdapter constructor, so changes that filter and
	 * remove make here are what the list view draws after notifyDataSetChanged.
	 */
	List<History> displayedItems;
    /**
     * Full unfiltered source that filter copies from; nothing in this class removes items from it.
     */
    List<History> allItems;
    public static final String PREFS_NAME = "Preference";
    private String reason = "";
    /**
     * par1 and par2 are read once in the constructor, so preference changes made later are not
     * seen here. par3 is set when a "New Order" status is tapped and read when the reason dialog's
     * OK is pressed, so it holds the id from the most recent such tap.
     */
    String par1,par2,par3;
	public AdapterForOrderHistory(Context context, int resourceId, List<History> items,List<History> allItems) {
		super(context, resourceId, items);
		this.context = context;
		this.displayedItems = items;
        this.allItems = allItems;
		inflater = LayoutInflater.from(context);
        // A missing key gives "", which is then sent URL-encoded like any other value.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
        par1 = settings.getString("mobile", "");
        par2 = settings.getString("password", "");
	}

	/**
	 * Keeps the row's TextViews in the row's tag so that recycled rows skip the findViewById
	 * lookups.
	 */
	private class ViewHolder {
        TextView osno,odate,oqty,oamt,omode,ostatus,dtime,dcharge,dbname,dbnumber;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// A null convertView means there is no row to recycle, so a new one is inflated and its
		// views are looked up once.
		if (convertView == null) {
			holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.cart_history_sub_layout,null);

            holder.osno = convertView.findViewById(R.id.tvOrderId);
            holder.odate = convertView.findViewById(R.id.tvOrderDate);
            holder.oqty = convertView.findViewById(R.id.tvOrderQty);
            holder.oamt = convertView.findViewById(R.id.tvOrderAmount);
            holder.omode = convertView.findViewById(R.id.tvPayMode);
            holder.ostatus = convertView.findViewById(R.id.tvOrderStatus);
            holder.dtime = convertView.findViewById(R.id.tvDtime);
            holder.dcharge = convertView.findViewById(R.id.tvDcharges);
            holder.dbname = convertView.findViewById(R.id.tvDbname);
            holder.dbnumber = convertView.findViewById(R.id.tvDbnumber);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
        holder.osno.setText(displayedItems.get(position).getOid());
        holder.odate.setText(displayedItems.get(position).getOdate());
        holder.oqty.setText("Total Items: "+displayedItems.get(position).getOqty());
        holder.oamt.setText("Amount : "+displayedItems.get(position).getOamt());

        // Delivery time must be integer text, because parseInt throws NumberFormatException
        // otherwise. For example, "30" shows "Approx 30 Minutes", while "0" or a negative number
        // hides both the label and the value.
        if(Integer.parseInt(displayedItems.get(position).getDtime()) > 0)
        {
            convertView.findViewById(R.id.lblDapxtime).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.tvDtime).setVisibility(View.VISIBLE);
            holder.dtime.setText("Approx "+displayedItems.get(position).getDtime()+" Minutes");
        }
        else
        {
            convertView.findViewById(R.id.lblDapxtime).setVisibility(View.GONE);
            convertView.findViewById(R.id.tvDtime).setVisibility(View.GONE);
        }
        // The delivery charge follows the same rule: "20" shows "20 Rs. Extra.", and "0" hides the
        // charge label and value.
        if(Integer.parseInt(displayedItems.get(position).getDcharge()) > 0)
        {
            convertView.findViewById(R.id.lbDcharges).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.tvDcharges).setVisibility(View.VISIBLE);
            holder.dcharge.setText(displayedItems.get(position).getDcharge()+" Rs. Extra.");
        }
        else
        {
            convertView.findViewById(R.id.lbDcharges).setVisibility(View.GONE);
            convertView.findViewById(R.id.tvDcharges).setVisibility(View.GONE);
        }
        // Visibility is set in both branches because a recycled row may still show the previous
        // item's fields.
        if(displayedItems.get(position).getDbname().length() > 0)
        {
            convertView.findViewById(R.id.tvDbname).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.boyname).setVisibility(View.VISIBLE);
            holder.dbname.setText(displayedItems.get(position).getDbname());
       }
        else
        {
            convertView.findViewById(R.id.tvDbname).setVisibility(View.GONE);
            convertView.findViewById(R.id.boyname).setVisibility(View.GONE);
        }
        // When the number is empty its text is cleared, so a recycled row does not keep an old
        // number; hiding tvDbcall also removes the dial action.
        if(displayedItems.get(position).getDbnumber().length() > 0)
        {
            convertView.findViewById(R.id.tvDbcall).setVisibility(View.VISIBLE);
           holder.dbnumber.setText(displayedItems.get(position).getDbnumber());
       }
        else
        {
            convertView.findViewById(R.id.tvDbcall).setVisibility(View.GONE);
            holder.dbnumber.setText("");
        }
        // The mode code "OP" is shown as "Online"; any other mode string is shown as it is.
        if(displayedItems.get(position).getOmode().equals("OP"))
        {
            holder.omode.setText("Online");
        }
        else
        {
            holder.omode.setText(displayedItems.get(position).getOmode());
        }
        holder.ostatus.setText(displayedItems.get(position).getOstatus());

        // Each known status gets its own background colour. "New Order" is the only status that
        // can start a cancel, as the click listener below checks.
        if(displayedItems.get(position).getOstatus().equals("New Order"))
        {
            convertView.findViewById(R.id.tvOrderStatus).setBackgroundColor(Color.DKGRAY);
            convertView.findViewById(R.id.tvOrderStatus).setEnabled(true);
        }
        else if(displayedItems.get(position).getOstatus().equals("Order In Delivery"))
        {
            convertView.findViewById(R.id.tvOrderStatus).setBackgroundColor(Color.BLUE);
        }
        else if(displayedItems.get(position).getOstatus().equals("Order In Process"))
        {
            convertView.findViewById(R.id.tvOrderStatus).setBackgroundColor(Color.CYAN);
        }
        else if(displayedItems.get(position).getOstatus().equals("Delivered"))
        {
            convertView.findViewById(R.id.tvOrderStatus).setBackgroundColor(Color.GREEN);
        }
        else if(displayedItems.get(position).getOstatus().equals("Cancelled By Admin"))
        {
            convertView.findViewById(R.id.tvOrderStatus).setBackgroundColor(Color.MAGENTA);
        }
        else if(displayedItems.get(position).getOstatus().equals("Cancelled By User"))
        {
            convertView.findViewById(R.id.tvOrderStatus).setBackgroundColor(Color.RED);
        }
        // Copied into a final local so the click listener dials the number of the item this row
        // was bound to.
        final String mono = displayedItems.get(position).getDbnumber();
        convertView.findViewById(R.id.tvDbcall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+mono));
                // The context may not be an Activity, and starting an activity from a non-Activity
                // context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        convertView.findViewById(R.id.tvOrderStatus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status is checked at click time, so only rows still showing "New Order" open
                // the cancel dialog; taps on other rows do nothing.
                if(displayedItems.get(position).getOstatus().equals("New Order"))
                {
                    // Stored in the shared field because the request is sent later from
                    // showInputDilog's OK handler, not from here.
                    par3 = displayedItems.get(position).getOid();
                    new AlertDialog.Builder(context)
                            .setTitle("Cancel Order")
                            .setMessage("Are you sure do you want to cancel this order?")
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
     * Second step of a cancel: asks for a free-text reason. On OK it starts UserCancelOrder with
     * par1, par2, par3 and the reason, in the order doInBackground reads as params[0] to
     * params[3]. Cancel only closes the dialog and sends nothing.
     */
    public void showInputDilog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Kindly provide reason to cancel this order: ");

        // Set up the input
        final EditText input = new EditText(context);
// Specify the type of input expected: a short text message
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE);
        builder.setView(input);

// Set up the buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty reason is still sent, as an empty parameter.
                reason = input.getText().toString();
                new UserCancelOrder().execute(par1,par2,par3,reason);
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
     * Trims and lowercases the query, then refills the displayed list from allItems. An empty
     * query restores every item; otherwise only items whose lowercased order id contains the query
     * stay. For example, " 12 " becomes "12", which keeps order id "A123" but drops "B45".
     */
    public void filter(String query) {
        query = query.trim().toLowerCase();
        String s;
        if (query.trim().length() < 1) {
            // Empties the displayed list in place, keeping the same list object the adapter draws
            // from.
            displayedItems.removeAll(displayedItems);
            for (History wp : allItems) {
                displayedItems.add(wp);
            }
        } else if (query.length() > 0) {
            displayedItems.removeAll(displayedItems);
            for (History wp : allItems) {
                s = wp.getOid().toString().toLowerCase();
                if (s.contains(query)) {
                    displayedItems.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }
    @Override
    public void remove(History object) {
        displayedItems.remove(object);
        notifyDataSetChanged();
    }
    /**
     * Sends the cancel request off the main thread; onPostExecute then handles the reply on the
     * main thread.
     */
    public class UserCancelOrder extends AsyncTask<String, Void, String> {
        String mobile, password, name;
        /**
         * Expects an object holding an "item" array. An element whose p1 is "0" shows a
         * confirmation toast, and every element sends an updatehistory broadcast whatever its p1
         * holds. An empty or malformed body raises JSONException, which is caught and printed.
         */
        protected void onPostExecute(String json) {
            if (json != null) {
                try {
                    JSONObject ja = new JSONObject(json);
                    JSONArray user = ja.getJSONArray("item");
                    for (int i = 0; i < user.length(); i++) {
                        JSONObject c = user.getJSONObject(i);
                        if(c.get("p1").toString().equals("0")){
                            Toast.makeText(context, "Order canceled", Toast.LENGTH_LONG).show();
                        }
                        Intent ii = new Intent(Intent.ACTION_MAIN).putExtra("updatehistory", "yes");
                        context.sendBroadcast(ii);
                    }
                }catch (JSONException js){
                    js.printStackTrace();
                }
            }
        }
        /**
         * Builds a GET query from the four params, each URL-encoded as UTF-8, and reads the whole
         * reply, joining lines without separators. On any exception it returns whatever was
         * buffered before the failure, so the result is never null but may be empty.
         */
        protected String doInBackground(String... params) {
            mobile = params[0];
            password = params[1];
            String tempdata = "";
            String buffer = "";
            InputStream is = null;
            try {
                String u = "http://orders.example/res/gcarthistory3.php?p1=" + URLEncoder.encode(params[0], "UTF-8") + "&p2=" + URLEncoder.encode(params[1], "UTF-8") + "&p3=" + URLEncoder.encode(params[2], "UTF-8") + "&p4=" + URLEncoder.encode(params[3], "UTF-8");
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
