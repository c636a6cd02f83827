/*
 * Binds each DeviceInfo of the comparison list to a row of the given layout, copying its name,
 * value1 and value2 fields into three text views, and reuses any recycled row.
 */
package goko.ws2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The comparison rows: the fact's name over the first and the second watch's value side by side.
 */
public class CompareAdapter extends ArrayAdapter<DeviceInfo> {
    private final int layout;

    public CompareAdapter(ListView listView, Context context, int layout, ArrayList<DeviceInfo> devices) {
        super(context, layout, devices);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // attachToRoot is false because the ListView adds the returned row; all three texts are
        // set on every call, so a recycled row shows no old values.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        DeviceInfo info = getItem(position);
        ((TextView) row.findViewById(R.id.tV_fact)).setText(info.name);
        ((TextView) row.findViewById(R.id.tV_value1)).setText(info.value1);
        ((TextView) row.findViewById(R.id.tV_value2)).setText(info.value2);
        return row;
    }
}
