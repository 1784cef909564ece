/*
 * Shows notifications as one-line rows holding each item's name, with a text filter over the full
 * list. Two lists are kept: the one given to ArrayAdapter, which filter and remove change in
 * place, and a full list that filter copies back from.
 */
package in.ixdaro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class AdapterForNotification extends ArrayAdapter<Notification> {

    Context context;
    List<Notification> displayedItems;
    LayoutInflater inflater;
    List<Notification> allItems;
    public static final String PREFS_NAME = "Preference";

    public AdapterForNotification(Context context, int resourceId, List<Notification> items, List<Notification> allItems) {
        super(context, resourceId, items);
        this.context = context;
        this.displayedItems = items;
        this.allItems = allItems;
        inflater = LayoutInflater.from(context);
    }

    /* private view holder class */
    private class ViewHolder {

        TextView title;

    }

    /**
     * The title view is looked up once per inflated row and kept in the tag, so a recycled row
     * only has its text reset.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.notification_sub_layout, null);
            holder.title = convertView.findViewById(R.id.ntitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(displayedItems.get(position).getNname());

        return convertView;
    }

    /**
     * A blank or whitespace-only query restores every notification; otherwise matching is a
     * case-insensitive substring test on the name, so "Sale" matches "Big sale today".
     * displayedItems is emptied first, so allItems must be a separate list.
     */
    public void filter(String charText) {
        charText = charText.trim().toLowerCase();

        if (charText.trim().length() < 1) {
            displayedItems.removeAll(displayedItems);
            for (Notification wp : allItems) {
                displayedItems.add(wp);
            }
        } else {

            if (charText.length() > 0) {
                displayedItems.removeAll(displayedItems);
                for (Notification wp : allItems) {
                    String m = wp.getNname().toString().toLowerCase();
                    if (m.contains(charText)) {
                        displayedItems.add(wp);
                    }
                }
            }

        }
        notifyDataSetChanged();
    }

    /**
     * Only the shown list loses the item, so clearing the filter later restores it.
     */
    @Override
    public void remove(Notification object) {
        displayedItems.remove(object);
        notifyDataSetChanged();
    }
}
