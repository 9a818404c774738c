/*
 * Lists records by B, L, height, X and Y only, with one row layout per record, reusing a recycled
 * row when the list supplies one.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import cynodex.toadovn.R;

/**
 * Fills one row layout per SerializableRecord.
 */
public class PointListAdapter extends ArrayAdapter<SerializableRecord> {
    private final int layout;

    public PointListAdapter(Context context, int layout, List<SerializableRecord> items) {
        super(context, layout, items);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent only lends layout params here (attachToRoot is false), and the adapter
        // returns the row for the list to place.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        // All five fields are rewritten each time, so a recycled row keeps nothing of its earlier
        // record.
        SerializableRecord item = getItem(position);
        ((TextView) row.findViewById(R.id.txtv_tool_B)).setText(item.getLatitude());
        ((TextView) row.findViewById(R.id.txtv_tool_L)).setText(item.getLongitude());
        ((TextView) row.findViewById(R.id.txtv_tool_h)).setText(item.getHeight());
        ((TextView) row.findViewById(R.id.txtv_tool_X)).setText(item.getX());
        ((TextView) row.findViewById(R.id.txtv_tool_Y)).setText(item.getY());
        return row;
    }
}
