/*
 * Runs the dictionary screen. Text that is typed, pasted, spoken, shared from another app or
 * passed as extras becomes a WordEntry; searchWord resolves it in the local Dictionary and
 * translateWord turns it into a result page. Each page shown is pushed onto historyStack, and the
 * back handler pops and re-shows earlier pages before exiting on a second tap. When no local
 * translation exists, translateWord either offers the opposite language through the "translate to"
 * card or starts LookupTask on a background thread, which posts its page back through showResults.
 * onCreate must build historyStack, the adapters and the views before any of its searchWord calls,
 * because translateWord writes to all of them.
 */
package dordelin.alldict.com.base.ui.activity;

import a.ResultAdapter;
import a.SuggestionAdapter;

import dordelin.alldict.com.base.util.CustomAutoCompleteTextView;
import dordelin.alldict.cspl.R;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import d.Dictionary;
import data.ProgressManager;

import model.Item;
import e.HistoryStack;
import model.SpinnerItem;
import e.WordEntry;

import h3.LoadAdError;

import util.Settings;
import util.TtsPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity registers itself as the text watcher, click listener, suggestion-row listener and
 * editor-action listener of its own views, so the callbacks below receive events from the views
 * wired in onCreate.
 */
public class MainActivity
        extends AppCompatActivity
        implements TextWatcher,
                   View.OnClickListener,
                   AdapterView.OnItemClickListener,
                   TextView.OnEditorActionListener {

    private DrawerLayout drawerLayout;
    private RecyclerView wordList;
    private CustomAutoCompleteTextView searchInput;
    private TextView langFromLabel;
    private TextView langToLabel;
    private ImageButton swapButton;
    private ImageButton pasteButton;
    private SuggestionAdapter suggestionAdapter;
    private ResultAdapter resultAdapter;

    private FloatingActionButton fabMain;
    private FloatingActionButton fabSearch;
    private ImageView oldPageImage;
    private AdView adView;
    private CardView translateToCard;
    private TextView translateToText;
    /**
     * Holds the result pages shown so far; it is package-private because LookupTask pushes its
     * page onto it from the UI thread.
     */
    HistoryStack historyStack;
    /**
     * Set by the first back press once no page is left; showResults clears it, so any new page
     * restarts the two-tap exit.
     */
    private boolean exitPending;
    /**
     * Set before starting another screen so that the next onResume skips auto-focusing the search
     * field; onResume clears it again, so it suppresses only one return.
     */
    private boolean skipResumeFocus = false;
    /** Non-null when the activity was started for a specific word. */
    private WordEntry initialEntry = null;
    /**
     * Null until registerSpeechLauncher runs at the end of onCreate; startVoiceSearch checks it
     * before launching.
     */
    private androidx.activity.result.ActivityResultLauncher<Intent> speechLauncher;

    // =======================================================================
    //  Private helpers
    // =======================================================================

    /** Registers the back-press handling: closes the drawer, steps back through results, or asks for a second tap to exit. */
    private void setupBackPressHandler() {
        // The callback is created enabled, so it takes the back presses while the activity is
        // active.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawers();
                    return;
                }
                // An empty result list with saved pages means a lookup showed nothing (e.g. the
                // "translate to" card); peeking shows the last page again and keeps it on the
                // stack.
                if (resultAdapter.getItemCount() == 0 && historyStack.size() > 0) {
                    showResults(historyStack.peek());
                    return;
                }
                // The page being left is dropped and the one before it shown; exit only starts
                // once no page is left.
                historyStack.pop();
                List<Object> previous = historyStack.peek();
                // A null peek means the stack is empty. In single-word mode (initialEntry set) the
                // activity closes at once; otherwise the first press only arms exitPending and
                // shows a toast, and a second press closes it. Example: pages A and B shown; back
                // pops B and shows A; back pops A and shows the toast; back again finishes.
                if (previous == null) {
                    if (initialEntry != null) {
                        finish();
                    } else if (exitPending) {
                        finish();
                    } else {
                        exitPending = true;
                        TtsPlayer.getInstance(MainActivity.this).showToast(getString(R.string.tab_again_to_exit));
                    }
                } else {
                    showResults(previous);
                }
            }
        };
        // Binding the callback to this activity as lifecycle owner removes it when the activity is
        // destroyed.
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /** Resolves a theme attribute colour value by its attribute id. */
    private int resolveThemeColor(int attrId) {
        android.util.TypedValue tv = new android.util.TypedValue();
        // With resolveRefs true the attribute is followed through references, so tv.data holds the
        // packed ARGB colour that the system-bar setters expect.
        getTheme().resolveAttribute(attrId, tv, true);
        return tv.data;
    }

    /** Sets the language-pair labels above the search field to match the current language. */
    private void updateLangLabels() {
        int currentLang = TtsPlayer.getInstance(this).getCurrentLang();
        // The "from" label names the current language and the "to" label names the language
        // returned by otherLang.
        langFromLabel.setText(TtsPlayer.getLangName(this, currentLang));
        langToLabel.setText(TtsPlayer.getLangName(this, TtsPlayer.otherLang(currentLang)));
    }

    /** Draws a view off-screen into a Bitmap using the theme background colour. */
    private Bitmap captureViewBitmap(View v, int width, int height) {
        // Before the first layout the list width is 0; the null bitmap returned then clears the
        // old-page image, so nothing slides out.
        if (width == 0) return null;
        // ARGB_8888 takes 4 bytes per pixel, so a 1080 x 1500 list needs 1080 * 1500 * 4 =
        // 6,480,000 bytes per capture.
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // Filling with the theme colour first gives the transparent parts of the list an opaque
        // background in the snapshot.
        c.drawColor(util.ColorUtils.getColor(this, R.color.theme_white));
        // layout sets the view's bounds to the given size, so draw renders the whole list starting
        // at the bitmap's origin.
        v.layout(0, 0, width, height);
        v.draw(c);
        return b;
    }

    /** Registers the speech recognition result launcher. */
    private void registerSpeechLauncher() {
        // Registration happens during onCreate, because the Activity Result API requires it before
        // the activity is started. A result without data, such as a cancelled recogniser, is
        // ignored.
        speechLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), result -> {
            Intent data = result.getData();
            if (data != null) {
                ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // EXTRA_RESULTS lists the hypotheses best first, so the top one is searched in the
                // current language; a missing list becomes an empty query.
                String text = matches != null ? matches.get(0) : "";
                searchInput.setText(text);
                searchWord(new WordEntry(text, TtsPlayer.getInstance(MainActivity.this).getCurrentLang()));
            }
        });
    }

    /**
     * Handles {@code ACTION_PROCESS_TEXT} intents (text selection context menu).
     * Supported on Android 6.0 (API 23) and above.
     */
    private void handleProcessTextIntent() {
        // EXTRA_PROCESS_TEXT exists only from API 23 on, so older versions skip the lookup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            CharSequence selected = getIntent().getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT);
            if (selected != null) {
                searchInput.setText(selected.toString());
                searchWord(new WordEntry(selected.toString(), TtsPlayer.getInstance(this).getCurrentLang()));
            }
        }
    }

    /** Looks up a {@link WordEntry} in the current language's dictionary. */
    private void searchWord(WordEntry entry) {
        // The raw text is first resolved to a dictionary entry of the given language;
        // translateWord then shows its translations or falls back.
        WordEntry result = Dictionary.getInstance(this).findEntry(
                entry.getWord(), entry.getLangId());
        translateWord(result);
    }

    /**
     * Launches a speech-recognition screen for the current source language,
     * asking the user to speak the word to look up.
     */
    private void startVoiceSearch() {
        String lang;
        // Language 0 maps to the Czech locale tag and any other id to Polish; the same tag is
        // passed as the language, preference and only-preference extras.
        if (TtsPlayer.getInstance(this).getCurrentLang() == 0) {
            lang = "cs-CZ";
        } else {
            lang = "pl-PL";
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, lang);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, lang);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, lang);
        intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, lang);

        // ActivityNotFoundException means no app handles speech recognition; the user is then told
        // to install the search app and sent to its store page.
        try {
            if (speechLauncher != null) speechLauncher.launch(intent);
        } catch (ActivityNotFoundException e) {
            TtsPlayer.getInstance(this).showToast(getString(R.string.install_google_search));
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse("market://details?id=com.google.android.googlequicksearchbox"));
            startActivity(browserIntent);
        }
    }

    /**
     * Swaps the source and target language, re-translates the current word,
     * and animates the two language labels sliding in opposite directions.
     */
    private void swapLanguages() {
        // Speech for the previous word is stopped before the language changes under it.
        TtsPlayer.getInstance(this).stop();
        TtsPlayer.getInstance(this).setCurrentLang(TtsPlayer.otherLang(TtsPlayer.getInstance(this).getCurrentLang()));
        // A non-empty query is searched again in the new language, so the result page follows the
        // swap; with an empty field only the labels swap.
        String current = searchInput.getText().toString();
        if (!current.isEmpty()) {
            searchWord(new WordEntry(current, TtsPlayer.getInstance(this).getCurrentLang()));
        }

        // The slide distance is 40 dp converted to pixels, used with opposite signs so that the
        // two labels move toward each other's side.
        final float deltaPx = TtsPlayer.getInstance(this).dpToPx(40.0F);

        Animation onLeft = new TranslateAnimation(0, deltaPx, 0, 0);
        onLeft.setDuration(150);
        onLeft.setFillAfter(true);
        langFromLabel.startAnimation(onLeft);

        Animation onRight = new TranslateAnimation(0, -deltaPx, 0, 0);
        onRight.setDuration(150);
        onRight.setFillAfter(true);
        langToLabel.startAnimation(onRight);

        // The label texts are exchanged directly rather than through updateLangLabels; the new
        // texts then slide from the shifted offsets back to their resting positions over 150 ms.
        String leftText = langFromLabel.getText().toString();
        String rightText = langToLabel.getText().toString();
        langFromLabel.setText(rightText);
        langToLabel.setText(leftText);

        Animation fromLeft = new TranslateAnimation(deltaPx, 0, 0, 0);
        fromLeft.setDuration(150);
        fromLeft.setFillAfter(true);
        langFromLabel.startAnimation(fromLeft);

        Animation fromRight = new TranslateAnimation(-deltaPx, 0, 0, 0);
        fromRight.setDuration(150);
        fromRight.setFillAfter(true);
        langToLabel.startAnimation(fromRight);
    }

    // =======================================================================
    //  Public / package-private
    // =======================================================================

    /**
     * Displays a list of result items in the result RecyclerView,
     * animating the previous page out to the left.
     */
    final void showResults(List<Object> items) {
        // A new page restarts the back handler's two-tap exit rule.
        exitPending = false;
        // The "translate to" card belongs to a failed lookup and is hidden whenever a page is
        // shown.
        translateToCard.setVisibility(View.GONE);

        // The current list is frozen into an image laid over it, so the old page can slide away
        // while the new items appear underneath.
        oldPageImage.setImageBitmap(captureViewBitmap(wordList, wordList.getWidth(), wordList.getHeight()));

        // The image moves from x = 0 to x = -width, a full list width to the left, over 300 ms;
        // setFillAfter keeps it off-screen afterwards instead of snapping back.
        TranslateAnimation slideLeft = new TranslateAnimation(
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, -wordList.getWidth(),
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0);
        slideLeft.setFillAfter(true);
        slideLeft.setDuration(300);
        oldPageImage.startAnimation(slideLeft);

        resultAdapter.setItems(items);
        // A non-empty page must begin with a ResultCard, as LookupTask builds it, or the cast
        // below throws. Its word is written back into the search field with the cursor at the end,
        // and the favourite button is shown only when there is a word to save.
        if (!items.isEmpty()) {
            c.ResultCard first = (c.ResultCard) items.get(0);
            String word = first.getWordEntry().getWord();
            searchInput.setText(word);
            searchInput.setSelection(word.length());
            fabMain.show();
        } else {
            fabMain.hide();
        }

        searchInput.dismissDropDown();
        // Setting the adapter again makes the list rebind with the new items.
        wordList.setAdapter(resultAdapter);
    }

    // =======================================================================
    //  Navigation drawer
    // =======================================================================

    private void setupNavigationDrawer() {
        NavigationView nav = findViewById(R.id.nav_view);
        // The remove-ads menu entry appears only while ads are still enabled.
        if (!Settings.getInstance(this).isAdsRemoved()) {
            nav.getMenu().findItem(R.id.remove_ads).setVisible(true);
        }

        View header = nav.inflateHeaderView(R.layout.nav_header);
        // getPackageInfo can throw; the failure is printed and skips both the version text and the
        // exit-button listener set in the same block.
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = getResources().getString(R.string.app_name) + " v" + pi.versionName;
            ((TextView) header.findViewById(R.id.tvVersionInfo)).setText(version);
            header.findViewById(R.id.btnAppExit).setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        nav.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Most entries that open another screen set skipResumeFocus so that returning does
                // not pop up the keyboard; the privacy-policy link does not.
                int id = item.getItemId();

                if (id == R.id.nav_fav) {
                    startActivity(new Intent(MainActivity.this, FavoriteActivity.class));
                    skipResumeFocus = true;
                } else if (id == R.id.nav_hist) {
                    startActivity(new Intent(MainActivity.this, HistoryActivity.class));
                    skipResumeFocus = true;
                } else if (id == R.id.nav_exercises) {
                    openExercises();
                } else if (id == R.id.nav_share_app) {
                    // The subject names both languages, ids 0 and 1, and the text links to the
                    // store page built from this package name.
                    Intent share = new Intent(Intent.ACTION_SEND);
                    String pkg = getPackageName();
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_SUBJECT,
                            TtsPlayer.getLangName(MainActivity.this, 0)
                            + "-" + TtsPlayer.getLangName(MainActivity.this, 1)
                            + " dictionary.");
                    share.putExtra(Intent.EXTRA_TEXT,
                            "Download this useful dictionary:\n"
                            + "https://play.google.com/store/apps/details?id=" + pkg + "\n\n");
                    startActivity(Intent.createChooser(share, ""));
                    skipResumeFocus = true;
                } else if (id == R.id.nav_rate_app) {
                    String pkg = getPackageName();
                    // The market scheme is tried first; if no app resolves it, the same page is
                    // opened over https. The rated flag is set either way once the store has been
                    // opened.
                    Intent rate = new Intent(Intent.ACTION_VIEW);
                    rate.setData(Uri.parse("market://details?id=" + pkg));
                    if (rate.resolveActivity(getPackageManager()) != null) {
                        startActivity(rate);
                    } else {
                        rate.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
                        startActivity(rate);
                    }
                    Settings.getInstance(MainActivity.this).setRated(true);
                    skipResumeFocus = true;
                } else if (id == R.id.nav_settings) {
                    startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                    skipResumeFocus = true;
                } else if (id == R.id.remove_ads) {
                    openBillingScreen();
                } else if (id == R.id.nav_privacy_policy) {
                    Intent privacy = new Intent(Intent.ACTION_VIEW);
                    privacy.setData(Uri.parse(getString(R.string.privacy_policy_url)));
                    startActivity(privacy);
                }

                // Every selection closes the drawer and reports the item as handled.
                drawerLayout.closeDrawers();
                return true;
            }
        });
    }

    private void updateFabState() {
        // Called from onResume, so a change made in the settings screen shows when the user
        // returns.
        if (Settings.getInstance(this).isSearchFabShown()) {
            fabSearch.show();
        } else {
            fabSearch.hide();
        }
    }

    // =======================================================================
    //  Shared text intent
    // =======================================================================

    /**
     * Handles {@code ACTION_SEND} intents where the user shares plain text
     * from another app to this dictionary.
     */
    private void handleSharedText() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // Only plain-text ACTION_SEND intents are read; non-empty shared text is searched in the
        // current language.
        if (Intent.ACTION_SEND.equals(action) && type != null
                && "text/plain".equals(type)) {
            String text = intent.getStringExtra(Intent.EXTRA_TEXT);
            if (text != null && !text.isEmpty()) {
                searchInput.setText(text);
                searchWord(new WordEntry(text, TtsPlayer.getInstance(this).getCurrentLang()));
            }
        }
    }

    private void showSuggestions() {
        // Recent history is shown only for an empty field; once text is typed, onTextChanged
        // supplies dictionary suggestions instead.
        if (searchInput.getText().toString().length() == 0) {
            // ProgressManager.search is given an empty filter, the DATE_DOWN kind and 30; its hits
            // are copied into new entries that hold only the word and the language.
            List<WordEntry> recent = ProgressManager.getInstance(this)
                    .search(new SpinnerItem("", SpinnerItem.Kind.DATE_DOWN, false, false), "", 30);
            List<WordEntry> entries = new ArrayList<>();
            for (WordEntry hit : recent) {
                entries.add(new WordEntry(hit.getWord(), hit.getLangId()));
            }
            // The new adapter replaces the old one, so onItemClick reads positions from this list
            // while it is attached.
            suggestionAdapter = new SuggestionAdapter(this, entries, true);
            searchInput.setAdapter(suggestionAdapter);
            searchInput.showDropDown();
        }
    }

    private void openBillingScreen() {
        startActivity(new Intent(this, BillingActivity.class));
        skipResumeFocus = true;
    }

    private void openExercises() {
        // A random exercise is opened in FavoriteViewActivity with its id, image, colour and name,
        // plus the "exercises" flag as the string "true".
        Item exercise = ProgressManager.getInstance(this).randomExercise();
        Intent intent = new Intent(this, FavoriteViewActivity.class);
        intent.putExtra("id", exercise.getId());
        intent.putExtra("image", exercise.getImage());
        intent.putExtra("color", exercise.getColor());
        intent.putExtra("name", exercise.getName());
        intent.putExtra("exercises", "true");
        startActivity(intent);
        skipResumeFocus = true;
    }

    private void onTranslateToClicked() {
        // The swap icon spins before the languages flip, the same as a tap on the swap button.
        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotate);
        swapButton.startAnimation(rotate);
        swapLanguages();
    }

    private void onSwapClicked() {
        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotate);
        swapButton.startAnimation(rotate);
        swapLanguages();
    }

    // =======================================================================
    //  TextWatcher / OnClickListener / OnItemClickListener / OnEditorActionListener
    // =======================================================================

    public void translateWord(WordEntry entry) {
        // The favourite button stays hidden until a page is shown, and the keyboard is closed so
        // that the results are visible.
        fabMain.hide();
        TtsPlayer.hideKeyboard(this, searchInput);

        // An id below 1 means the entry is not resolved yet, so it is looked up again by word and
        // language.
        if (entry.getId() < 1) {
            entry = Dictionary.getInstance(this).findEntry(entry.getWord(), entry.getLangId());
        }

        // Exact match found – show immediately
        List<Object> results = Dictionary.getInstance(this).findTranslations(entry);
        // A null list means there are no translations in this language. A non-null list is
        // recorded in history, pushed as a new page and shown, and the method ends before the
        // fallback steps below.
        if (results != null) {
            ProgressManager.getInstance(this).addToHistory(entry);
            historyStack.push(results);
            showResults(results);
            return;
        }

        // Show "Translate to ..." card for the opposite language
        WordEntry swapped = Dictionary.getInstance(this)
                .findEntry(entry.getWord(), TtsPlayer.otherLang(entry.getLangId()));
        // Only a real entry (id other than -1) in the other language turns on the card. A tap on
        // the card calls onTranslateToClicked, which swaps the languages and searches the field
        // text again.
        if (swapped != null && swapped.getId() != -1) {
            translateToCard.setVisibility(View.VISIBLE);
            String text = "'" + entry.getWord() + "' "
                    + getString(R.string.translate_to) + " "
                    + TtsPlayer.getLangName(this, TtsPlayer.getInstance(this).getCurrentLang());
            translateToText.setText(text);
            TtsPlayer.getInstance(this).showToast(getString(R.string.nothing_found));
        } else {
            // Nothing found locally – look it up in the background
            new Thread(new LookupTask(this, entry)).start();
        }

        // Both fallbacks end with an empty result list, which the back handler recognises by an
        // item count of 0. The LookupTask page cannot be overwritten here: its runOnUiThread post
        // waits until this method, already running on the UI thread, returns.
        searchInput.dismissDropDown();
        resultAdapter.setItems(new ArrayList<>());
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after each edit, so clearing the field brings back the recent-history drop-down.
        showSuggestions();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The icon follows what the button does: paste while the field is empty, clear otherwise.
        if (s.length() == 0) {
            pasteButton.setImageResource(R.drawable.ic_content_paste_black_24dp);
        } else {
            pasteButton.setImageResource(R.drawable.ic_highlight_off_black_24dp);
        }
        // Suggestions are rebuilt whenever characters arrive, typed or pasted, but not by a
        // completion: a picked row keeps the adapter onItemClick reads.
        if (count > 0 && !searchInput.isPerformingCompletion()) {
            List<WordEntry> suggestions = Dictionary.getInstance(this)
                    .getSuggestions(s.toString(), TtsPlayer.getInstance(this).getCurrentLang());
            suggestionAdapter = new SuggestionAdapter(this, suggestions, false);
            searchInput.setAdapter(suggestionAdapter);
        }
    }

    // =======================================================================
    //  Lifecycle
    // =======================================================================

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public void onClick(View v) {
        // The swap button and the language-switcher row both swap the languages.
        int id = v.getId();
        if (id == R.id.btnMainSwap) {
            onSwapClicked();
        } else if (id == R.id.llMainSwitcher) {
            onSwapClicked();
        } else if (id == R.id.btnPasteClean) {
            // One button serves two roles: it clears a non-empty field, or else pastes and
            // searches the clipboard text. An empty clipboard only focuses the field and opens the
            // keyboard.
            if (!searchInput.getText().toString().isEmpty()) {
                searchInput.setText("");
                searchInput.requestFocus();
                TtsPlayer.showKeyboard(this, searchInput);
            } else {
                String clip = TtsPlayer.getInstance(this).getClipboardText();
                if (!clip.isEmpty()) {
                    searchInput.setText(clip);
                    searchWord(new WordEntry(clip, TtsPlayer.getInstance(this).getCurrentLang()));
                } else {
                    searchInput.requestFocus();
                    TtsPlayer.showKeyboard(this, searchInput);
                }
            }
            searchInput.dismissDropDown();
        } else if (id == R.id.fabMain) {
            // A null current entry means no page is shown, so nothing is saved; otherwise its id,
            // word, language, transcription and translations are handed to AddFavActivity.
            WordEntry current = historyStack.current();
            if (current != null) {
                Intent intent = new Intent(this, AddFavActivity.class);
                intent.putExtra("id", current.getId());
                intent.putExtra("name", current.getWord());
                intent.putExtra("langId", current.getLangId());
                intent.putExtra("transcription", current.getTranscription());
                intent.putExtra("translations", historyStack.translations());
                startActivity(intent);
                skipResumeFocus = true;
            }
        } else if (id == R.id.fabMainSearch) {
            // Selecting all lets the next keystroke replace the previous query.
            searchInput.requestFocus();
            TtsPlayer.showKeyboard(this, searchInput);
            searchInput.selectAll();
        } else if (id == R.id.btnAppExit) {
            finish();
        } else if (id == R.id.cvTranslateTo) {
            onTranslateToClicked();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // The volume keys adjust pronunciation playback.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // When started for a specific word, the intent extras carry its name and language.
        initialEntry = null;
        Bundle incoming = getIntent().getExtras();
        // A "langId" extra puts the activity in single-word mode: initialEntry is searched below,
        // the drawer stays locked, and back or home closes the activity.
        if (incoming != null && incoming.containsKey("langId")) {
            initialEntry = new WordEntry(incoming.getString("name"), incoming.getInt("langId"));
        }

        // An "exercises" extra opens an exercise screen on top straight away.
        if (incoming != null && incoming.containsKey("exercises")) {
            openExercises();
        }

        // Set up the toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Apply theme-aware system bar colours
        getWindow().setNavigationBarColor(resolveThemeColor(R.attr.colorPrimary));
        getWindow().setStatusBarColor(resolveThemeColor(R.attr.colorPrimaryDark));

        // Initialise the shared dictionary and progress instances
        Dictionary.getInstance(this);
        ProgressManager.getInstance(this);
        // Created before any of the searchWord calls later in this method, since translateWord
        // pushes onto it.
        historyStack = new HistoryStack();

        drawerLayout = findViewById(R.id.drawer_layout);
        wordList = findViewById(R.id.lvMainWords);
        searchInput = findViewById(R.id.editTextMain);
        langFromLabel = findViewById(R.id.tvMainLang1);
        langToLabel = findViewById(R.id.tvMainLang2);
        swapButton = findViewById(R.id.btnMainSwap);
        findViewById(R.id.llMainSwitcher).setOnClickListener(this);
        pasteButton = findViewById(R.id.btnPasteClean);
        translateToCard = findViewById(R.id.cvTranslateTo);
        translateToText = findViewById(R.id.tvTranslateTo);
        oldPageImage = findViewById(R.id.vOldPage);

        pasteButton.setOnClickListener(this);
        wordList.setLayoutManager(new LinearLayoutManager(this));
        searchInput.setOnItemClickListener(this);
        searchInput.addTextChangedListener(this);
        searchInput.setOnEditorActionListener(this);
        searchInput.setOnItemClickListener(this);

        // Touching the field shows the recent-history drop-down when the field is empty; returning
        // false leaves the touch to the field, so the cursor and keyboard still work.
        searchInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showSuggestions();
                v.performClick();
                return false;
            }
        });

        translateToCard.setOnClickListener(this);
        searchInput.setDropDownAnchor(R.id.downAnchorMain);
        swapButton.setOnClickListener(this);
        fabMain = findViewById(R.id.fabMain);
        fabSearch = findViewById(R.id.fabMainSearch);
        fabMain.setOnClickListener(this);
        fabSearch.setOnClickListener(this);

        updateLangLabels();
        // The result adapter and the fab buttons must exist before searchWord(initialEntry) below,
        // which reaches translateWord and showResults.
        resultAdapter = new ResultAdapter(new ArrayList<>(), this);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        // Both the drawer setup and the initial search run only when the action bar is present.
        if (actionBar != null) {
            if (initialEntry == null) {
                actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
                setupNavigationDrawer();
            } else {
                searchWord(initialEntry);
                // No drawer is set up in this mode.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Set up ads
        if (!Settings.getInstance(this).isAdsRemoved()) {
            adView = findViewById(R.id.adView);
            // The ad is hidden while the drawer is open and shown again on close, but only if it
            // was INVISIBLE, so an ad that never loaded stays GONE.
            drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerOpened(View drawerView) {
                    if (adView != null && adView.getVisibility() == View.VISIBLE) {
                        adView.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    if (adView != null && adView.getVisibility() == View.INVISIBLE) {
                        adView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onDrawerStateChanged(int newState) {
                }

                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                }
            });
            // The ad stays GONE until onAdLoaded makes it visible; a failed load is only logged.
            adView.setVisibility(View.GONE);
            adView.setAdListener(new h3.AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    Log.i("GoogleAds", "onAdFailedToLoad");
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }
            });
            adView.loadAd(new ads.AdRequest.Builder().build());

            // Ad consent handling
            new k.AdConsent(this);
        }

        // Handle shared text from other apps
        handleSharedText();

        // App rating prompt
        new j.RatingPrompt(this);

        // Auto-focus keyboard if the setting is enabled
        if (Settings.getInstance(this).isAutoFocusEnabled()) {
            searchInput.requestFocus();
            // The 200 ms delay gives the window time to take focus before the keyboard is
            // requested.
            searchInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TtsPlayer.showKeyboard(MainActivity.this, searchInput);
                }
            }, 200); // 200ms delay
        }

        // Handle text selection context menu (ACTION_PROCESS_TEXT) - API 23+
        handleProcessTextIntent();

        setupBackPressHandler();
        // The speech launcher must be registered here in onCreate, before the activity is started;
        // voice search is only possible after this call.
        registerSpeechLauncher();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // adView is assigned only when ads are enabled, so otherwise these lifecycle calls are
        // skipped.
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The key is consumed even when the field is empty.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String query = searchInput.getText().toString();
            if (!query.isEmpty()) {
                searchWord(new WordEntry(query, TtsPlayer.getInstance(this).getCurrentLang()));
            }
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // position indexes whichever adapter is attached at the time, the recent-history list or
        // the typed suggestions, both of which are held in suggestionAdapter.
        translateWord(suggestionAdapter.getItem(position));
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // Holding back closes the activity at once, skipping the page-by-page navigation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home button opens the drawer in normal mode; in single-word mode, where the drawer
        // is locked, it closes the activity.
        if (id == android.R.id.home) {
            if (initialEntry == null) {
                drawerLayout.openDrawer(Gravity.START);
            } else {
                finish();
            }
            return true;
        }
        // The microphone action starts speech recognition in the current source language.
        if (id == R.id.action_mic) {
            startVoiceSearch();
            return true;
        }
        if (id == R.id.nav_fav) {
            startActivity(new Intent(this, FavoriteActivity.class));
            skipResumeFocus = true;
            return true;
        }
        if (id == R.id.nav_hist) {
            startActivity(new Intent(this, HistoryActivity.class));
            skipResumeFocus = true;
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The query saved in onSaveInstanceState is searched again in the current language, which
        // rebuilds the page. onCreate creates a new historyStack, so only this one page exists
        // after recreation.
        String word = savedInstanceState.getString("search_word");
        if (word != null && !word.isEmpty()) {
            searchWord(new WordEntry(word, TtsPlayer.getInstance(this).getCurrentLang()));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateFabState();

        // Auto-focus runs only when the setting is on and the user is not returning from a screen
        // opened here.
        if (!skipResumeFocus && Settings.getInstance(this).isAutoFocusEnabled()) {
            searchInput.requestFocus();
            searchInput.selectAll();
            searchInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(searchInput, 0);
                    }
                }
            }, 200);
        }
        // Cleared on every resume, so the flag suppresses a single auto-focus.
        skipResumeFocus = false;

        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // What survives recreation is the field text, not the page that was shown.
        outState.putString("search_word", searchInput.getText().toString());
    }
}
