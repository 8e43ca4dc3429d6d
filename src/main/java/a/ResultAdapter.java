/*
 * Shows a result page as a RecyclerView list. getItemViewType sorts each item by its class into
 * one of three row kinds, and onCreateViewHolder inflates the card layout for the card kind and
 * the platform's one-line row for the other two. onBindViewHolder then fills the row and wires its
 * clicks. The card's buttons speak the word through TtsPlayer and open PhraseActivity with the
 * word and its language id, while a translation row hands its entry to MainActivity.translateWord.
 * setItems swaps the whole list and redraws every row.
 */
package a;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import c.ResultCard;
import c.ResultTitle;

import dordelin.alldict.com.base.ui.activity.MainActivity;
import dordelin.alldict.com.base.ui.activity.PhraseActivity;
import dordelin.alldict.cspl.R;

import e.WordEntry;

import util.TtsPlayer;

import java.util.List;

/** The rows of a result page: the word's card, section titles, and translations that open their own page. */
public class ResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int CARD = 0;
    private static final int TITLE = 1;
    private static final int WORD = 2;
    private List<Object> items;
    private final Context context;

    public ResultAdapter(List<Object> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setItems(List<Object> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        // Anything that is neither a ResultCard nor a ResultTitle counts as a translation row, and
        // onBindViewHolder casts it to WordEntry.
        return item instanceof ResultCard ? CARD : item instanceof ResultTitle ? TITLE : WORD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Titles and translations share android.R.layout.simple_list_item_1, whose root is a
        // TextView; the casts to TextView for those kinds rely on that.
        View view = inflater.inflate(viewType == CARD ? R.layout.item_result_card : android.R.layout.simple_list_item_1, parent, false);
        if (viewType == TITLE) {
            ((TextView) view).setTypeface(Typeface.DEFAULT_BOLD);
        }
        return new RecyclerView.ViewHolder(view) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        View view = holder.itemView;
        if (item instanceof ResultCard) {
            WordEntry entry = ((ResultCard) item).getWordEntry();
            ((TextView) view.findViewById(R.id.tvCardWord)).setText(entry.getWord());
            view.findViewById(R.id.btnCardSpeak).setOnClickListener(v -> TtsPlayer.getInstance(context).speak(entry.getWord(), entry.getLangId()));
            view.findViewById(R.id.btnCardExamples).setOnClickListener(v -> {
                Intent intent = new Intent(context, PhraseActivity.class);
                intent.putExtra("name", entry.getWord());
                intent.putExtra("langId", entry.getLangId());
                context.startActivity(intent);
            });
        } else if (item instanceof ResultTitle) {
            ((TextView) view).setText(((ResultTitle) item).getTitle());
        } else {
            WordEntry entry = (WordEntry) item;
            ((TextView) view).setText(entry.getWord());
            // The cast needs the adapter to have been built with a MainActivity as its context;
            // any other context throws ClassCastException on the tap.
            view.setOnClickListener(v -> ((MainActivity) context).translateWord(entry));
        }
    }
}
