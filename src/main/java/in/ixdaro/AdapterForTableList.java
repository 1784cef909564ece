/*
 * Binds TableList rows to a list view with four text fields per row and narrows them by table
 * number. getView reads displayedItems by position, while filter refills displayedItems from
 * allItems and remove drops an entry, each followed by a refresh.
 */
package in.ixdaro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class AdapterForTableList extends ArrayAdapter<TableList> {

    public static final String PREFS_NAME = "Preference";
    /**
     * Same list passed to the ArrayAdapter constructor, so edits here change what the list shows;
     * allItems stays the full set that filter copies from.
     */
    List<TableList> displayedItems;
    List<TableList> allItems;
    Context context;
    LayoutInflater inflater;

    public AdapterForTableList(Context context, int resource,
                               List<TableList> items,
                               List<TableList> allItems) {
        super(context, resource, items);
        this.context = context;
        this.displayedItems = items;
        this.allItems = allItems;
        inflater = LayoutInflater.from(context);

    }

    private class ViewHolder {
        /**
         * Caches the row TextViews so recycled row views skip findViewById.
         */
        TextView tid,tno,ttype,tdesc;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // A new row is inflated and cached only when no view is offered for reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.table_list_sub_layout, null);
            holder.tid = convertView.findViewById(R.id.tblid);
            holder.tno = convertView.findViewById(R.id.tblno);
            holder.ttype = convertView.findViewById(R.id.tbltype);
            holder.tdesc = convertView.findViewById(R.id.tbldesc);


            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The tblid view shows getTsno; there is no separate id value.
        holder.tid.setText(displayedItems.get(position).getTsno());
        holder.tno.setText(displayedItems.get(position).getTno());
        holder.ttype.setText(displayedItems.get(position).getTtype());
        holder.tdesc.setText(displayedItems.get(position).getTdesc());




        // Return the completed view to render on screen



        return convertView;


    }



    /**
     * Blank text restores all of allItems. Otherwise a row stays when its lower-cased tno contains
     * the trimmed, lower-cased query, so "t1" keeps both "T1" and "T12".
     */
    public void filter(String charText) {

        String lcCharText = charText.trim().toLowerCase();

        if (lcCharText.trim().length() < 1) {

            displayedItems.removeAll(displayedItems);
            for (TableList wp : allItems) {


                displayedItems.add(wp);

            }

        } else if (lcCharText.length() > 0) {
            displayedItems.removeAll(displayedItems);
            for (TableList wp : allItems) {
                String m=wp.getTno().toString().toLowerCase();
                if (m.contains(lcCharText)) {

                    displayedItems.add(wp);

                }



            }

        }
        notifyDataSetChanged();

    }

    /**
     * Affects only displayedItems, so the next filter brings the row back.
     */
    @Override
    public void remove(TableList object) {
        displayedItems.remove(object);
        notifyDataSetChanged();
    }



}
