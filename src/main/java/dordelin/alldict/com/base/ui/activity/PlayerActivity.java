/*
 * Plays through the words of one item, one word per pager page, while playback itself runs in
 * PlayerService. The item comes from intent extras and chooses the theme. Two spinners choose the
 * play order and which text is played; their positions are saved in Settings, and each change
 * reloads the shared Playlist and rebuilds the pager. Buttons and page changes send action intents
 * to the service, and the service answers by broadcast, which the inner receiver turns into icon
 * changes and page moves. The service is told to leave the foreground when the activity is
 * destroyed or starts without an item.
 */
package dordelin.alldict.com.base.ui.activity;

import adapter.OptionAdapter;
import adapter.TabPagerAdapter;

import dordelin.alldict.com.base.service.PlayerService;
import dordelin.alldict.com.base.util.ViewPagerCustomDuration;
import dordelin.alldict.cspl.R;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import fragment.PlayerWordFragment;

import model.Item;
import model.SpinnerItem;
import model.Theme;
import model.Word;

import util.Playlist;
import util.Settings;
import util.TtsPlayer;

import java.util.ArrayList;
import java.util.List;

public class PlayerActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private ViewPagerCustomDuration pager;
    private ImageButton playPauseButton;
    private PlaybackReceiver receiver;
    /**
     * Null when the intent has no extras; onCreate then returns before any view is set up, and
     * onResume checks it before registering the receiver.
     */
    private Item item;
    /**
     * Derived from the item's color and exposed by getAppTheme.
     */
    private Theme appTheme;
    private Spinner orderSpinner;
    private Spinner typeSpinner;

    public Theme getAppTheme() {
        return appTheme;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // While this screen is in front, the volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            item = new Item(extras.getInt("id"), extras.getString("name"), extras.getString("color"), extras.getString("image"));
        }

        if (item == null) {
            stopPlayerService();
            return;
        }

        appTheme = Theme.fromColor(item.getColor());
        // setTheme runs before setContentView, so the layout inflates with the item's style, and
        // the bar colors resolved next come from that theme.
        setTheme(appTheme.getStyle());

        getWindow().setNavigationBarColor(resolveThemeColor(R.attr.colorPrimary));
        getWindow().setStatusBarColor(resolveThemeColor(R.attr.colorPrimaryDark));

        setContentView(R.layout.activity_player);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(null);
        }

        pager = findViewById(R.id.pager);
        playPauseButton = findViewById(R.id.btnPlayPause);
        findViewById(R.id.btnPrevious).setOnClickListener(this);
        findViewById(R.id.btnNext).setOnClickListener(this);
        findViewById(R.id.btnInterval).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvPlayOnInfo)).setText(getString(R.string.play) + ":");

        playPauseButton.setOnClickListener(this);

        orderSpinner = findViewById(R.id.spPlayerOrder);
        typeSpinner = findViewById(R.id.spPlayerType);

        // Each adapter is given the saved position and the spinner is set to the same index, so
        // the marked row and the selection agree.
        OptionAdapter orderAdapter = new OptionAdapter(this, buildOrderOptions(), Settings.getInstance(this).getPlayerOrder());
        orderSpinner.setAdapter(orderAdapter);
        orderSpinner.setSelection(Settings.getInstance(this).getPlayerOrder());
        orderSpinner.setOnItemSelectedListener(this);

        OptionAdapter typeAdapter = new OptionAdapter(this, buildTypeOptions(), Settings.getInstance(this).getPlayerType());
        typeSpinner.setAdapter(typeAdapter);
        typeSpinner.setSelection(Settings.getInstance(this).getPlayerType());
        typeSpinner.setOnItemSelectedListener(this);

        setupPager();
        // Loads the playlist and builds the first set of pages from the saved choices.
        applySelection();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered once and kept until onDestroy, so broadcasts are still handled while the
        // activity is paused; not when onCreate returned early, as there are no views to update.
        if (receiver == null && item != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("PLAY_ACTION");
            receiver = new PlaybackReceiver();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(receiver, filter);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The service is told to leave the foreground before the receiver is removed.
        stopPlayerService();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * The saved order setting is an index into this list, so entries must keep their positions: 0
     * name up, 1 date down, 2 name down, 3 date up, 4 random. The two name entries share a label,
     * as do the two date entries; they differ only in kind and the two flags.
     */
    private List<SpinnerItem> buildOrderOptions() {
        List<SpinnerItem> options = new ArrayList<>();
        options.add(new SpinnerItem(getString(R.string.sort_by_name), SpinnerItem.Kind.NAME_UP, false, true));
        options.add(new SpinnerItem(getString(R.string.sort_by_date), SpinnerItem.Kind.DATE_DOWN, true, true));
        options.add(new SpinnerItem(getString(R.string.sort_by_name), SpinnerItem.Kind.NAME_DOWN, true, true));
        options.add(new SpinnerItem(getString(R.string.sort_by_date), SpinnerItem.Kind.DATE_UP, false, true));
        options.add(new SpinnerItem(getString(R.string.random), SpinnerItem.Kind.RANDOM, false, false));
        return options;
    }

    /**
     * The saved type setting indexes this list in the same way: 0 all, 1 word, 2 translation.
     */
    private List<SpinnerItem> buildTypeOptions() {
        List<SpinnerItem> options = new ArrayList<>();
        options.add(new SpinnerItem(getString(R.string.all), SpinnerItem.Kind.ALL, false, false));
        options.add(new SpinnerItem(getString(R.string.word), SpinnerItem.Kind.WORD, false, false));
        options.add(new SpinnerItem(getString(R.string.translation), SpinnerItem.Kind.TRANSLATION, false, false));
        return options;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A call without a row view is ignored, so neither the setting nor the playlist changes.
        if (view == null) {
            return;
        }

        int parentId = parent.getId();
        if (parentId == R.id.spPlayerType) {
            OptionAdapter typeAdapter = (OptionAdapter) typeSpinner.getAdapter();
            typeAdapter.setSelectedPosition(position);
            // The adapter is given the new position and redrawn so its marking follows the choice,
            // and then the position is saved.
            typeAdapter.notifyDataSetChanged();
            Settings.getInstance(this).setPlayerType(position);
        } else if (parentId == R.id.spPlayerOrder) {
            OptionAdapter orderAdapter = (OptionAdapter) orderSpinner.getAdapter();
            orderAdapter.setSelectedPosition(position);
            orderAdapter.notifyDataSetChanged();
            Settings.getInstance(this).setPlayerOrder(position);
        }

        // A change on either spinner reloads the playlist with both current choices.
        applySelection();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    private SpinnerItem.Kind getSelectedType() {
        SpinnerItem current = (SpinnerItem) typeSpinner.getSelectedItem();
        return current.getKind();
    }

    /**
     * The type is set on the shared Playlist before load is called with the item and the chosen
     * order; the button goes back to the play icon and the pager is rebuilt over the new word
     * list.
     */
    public void applySelection() {
        Playlist.getInstance().setKind(getSelectedType());
        Playlist.getInstance().load(this, item, (SpinnerItem) orderSpinner.getSelectedItem());
        playPauseButton.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);
        refreshPagerAdapter();
    }

    /**
     * Builds a new adapter with one page per playlist word, in playlist order. Page i gets id i
     * and the word's name as both argument and title, so words a, b and c give pages with ids 0, 1
     * and 2. Nothing happens when the pager is null.
     */
    public void refreshPagerAdapter() {
        if (pager != null) {
            List<Word> list = Playlist.getInstance().getWords();
            int fragmentId = 0;
            TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
            for (Word word : list) {
                Bundle bundle = new Bundle();
                bundle.putString("name", word.getName());
                bundle.putInt("id", fragmentId++);
                Fragment fragment = new PlayerWordFragment();
                fragment.setArguments(bundle);
                adapter.addFragment(fragment, word.getName());
            }
            pager.setAdapter(adapter);
        }
    }

    public void showPauseIcon() {
        playPauseButton.setImageResource(R.drawable.ic_pause_circle_outline_white_48dp);
    }

    public void showPlayIcon() {
        if (playPauseButton != null) {
            playPauseButton.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);
        }
    }

    /**
     * Sends a stop-foreground action to the service; startService starts the service first if it
     * is not running.
     */
    private void stopPlayerService() {
        Intent intent = new Intent(PlayerActivity.this, PlayerService.class);
        intent.setAction("action.stopforeground");
        startService(intent);
    }

    private void setupPager() {
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                // The playlist position is set before the play request is sent. A page change made
                // by setCurrentItem in the receiver also lands here when the page actually
                // changes.
                Playlist.getInstance().setPosition(position);
                Intent intent = new Intent(PlayerActivity.this, PlayerService.class);
                intent.setAction("action.play");
                startService(intent);
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
            }
        });
        // One page is kept on each side of the current one, and with clipping off, neighbouring
        // pages may draw outside their own bounds.
        pager.setOffscreenPageLimit(1);
        pager.setClipToPadding(false);
        pager.setClipChildren(false);
        pager.setScrollDurationFactor(2.0);
    }

    private int resolveThemeColor(int attr) {
        TypedValue value = new TypedValue();
        getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnNext) {
            Intent intent = new Intent(PlayerActivity.this, PlayerService.class);
            intent.setAction("action.next");
            startService(intent);
        } else if (id == R.id.btnPrevious) {
            Intent intent = new Intent(PlayerActivity.this, PlayerService.class);
            intent.setAction("action.prev");
            startService(intent);
        } else if (id == R.id.btnPlayPause) {
            Intent intent = new Intent(PlayerActivity.this, PlayerService.class);
            // The pause icon is shown as soon as the request is sent; a stop broadcast from the
            // service turns it back into the play icon.
            intent.setAction("action.stream");
            startService(intent);
            showPauseIcon();
        } else if (id == R.id.btnInterval) {
            int interval = Settings.getInstance(PlayerActivity.this).getPauseInterval();
            // The stored interval is divided by 1000.0, so 2500 is spoken as "2.5" and 2000 as
            // "2.0".
            String text = getString(R.string.pause_interval) + ": " + interval / 1000.0;
            TtsPlayer.getInstance(this).speak(text);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes the activity directly, and onDestroy then stops the service's foreground
            // state.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the "methode" extra of each broadcast: stop restores the play icon, and next and
     * previous move the shared playlist and then show its position in the pager. Other values and
     * broadcasts without the extra are ignored.
     */
    public class PlaybackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.hasExtra("methode")) {
                switch (intent.getStringExtra("methode")) {
                    case "action.stop":
                        showPlayIcon();
                        break;
                    case "action.play":
                        // Playback started: show the pause icon and advance to the next page
                        showPauseIcon();
                        Playlist.getInstance().moveToNext();
                        // The pager goes to whatever position Playlist reports after the move, so
                        // bounds and wrapping follow Playlist's own rule.
                        pager.setCurrentItem(Playlist.getInstance().getPosition());
                        break;
                    case "action.next":
                        Playlist.getInstance().moveToNext();
                        pager.setCurrentItem(Playlist.getInstance().getPosition());
                        break;
                    case "action.prev":
                        Playlist.getInstance().moveToPrevious();
                        pager.setCurrentItem(Playlist.getInstance().getPosition());
                        break;
                }
            }
        }
    }
}
