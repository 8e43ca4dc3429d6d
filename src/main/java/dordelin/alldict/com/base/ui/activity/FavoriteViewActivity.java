/*
 * Rebuilds a favourite list from the intent extras, themes the screen with its colour and lists
 * its words. All three buttons share one click handler: the play button opens PlayerActivity and
 * the two exercise buttons open LearnActivity, each intent carrying the same four list extras. The
 * words loaded in onCreate also guard every click, so an empty list only shows a toast.
 */
package dordelin.alldict.com.base.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import data.ProgressManager;

import dordelin.alldict.cspl.R;

import model.Exercise;
import model.Item;
import model.SpinnerItem;
import model.Theme;
import model.Word;

import util.TtsPlayer;

import java.util.List;

/**
 * One favourite list (extras id, image, color, name): its words, the player and the two listening
 * exercises. With the extra "exercises" only the exercises are offered.
 */
public class FavoriteViewActivity extends AppCompatActivity implements View.OnClickListener {

    private Item item;
    private List<Word> words;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        item = new Item(extras.getInt("id"), extras.getString("name"), extras.getString("color"), extras.getString("image"));
        // setTheme must run before setContentView, or the inflated views would keep the default
        // theme.
        setTheme(Theme.fromColor(item.getColor()).getStyle());
        setContentView(R.layout.activity_favorite_view);
        setTitle(item.getName());

        // DATE_DOWN sets the order; the empty label and the false flags only affect how a
        // SpinnerItem prints.
        words = ProgressManager.getInstance(this).getWords(item.getId(), new SpinnerItem("", SpinnerItem.Kind.DATE_DOWN, false, false));
        ListView listView = findViewById(R.id.lvFavWords);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, words));
        // Only the presence of the extra counts; its value is never read.
        if (extras.containsKey("exercises")) {
            listView.setVisibility(View.GONE);
            findViewById(R.id.btnFavPlay).setVisibility(View.GONE);
        }
        findViewById(R.id.btnFavPlay).setOnClickListener(this);
        findViewById(R.id.btnListenChoose).setOnClickListener(this);
        findViewById(R.id.btnListenChooseTrans).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (words.isEmpty()) {
            TtsPlayer.getInstance(this).showToast(getString(R.string.no_words));
            return;
        }
        // Any view id other than the play button leads to LearnActivity.
        Intent intent = new Intent(this, v.getId() == R.id.btnFavPlay ? PlayerActivity.class : LearnActivity.class);
        intent.putExtra("id", item.getId());
        intent.putExtra("image", item.getImage());
        intent.putExtra("color", item.getColor());
        intent.putExtra("name", item.getName());
        // A type is sent for every button, play included. LearnActivity compares it with the name
        // of LISTEN_CHOOSE_TRANS and treats anything else as LISTEN_CHOOSE.
        intent.putExtra("type", (v.getId() == R.id.btnListenChooseTrans
                ? Exercise.ExerciseType.LISTEN_CHOOSE_TRANS : Exercise.ExerciseType.LISTEN_CHOOSE).name());
        startActivity(intent);
    }
}
