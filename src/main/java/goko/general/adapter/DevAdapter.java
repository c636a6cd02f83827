/*
 * Binds each DevItem of the list to a row of the given layout, and reuses a recycled row when the
 * list offers one.
 */
package goko.general.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import goko.general.data.DevItem;
import goko.ws2.R;

import java.util.List;

/**
 * Rows of the top developers: the name and the number of apps.
 */
public class DevAdapter extends ArrayAdapter<DevItem> {
    private final int layout;

    public DevAdapter(Context context, int layout, List<DevItem> devs) {
        super(context, layout, devs);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates with attachToRoot false because the ListView adds the returned row itself; both
        // texts are set on every call, so a recycled row shows no old values.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        // Example: a developer with count 12 shows "12 apps" under its name.
        DevItem dev = getItem(position);
        ((TextView) row.findViewById(R.id.tV_name)).setText(dev.getName());
        ((TextView) row.findViewById(R.id.tV_count)).setText(dev.getCount() + " apps");
        return row;
    }
}
