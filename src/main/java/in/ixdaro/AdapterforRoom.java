/*
 * Binds Room entries to a list view showing number, serial, type, description and half-day and
 * full-day charges, and narrows them by a text search. getView reads displayedItems by position;
 * filter refills that list from allItems and remove drops one entry, each followed by a refresh. A
 * DatabaseForCart is opened on the same context at construction.
 */
package in.ixdaro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class AdapterforRoom extends ArrayAdapter<Room> {

    public static final String PREFS_NAME = "Preference";
    /**
     * Same list handed to the ArrayAdapter constructor, so filter and remove change what is shown,
     * while allItems keeps the full set.
     */
    List<Room> displayedItems;
    List<Room> allItems;
    Context context;
    LayoutInflater inflater;
    DatabaseForCart db;

    public AdapterforRoom(Context context, int resource,
                             List<Room> items,
                             List<Room> allItems) {
        super(context, resource, items);
        this.context = context;
        this.displayedItems = items;
        this.allItems = allItems;
        db = new DatabaseForCart(context);
        inflater = LayoutInflater.from(context);

    }

    private class ViewHolder {
        /**
         * Caches the six row TextViews so recycled rows skip findViewById.
         */
        TextView rnumber,rsrno,rtype,rdescription,rhalfprice,rfullprice;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.room_sub_layout, null);
            holder.rnumber = convertView.findViewById(R.id.rnumber);
            // rsrno is bound to the view with id tvtsno.
            holder.rsrno= convertView.findViewById(R.id.tvtsno);
            holder.rtype = convertView.findViewById(R.id.rtype);
            holder.rdescription = convertView.findViewById(R.id.rdecription);
            holder.rhalfprice= convertView.findViewById(R.id.rhalfprice);
            holder.rfullprice = convertView.findViewById(R.id.rfullprice);




            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.rnumber.setText(displayedItems.get(position).getRnumber());
        holder.rsrno.setText(displayedItems.get(position).getRsrno());
        holder.rtype.setText(displayedItems.get(position).getRtype());
        holder.rdescription.setText(displayedItems.get(position).getRdescription());
        holder.rhalfprice.setText(displayedItems.get(position).getChargeshalfday());
        holder.rfullprice.setText(displayedItems.get(position).getChargesfullday());




        // Return the completed view to render on screen


        return convertView;


    }



    /**
     * Blank or whitespace-only text restores all of allItems. Otherwise description, number and
     * type are lower-cased and joined without a separator, and the room is kept if the result
     * contains the trimmed, lower-cased query. For example, "Deluxe" with number "5" gives
     * "deluxe5...", so "e5" matches.
     */
    public void filter(String charText) {

        String lcCharText = charText.trim().toLowerCase();

        if (lcCharText.trim().length() < 1) {

            displayedItems.removeAll(displayedItems);
            for (Room wp : allItems) {


                displayedItems.add(wp);

            }

        } else if (lcCharText.length() > 0) {
            displayedItems.removeAll(displayedItems);
            for (Room wp : allItems) {
                String m=wp.getRdescription().toString().toLowerCase()+wp.getRnumber().toString().toLowerCase()+wp.getRtype().toString().toLowerCase();
                if (m.contains(lcCharText)) {

                    displayedItems.add(wp);

                }



            }

        }
        notifyDataSetChanged();

    }

    /**
     * Only displayedItems changes, so the next filter restores the room.
     */
    @Override
    public void remove(Room object) {
        displayedItems.remove(object);
        notifyDataSetChanged();
    }



}
