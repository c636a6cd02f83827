package goko.ws2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Watch rows with brand and name. Mode 0 (WatchListActivity): each row has a check box, and the
 * compare action shows while exactly two rows are checked. Mode 1: a single choice, the check
 * box showing the watch's isSelected.
 */
public class WatchAdapter extends ArrayAdapter<WatchInfo> {
    private final ListView listView;
    private final Context context;
    private final int layout;
    private final int mode;
    private final ArrayList<Integer> checked = new ArrayList<>();

    public WatchAdapter(ListView listView, Context context, int layout, ArrayList<WatchInfo> watches, int mode) {
        super(context, layout, watches);
        this.listView = listView;
        this.context = context;
        this.layout = layout;
        this.mode = mode;
    }

    /** The checked rows' positions in list order. */
    public ArrayList<Integer> getSelectedPositions() {
        ArrayList<Integer> positions = new ArrayList<>(checked);
        Collections.sort(positions);
        return positions;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
        WatchInfo watch = getItem(position);
        ((TextView) row.findViewById(R.id.tV_title)).setText(watch.getName());
        ((TextView) row.findViewById(R.id.tV_second)).setText(watch.getBrand());
        CheckBox box = (CheckBox) row.findViewById(R.id.cB_watch);
        box.setOnCheckedChangeListener(null);
        if (mode == 1) {
            // the row's tap chooses; the box only shows the choice
            box.setClickable(false);
            box.setChecked(watch.isSelected());
        } else {
            box.setChecked(checked.contains(position));
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    Integer at = listView.getPositionForView(button);
                    checked.remove(at);
                    if (isChecked) checked.add(at);
                    ((WatchListActivity) context).setCompareVisible(checked.size() == 2);
                }
            });
        }
        return row;
    }
}
