/*
 * Binds each online map entry's name, access token and map id into three text views of a row,
 * reusing a recycled row when the list gives one.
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
 * Fills one row layout per OnlineMapInfo.
 */
public class OnlineMapAdapter extends ArrayAdapter<OnlineMapInfo> {
    private final int layout;

    public OnlineMapAdapter(Context context, int layout, List<OnlineMapInfo> items) {
        super(context, layout, items);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout is inflated against the parent only for its layout params and is not
        // attached, because the list attaches the returned row itself.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        // All three fields are set on every call, so a recycled row shows nothing from its earlier
        // entry.
        OnlineMapInfo item = getItem(position);
        ((TextView) row.findViewById(R.id.txtv_map_name)).setText(item.getMapName());
        ((TextView) row.findViewById(R.id.txtv_map_token)).setText(item.getAccessToken());
        ((TextView) row.findViewById(R.id.txtv_map_id)).setText(item.getMapId());
        return row;
    }
}
