/*
 * Lists the looked-up entries returned by ProgressManager.search in DATE_DOWN order, each shown by
 * its word. A tap reopens MainActivity with that word and its language id so it is looked up
 * again.
 */
package dordelin.alldict.com.base.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import data.ProgressManager;

import dordelin.alldict.cspl.R;

import e.WordEntry;

import model.SpinnerItem;

import java.util.List;

/** The words looked up, newest first; a tap looks one up again. */
public class HistoryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        setContentView(listView);
        setTitle(R.string.history);
        List<WordEntry> entries = ProgressManager.getInstance(this)
                .search(new SpinnerItem("", SpinnerItem.Kind.DATE_DOWN, false, false), "", 100);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, entries));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, MainActivity.class);
            // entries is the same list the adapter shows, so position picks the tapped row.
            // MainActivity receives the word under "name" and the language under "langId".
            intent.putExtra("name", entries.get(position).getWord());
            intent.putExtra("langId", entries.get(position).getLangId());
            startActivity(intent);
        });
    }
}
