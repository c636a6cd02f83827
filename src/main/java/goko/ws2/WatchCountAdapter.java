/*
 * Draws each watch row from the layout passed to the constructor, reusing convertView when one is
 * given; the layout must hold iV_icon, tV_title and tV_second.
 */
package goko.ws2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Watch rows with the round or square logo, brand and name, and how many users own the watch.
 */
public class WatchCountAdapter extends ArrayAdapter<WatchInfo> {
    private final int layout;

    public WatchCountAdapter(Context context, int layout, ArrayList<WatchInfo> watches) {
        super(context, layout, watches);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        WatchInfo watch = getItem(position);
        ((ImageView) row.findViewById(R.id.iV_icon)).setImageResource(
                watch.getShape() == 0 ? R.drawable.watch_logo_round : R.drawable.watch_logo_square);
        ((TextView) row.findViewById(R.id.tV_title)).setText(watch.getBrand() + " " + watch.getName());
        ((TextView) row.findViewById(R.id.tV_second)).setText(watch.getCount() + (watch.getCount() == 1 ? " user" : " users"));
        return row;
    }
}
