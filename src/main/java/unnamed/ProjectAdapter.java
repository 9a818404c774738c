/*
 * Shows each project as its label and its id in two text views, reusing a recycled row when one is
 * given.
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
 * Fills one row layout per LabeledCount.
 */
public class ProjectAdapter extends ArrayAdapter<LabeledCount> {
    private final int layout;

    public ProjectAdapter(Context context, int layout, List<LabeledCount> items) {
        super(context, layout, items);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated without attaching; the list places the returned row.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        // getId is converted with String.valueOf, since setText(int) would treat the number as a
        // string resource id.
        LabeledCount item = getItem(position);
        ((TextView) row.findViewById(R.id.txtv_project_name)).setText(item.getLabel());
        ((TextView) row.findViewById(R.id.txtv_project_id)).setText(String.valueOf(item.getId()));
        return row;
    }
}
