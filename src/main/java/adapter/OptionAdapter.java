/*
 * Backs a spinner with SpinnerItem entries, using the platform's spinner row for the closed view
 * and its drop-down row for the open list. The adapter does not follow the spinner's selection
 * itself: the caller passes it in through the constructor and setSelectedPosition, and
 * getDropDownView compares each row's position with it.
 */
package adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import model.SpinnerItem;

import java.util.List;

/** A spinner's options; the selected one is shown in bold in the drop-down. */
public class OptionAdapter extends ArrayAdapter<SpinnerItem> {

    private int selectedPosition;

    public OptionAdapter(Context context, List<SpinnerItem> items, int selectedPosition) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.selectedPosition = selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        // Normal type is set explicitly because drop-down rows are recycled, and a row that was
        // bold may be reused for another position.
        view.setTypeface(position == selectedPosition ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        return view;
    }
}
