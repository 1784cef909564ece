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
    List<TableList> bidlistforfetchanddisplay;
    List<TableList> bidlistforfetchanddisplay2;
    Context context;
    LayoutInflater inflater;

    public AdapterForTableList(Context context, int resource,
                               List<TableList> worldpopulationlist,
                               List<TableList> worldpopulationlist2) {
        super(context, resource, worldpopulationlist);
        this.context = context;
        this.bidlistforfetchanddisplay = worldpopulationlist;
        this.bidlistforfetchanddisplay2 = worldpopulationlist2;
        inflater = LayoutInflater.from(context);

    }

    private class ViewHolder {
        TextView tid,tno,ttype,tdesc;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.table_list_sub_layout, null);
            holder.tid = (TextView) convertView.findViewById(R.id.tblid);
            holder.tno = (TextView) convertView.findViewById(R.id.tblno);
            holder.ttype = (TextView) convertView.findViewById(R.id.tbltype);
            holder.tdesc = (TextView) convertView.findViewById(R.id.tbldesc);


            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tid.setText(bidlistforfetchanddisplay.get(position).getTsno());
        holder.tno.setText(bidlistforfetchanddisplay.get(position).getTno());
        holder.ttype.setText(bidlistforfetchanddisplay.get(position).getTtype());
        holder.tdesc.setText(bidlistforfetchanddisplay.get(position).getTdesc());




        // Return the completed view to render on screen



        return convertView;


    }



    public void filter(String charText) {

        String lcCharText = charText.trim().toLowerCase();

        if (lcCharText.trim().length() < 1) {

            bidlistforfetchanddisplay.removeAll(bidlistforfetchanddisplay);
            for (TableList wp : bidlistforfetchanddisplay2) {


                bidlistforfetchanddisplay.add(wp);

            }

        } else if (lcCharText.length() > 0) {
            bidlistforfetchanddisplay.removeAll(bidlistforfetchanddisplay);
            for (TableList wp : bidlistforfetchanddisplay2) {
                String m=wp.getTno().toString().toLowerCase();
                if (m.contains(lcCharText)) {

                    bidlistforfetchanddisplay.add(wp);

                }



            }

        }
        notifyDataSetChanged();

    }

    @Override
    public void remove(TableList object) {
        bidlistforfetchanddisplay.remove(object);
        notifyDataSetChanged();
    }



}
