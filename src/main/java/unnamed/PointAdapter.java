/*
 * Shows a stored point in a list row: its id, note, B and L (from the latitude and longitude
 * getters), X, Y and date, reusing recycled rows. Height and image are not shown.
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
 * Fills one row layout per PointRecord.
 */
public class PointAdapter extends ArrayAdapter<PointRecord> {
    private final int layout;

    public PointAdapter(Context context, int layout, List<PointRecord> items) {
        super(context, layout, items);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated without attaching; the list view adds the returned row itself.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        // The id goes through String.valueOf because setText(int) would read the number as a
        // string resource id and fail or show the wrong text.
        PointRecord item = getItem(position);
        ((TextView) row.findViewById(R.id.txtv_item_id)).setText(String.valueOf(item.getId()));
        ((TextView) row.findViewById(R.id.txtv_item_note)).setText(item.getNote());
        ((TextView) row.findViewById(R.id.txtv_item_B)).setText(item.getLatitude());
        ((TextView) row.findViewById(R.id.txtv_item_L)).setText(item.getLongitude());
        ((TextView) row.findViewById(R.id.txtv_item_X)).setText(item.getX());
        ((TextView) row.findViewById(R.id.txtv_item_Y)).setText(item.getY());
        ((TextView) row.findViewById(R.id.txtv_item_date)).setText(item.getDateTime());
        return row;
    }
}
