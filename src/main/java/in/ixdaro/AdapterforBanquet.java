/*
 * Binds Banquet entries to a list view showing number, type, description and half-day and full-day
 * charges, and narrows them by a text search. getView shows displayedItems; filter refills it from
 * allItems and remove drops one entry, each followed by a refresh. A DatabaseForCart is opened on
 * the same context when the adapter is built.
 */
package in.ixdaro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class AdapterforBanquet extends ArrayAdapter<Banquet> {

    public static final String PREFS_NAME = "Preference";
    /**
     * Same list handed to the ArrayAdapter constructor, so changes here are what the list view
     * shows; allItems keeps the full set.
     */
    List<Banquet> displayedItems;
    List<Banquet> allItems;
    Context context;
    LayoutInflater inflater;
    DatabaseForCart db;

    public AdapterforBanquet(Context context, int resource,
                             List<Banquet> items,
                             List<Banquet> allItems) {
        super(context, resource, items);
        this.context = context;
        this.displayedItems = items;
        this.allItems = allItems;
        db = new DatabaseForCart(context);
        inflater = LayoutInflater.from(context);

    }

    private class ViewHolder {
        /**
         * Caches the five row TextViews for reuse on recycled views.
         */
        TextView bnumber,btype,bdescription,bhalfprice,bfullprice;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // A new row is inflated and its views cached only when none is offered for reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.banquet_sub_layout, null);
            holder.bnumber = convertView.findViewById(R.id.bnumber);
            holder.btype = convertView.findViewById(R.id.btype);
            holder.bdescription = convertView.findViewById(R.id.bdecription);
            holder.bhalfprice= convertView.findViewById(R.id.bhalfprice);
            holder.bfullprice = convertView.findViewById(R.id.bfullprice);




            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.bnumber.setText(displayedItems.get(position).getBnumber());
        holder.btype.setText(displayedItems.get(position).getBtype());

        holder.bdescription.setText(displayedItems.get(position).getBdescription());
        holder.bhalfprice.setText(displayedItems.get(position).getChargeshalfday());
        holder.bfullprice.setText(displayedItems.get(position).getChargesfullday());


        // Return the completed view to render on screen



        return convertView;


    }



    /**
     * Blank text restores all of allItems. Otherwise description, number and type are lower-cased
     * and joined with no separator, and a row is kept if that string contains the trimmed,
     * lower-cased query. With description "hall" and number "12", the joined "hall12..." also
     * matches "l1" across the boundary.
     */
    public void filter(String charText) {

        String lcCharText = charText.trim().toLowerCase();

        if (lcCharText.trim().length() < 1) {

            displayedItems.removeAll(displayedItems);
            for (Banquet wp : allItems) {


                displayedItems.add(wp);

            }

        } else if (lcCharText.length() > 0) {
            displayedItems.removeAll(displayedItems);
            for (Banquet wp : allItems) {
                String m=wp.getBdescription().toString().toLowerCase()+wp.getBnumber().toString().toLowerCase()+wp.getBtype().toString().toLowerCase();
                if (m.contains(lcCharText)) {

                    displayedItems.add(wp);

                }



            }

        }
        notifyDataSetChanged();

    }

    /**
     * Only displayedItems loses the entry, so filtering again brings it back.
     */
    @Override
    public void remove(Banquet object) {
        displayedItems.remove(object);
        notifyDataSetChanged();
    }



}
