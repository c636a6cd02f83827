package goko.ws2;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The events MyActivity hears from the data layer, one text row each.
 */
public class WearEventAdapter extends ArrayAdapter<Event> {
    public WearEventAdapter(Context context, int layout) {
        super(context, layout);
    }
}
