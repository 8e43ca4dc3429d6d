/*
 * Shows a list of example sentence pairs for one phrase taken from the intent. onCreate reads the
 * phrase, then loadExamples fetches an HTML fragment on a single background thread. It splits the
 * fragment into blocks, pulls a source and a target text out of each, and posts the result to the
 * UI thread, which builds the list adapter. The search box filters the parsed pairs in memory by
 * substring. Leaving the screen goes through the interstitial path: the ad is loaded at start
 * unless ads are removed, and finish runs when it is dismissed or fails to show, or at once when
 * none is ready.
 */
package dordelin.alldict.com.base.ui.activity;

import adapter.PhraseAdapter;

import dordelin.alldict.cspl.R;

import android.app.DialogFragment;
import android.app.SearchManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ads.AdError;
import ads.AdRequest;
import ads.AdShowError;
import ads.FullScreenContentCallback;

import dialog.ExampleDialog;

import interstitial.InterstitialAd;
import interstitial.InterstitialLoadCallback;

import model.Example;
import model.Phrase;

import util.Settings;
import util.TtsPlayer;

import org.jsoup.Jsoup;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PhraseActivity extends AppCompatActivity {

    /**
     * Built from the "name" and "langId" extras; stays null when the intent has no extras, and
     * loadExamples then skips the fetch.
     */
    private Phrase phrase;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    /**
     * Replaced wholesale and filled by parseExamples on the worker thread; filterExamples reads it
     * only while no parse runs, as both hold the activity's lock.
     */
    private ArrayList<Example> examples = new ArrayList<>();
    /**
     * Stays null until a successful load or a filter over parsed examples; filterExamples checks
     * this to choose between updating and creating an adapter.
     */
    private PhraseAdapter adapter;
    private MenuItem searchMenuItem;
    private SearchView searchView;
    /**
     * Set when the ad loads and cleared after it is dismissed, fails to load or fails to show;
     * showInterstitialThenFinish treats null as not ready and finishes directly.
     */
    private InterstitialAd interstitialAd;
    /**
     * A single thread, so loads run one after another; onDestroy shuts it down, which lets a task
     * already running complete but accepts no new one.
     */
    private ExecutorService executor;

    /**
     * Order matters: views are bound before setupRecyclerView uses recyclerView, extras are read
     * before setupActionBar sets the title and loadExamples uses the phrase, and the executor
     * exists before loadExamples submits to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phrase);
        bindViews();
        setupWindow();
        setupRecyclerView();
        readIntentExtras();
        setupActionBar();
        executor = Executors.newSingleThreadExecutor();
        loadExamples();
        if (!Settings.getInstance(PhraseActivity.this).isAdsRemoved()) {
            loadInterstitial();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_phrase, menu);
        searchMenuItem = menu.findItem(R.id.action_search_phrase);
        // The search view is wired only here, so filtering is possible only after the options menu
        // has been created.
        setupSearch();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The screen is not finished here but by showInterstitialThenFinish, so the interstitial shows
     * over it.
     */
    @Override
    public void onBackPressed() {
        showInterstitialThenFinish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
    }

    private void bindViews() {
        progressBar = findViewById(R.id.progressPhrase);
        recyclerView = findViewById(R.id.rvListPhrases);
    }

    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) return;
        // A missing "langId" reads as 0 and a missing "name" as null.
        phrase = new Phrase(extras.getString("name"), extras.getInt("langId"));
    }

    private void setupWindow() {
        setSupportActionBar(findViewById(R.id.toolbarPhrase));
        getWindow().setNavigationBarColor(resolveThemeColor(R.attr.colorPrimary));
        getWindow().setStatusBarColor(resolveThemeColor(R.attr.colorPrimaryDark));
    }

    /**
     * Resolves a theme attribute, following references, and returns the raw data field, which
     * holds the packed color when the attribute resolves to a color value.
     */
    private int resolveThemeColor(int attr) {
        TypedValue value = new TypedValue();
        getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }

    private void setupRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
    }

    private void setupActionBar() {
        // Without an action bar neither the up arrow nor the title is set.
        if (getSupportActionBar() == null) return;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (phrase != null) {
            getSupportActionBar().setTitle(phrase.getName());
        }
    }

    private void setupSearch() {
        searchView = (SearchView) searchMenuItem.getActionView();
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                filterExamples(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                filterExamples(query);
                // After a submit, focus leaves the search field while the filtered list stays as
                // it is.
                searchView.clearFocus();
                return true;
            }
        });
    }

    /**
     * Keeps each example whose source or target contains the query, lowering both sides so case is
     * ignored; for example the query "Cat" keeps a pair whose target is "the cat sleeps". An empty
     * query matches every example, so clearing the box brings back the full list. Before any
     * examples are parsed it returns at once, so typing during a load has no effect.
     */
    private synchronized void filterExamples(String query) {
        if (examples == null || examples.isEmpty()) return;

        ArrayList<Example> filtered = new ArrayList<>();
        String q = query.toLowerCase();

        for (Example ex : examples) {
            if (ex.getSource().toLowerCase().contains(q) || ex.getTarget().toLowerCase().contains(q)) {
                filtered.add(ex);
            }
        }

        if (adapter != null) {
            adapter.updateList(filtered);
        } else {
            // Reached only if examples exist but adapter is null, in which case a fresh adapter is
            // built from the filtered list and kept for the next keystroke.
            adapter = new PhraseAdapter(filtered, this);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Reports a missing or empty result by speaking a string through the text-to-speech player
     * rather than showing it on screen.
     */
    private void showNotFound() {
        TtsPlayer.getInstance(this).speak(getString(R.string.nothing_found));
    }

    /**
     * On load the ad is stored and showInterstitial attaches its callbacks, which does not display
     * it; it is displayed only on the back path.
     */
    private void loadInterstitial() {
        InterstitialAd.load(this,
                getString(R.string.admob_interstitial_id),
                new AdRequest.Builder().build(),
                new InterstitialLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        showInterstitial(ad);
                    }

                    @Override
                    public void onAdFailedToLoad(AdError error) {
                        Log.w("PhraseActivity", "Failed to load interstitial ad: " + error.getMessage());
                        interstitialAd = null;
                    }
                });
    }

    /**
     * Attaches callbacks so that both dismissal and a failure to show clear the stored ad and
     * finish the activity, completing the back navigation begun in showInterstitialThenFinish.
     */
    private void showInterstitial(InterstitialAd ad) {
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                interstitialAd = null;
                finish();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdShowError error) {
                Log.w("PhraseActivity", "Failed to show interstitial ad: " + error.getMessage());
                interstitialAd = null;
                finish();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                Log.d("PhraseActivity", "Interstitial ad shown");
            }
        });
    }

    /**
     * The catch also finishes, so an exception from the ad path still closes the screen.
     */
    private void showInterstitialThenFinish() {
        try {
            if (interstitialAd != null) {
                interstitialAd.show(this);
            } else {
                Log.d("PhraseActivity", "Interstitial ad not ready");
                finish();
            }
        } catch (Exception e) {
            Log.e("PhraseActivity", "Error displaying interstitial", e);
            finish();
        }
    }

    /**
     * The worker thread fetches and parses; the success path and the exception path both hide the
     * progress bar, and they do it on the UI thread because views may be touched only there.
     */
    private void loadExamples() {
        if (phrase == null) {
            showNotFound();
            return;
        }

        executor.execute(() -> {
            try {
                boolean success = fetchAndParse();

                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    // A false result and an empty list both lead to the spoken not-found message;
                    // otherwise the adapter is built over the parsed list.
                    if (success && !examples.isEmpty()) {
                        adapter = new PhraseAdapter(examples, PhraseActivity.this);
                        recyclerView.setAdapter(adapter);
                    } else {
                        showNotFound();
                    }
                });

            } catch (Exception e) {
                Log.e("PhraseActivity", "Error loading data", e);
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    showNotFound();
                });
            }
        });
    }

    /**
     * Returns false when the page could not be fetched or parsing threw; otherwise parseExamples
     * decides, returning true only when at least one example was kept.
     */
    private boolean fetchAndParse() {
        String fullHtml = fetchPage();
        if (fullHtml == null) {
            Log.w("PhraseActivity", "Failed to fetch content from Glosbe");
            return false;
        }

        Log.d("PhraseActivity", "Content size: " + fullHtml.length());

        try {
            boolean success = parseExamples(fullHtml);
            Log.d("PhraseActivity", "Found examples: " + examples.size());
            return success;
        } catch (Exception e) {
            Log.e("PhraseActivity", "Error parsing examples", e);
            return false;
        }
    }

    private String fetchPage() {
        // A system property can replace the base address. The path holds the phrase's language
        // code, the code of the other language from TtsPlayer.otherLang, and the URL-encoded
        // phrase, and it requests the first page of results.
        String url = String.format(
                System.getProperty("glosbe.url", "https://glosbe.com") + "/%s/%s/%s/fragment/tmem?page=1&mode=MUST&stem=true&includedAuthors=&excludedAuthors=",
                TtsPlayer.getLangCode(phrase.getLangId()),
                TtsPlayer.getLangCode(TtsPlayer.otherLang(phrase.getLangId())),
                Uri.encode(phrase.getName())
        );

        Log.d("PhraseActivity", "Fetching from URL: " + url);

        try {
            // Redirects are followed and any content type is accepted; the request gives up after
            // 30000 ms, and any failure is logged and returned as null to fetchAndParse.
            return Jsoup.connect(url)
                    .userAgent("Mozilla/5.0 (iPhone; CPU iPhone OS 14_7_1 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/14.1.2 Mobile/15E148 Safari/604.1")
                    .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
                    .header("Accept-Language", "en-US,en;q=0.9")
                    .referrer("https://www.google.com/")
                    .timeout(30000)
                    .followRedirects(true)
                    .ignoreContentType(true)
                    .get()
                    .html();
        } catch (Exception e) {
            Log.e("PhraseActivity", "Error fetching content from Glosbe: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Splits the HTML on the opening tag of each result row. The text before the first row is not
     * a row, so the loop starts at index 1: three rows give four pieces and blocks 1 to 3, and a
     * page with no rows gives one piece and no blocks. A failure in one block is logged and
     * skipped, so the other blocks are still read.
     */
    private synchronized boolean parseExamples(String html) {
        // A fresh list on each call, so a repeated load does not keep examples from an earlier
        // one.
        examples = new ArrayList<>();

        Log.d("PhraseActivity", "Content size: " + html.length());
        String[] blocks = html.split("<div class=\"odd:bg-slate-100 px-1\">");
        Log.d("PhraseActivity", "Found example blocks: " + (blocks.length - 1));

        for (int i = 1; i < blocks.length; i++) {
            try {
                parseBlock(blocks[i], i);
            } catch (Exception e) {
                Log.w("PhraseActivity", "Error processing block " + i + ": " + e.getMessage());
            }
        }

        return examples.size() > 0;
    }

    /**
     * Only blocks containing "py-2 flex" are read. Each is split at the start of a half-width
     * column, pieces 1 and 2 become source and target, and any later pieces are ignored. A pair is
     * kept only when both texts are non-blank after extraction.
     */
    private void parseBlock(String block, int index) {
        if (block.contains("py-2 flex")) {
            String[] parts = block.split("<div class=\"w-1/2");
            if (parts.length >= 3) {
                String sourceText = extractText(parts[1]);
                String targetText = extractText(parts[2]);
                Log.d("PhraseActivity", "Example " + index + " - Source: " + sourceText + ", Target: " + targetText);
                if (!sourceText.trim().isEmpty() && !targetText.trim().isEmpty()) {
                    examples.add(new Example(sourceText, targetText));
                }
            }
        }
    }

    /**
     * Takes the text between the first '>' (the end of the column's opening tag) and the first
     * closing div, or the end of the piece when no closing div follows. Without any '>' it returns
     * an empty string, which parseBlock rejects. For example, "\">a <strong
     * class=\"keyword\">cat</strong></div>" yields "a " followed by a highlighting span around
     * "cat".
     */
    private String extractText(String content) {
        try {
            int startIndex = content.indexOf('>');
            if (startIndex == -1) return "";

            int endIndex = content.indexOf("</div>");
            if (endIndex == -1) {
                endIndex = content.length();
            }

            // If a closing div comes before the first '>', substring throws and the catch returns
            // an empty string.
            String extracted = content.substring(startIndex + 1, endIndex);
            String cleanedText = highlightKeywords(extracted);
            // Strip every tag except the highlighting spans
            String plainText = cleanedText.replaceAll("<(?!/?span[^>]*>)[^>]+>", "");
            // Entities are decoded only after tags are stripped, so a decoded "&lt;" is not
            // removed as a tag; whitespace runs collapse to single spaces.
            return unescapeHtml(plainText).replaceAll("\\s+", " ").trim();

        } catch (Exception e) {
            Log.w("PhraseActivity", "Error extracting text from block: " + e.getMessage());
            return "";
        }
    }

    /**
     * Turns keyword marks into yellow-background spans, which the tag-stripping step in
     * extractText keeps; each closing strong tag becomes a closing span.
     */
    private String highlightKeywords(String html) {
        if (html == null) return "";
        return html
                .replaceAll("<strong class=\"keyword\">", "<span style=\"background-color: #FFFF00\">")
                .replaceAll("</strong>", "</span>");
    }

    private String unescapeHtml(String html) {
        // "&amp;" is decoded after "&quot;", so "&amp;quot;" becomes "&quot;" and is not decoded a
        // second time.
        return html.replace("&quot;", "\"")
                .replace("&amp;", "&")
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&#39;", "'");
    }

    /**
     * Opens a dialog for one example on the platform fragment manager, passing the example through
     * the arguments bundle built by ExampleDialog.arguments.
     */
    public void showExampleDialog(Example example) {
        DialogFragment newFragment = new ExampleDialog();
        newFragment.setArguments(ExampleDialog.arguments(example));
        newFragment.show(getFragmentManager(), "PhraseActivity");
    }
}
