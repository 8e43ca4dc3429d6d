/*
 * Shows every list from ProgressManager in a plain ListView titled with the word. A tap adds the
 * word from the launching intent's extras to the tapped list, shows a toast naming the list and
 * closes the screen. The lists field holds the same List the adapter shows, so the tapped position
 * indexes the right Item.
 */
package dordelin.alldict.com.base.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import data.ProgressManager;

import dordelin.alldict.cspl.R;

import e.WordEntry;

import model.Item;

import util.TtsPlayer;

import java.util.List;

/** Picks a favourite list for the word in the extras (id, name, langId) and adds it there with its translations (extra translations). */
public class AddFavActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private List<Item> lists;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        setContentView(listView);
        setTitle(getIntent().getStringExtra("name"));
        lists = ProgressManager.getInstance(this).getLists();
        // ArrayAdapter shows each Item by its toString.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lists));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle extras = getIntent().getExtras();
        // A missing int extra reads as 0, and a missing string as null.
        WordEntry entry = new WordEntry(extras.getInt("id"), extras.getString("name"), extras.getInt("langId"));
        Item list = lists.get(position);
        // addWord returns without inserting when the list already holds this word in this
        // language.
        ProgressManager.getInstance(this).addWord(list.getId(), entry, extras.getString("translations"));
        TtsPlayer.getInstance(this).showToast(getString(R.string.added_to_list, list.getName()));
        finish();
    }
}
