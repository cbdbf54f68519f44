package helpers;

import android.content.Context;

import android.widget.ArrayAdapter;

import java.util.List;

/** The player's left drawer: one row of text per entry (the partner app's name, then this app's). */
public class DrawerItemAdapter extends ArrayAdapter<String> {
    public DrawerItemAdapter(Context context, int rowLayout, List<String> items) {
        super(context, rowLayout, items);
    }
}
