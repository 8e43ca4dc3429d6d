/*
 * Lists WordEntry items in the platform's one-line drop-down row, whose text ArrayAdapter takes
 * from each entry's toString. When the adapter is built with recent set, every row also gets the
 * history icon at its start.
 */
package a;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import e.WordEntry;

import java.util.List;

/** The search field's drop-down: dictionary suggestions, or recent entries marked with a history icon. */
public class SuggestionAdapter extends ArrayAdapter<WordEntry> {

    private final boolean recent;

    public SuggestionAdapter(Context context, List<WordEntry> entries, boolean recent) {
        super(context, android.R.layout.simple_dropdown_item_1line, entries);
        this.recent = recent;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        // A resource id of 0 means no drawable, so suggestion rows show text only.
        view.setCompoundDrawablesWithIntrinsicBounds(recent ? android.R.drawable.ic_menu_recent_history : 0, 0, 0, 0);
        return view;
    }
}
