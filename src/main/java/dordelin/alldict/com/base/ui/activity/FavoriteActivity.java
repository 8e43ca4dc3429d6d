/*
 * Lists the favourite lists from ProgressManager, each shown by its name through Item.toString.
 * Tapping one opens FavoriteViewActivity with four extras (id, image, colour and name), which that
 * screen uses to rebuild the Item.
 */
package dordelin.alldict.com.base.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import data.ProgressManager;

import dordelin.alldict.cspl.R;

import model.Item;

import java.util.List;

/** The favourite lists; a tap opens one. */
public class FavoriteActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        setContentView(listView);
        setTitle(R.string.favorites);
        // The list is read once. The adapter and the click handler share this instance, so a row
        // position always indexes the same Item.
        List<Item> lists = ProgressManager.getInstance(this).getLists();
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lists));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Item list = lists.get(position);
            Intent intent = new Intent(this, FavoriteViewActivity.class);
            // These keys must match the ones FavoriteViewActivity reads; a missing id would read
            // there as 0.
            intent.putExtra("id", list.getId());
            intent.putExtra("image", list.getImage());
            intent.putExtra("color", list.getColor());
            intent.putExtra("name", list.getName());
            startActivity(intent);
        });
    }
}
