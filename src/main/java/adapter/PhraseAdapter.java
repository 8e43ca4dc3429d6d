/*
 * Renders Example items as two-line rows in a RecyclerView. The source and target strings are
 * parsed as HTML, so markup in them, such as a highlighted keyword, shows as styled text. A tap on
 * a row calls back into the owning PhraseActivity with that example. updateList replaces the held
 * list reference and redraws every row.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import dordelin.alldict.com.base.ui.activity.PhraseActivity;

import model.Example;

import java.util.ArrayList;

/** Example sentences, each with its translation below it and its keyword highlighted; a tap shows it whole. */
public class PhraseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Example> examples;
    private final PhraseActivity activity;

    public PhraseAdapter(ArrayList<Example> examples, PhraseActivity activity) {
        this.examples = examples;
        this.activity = activity;
    }

    public void updateList(ArrayList<Example> examples) {
        this.examples = examples;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return examples.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The activity doubles as the inflation context, and the platform's two-line layout
        // provides the text1 and text2 views filled in onBindViewHolder.
        View view = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_2, parent, false);
        return new RecyclerView.ViewHolder(view) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Example example = examples.get(position);
        View view = holder.itemView;
        ((TextView) view.findViewById(android.R.id.text1)).setText(HtmlCompat.fromHtml(example.getSource(), HtmlCompat.FROM_HTML_MODE_LEGACY));
        ((TextView) view.findViewById(android.R.id.text2)).setText(HtmlCompat.fromHtml(example.getTarget(), HtmlCompat.FROM_HTML_MODE_LEGACY));
        // The listener is set again on each bind, so a recycled row opens the example now at its
        // position rather than the one it showed before.
        view.setOnClickListener(v -> activity.showExampleDialog(example));
    }
}
