package goko.ws2;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

/**
 * One row of MyActivity's events list: what happened, its details and when.
 */
public class Event {
    private final String title;
    private final String text;
    private final String time;

    public Event(Context context, String title, String text) {
        this.title = title;
        this.text = text;
        this.time = DateFormat.getTimeFormat(context).format(new Date());
    }

    @Override
    public String toString() {
        return time + " " + title + "\n" + text;
    }
}
