/*
 * Binds Branch objects to list rows, each showing a branch name and detail in two text views from
 * the branch row layout. Row views are recycled: a newly inflated view caches its two text views
 * in a holder stored as the view's tag, and a reused view gets them back from that tag, so the id
 * lookups run once per row view, not once per bind.
 */
package in.ixdaro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class AdapterForBranch extends ArrayAdapter<Branch> {

    Context context;
    /**
     * Same list object handed to the superclass, so the positions the adapter reports index
     * straight into it.
     */
    List<Branch> displayedItems;
    LayoutInflater inflater;
    List<Branch> allItems;
    public static final String PREFS_NAME = "Preference";

    public AdapterForBranch(Context context, int resourceId, List<Branch> items, List<Branch> allItems) {
        super(context, resourceId, items);
        this.context = context;
        this.displayedItems = items;
        this.allItems = allItems;
        inflater = LayoutInflater.from(context);
    }

    /* private view holder class */
    private class ViewHolder {
        TextView bname, bdetail;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // A null convertView means no recycled row is available. Any other view came from this
        // adapter and already carries a ViewHolder tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.branch_sub_layout, null);
            holder.bname = convertView.findViewById(R.id.bname);
            holder.bdetail = convertView.findViewById(R.id.bdetail);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both fields are reset on every bind, so a recycled row never keeps text from the branch
        // it showed before.
        holder.bname.setText(displayedItems.get(position).getBname());
        holder.bdetail.setText(displayedItems.get(position).getBdetail());

        return convertView;
    }
}
