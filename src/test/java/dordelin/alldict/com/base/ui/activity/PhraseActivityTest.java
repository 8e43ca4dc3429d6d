/*
 * Robolectric tests cover the example phrase screen. It fetches example sentence pairs over HTTP
 * from the URL in the "glosbe.url" system property, highlights the keyword, and filters rows by a
 * search box. The tests also check that the screen speaks "Nothing found" when no examples come
 * back, that a tap opens a dialog with the whole pair, and that an interstitial is shown on back
 * unless ads were removed. One test points the property at a local HttpServer to check how the
 * HTML is parsed.
 */
package dordelin.alldict.com.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import billing.BillingClient;

import com.sun.net.httpserver.HttpServer;

import dordelin.alldict.cspl.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;

import support.AppTest;

import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class PhraseActivityTest extends AppTest {

    private static PhraseActivity open(String phrase) throws Exception {
        // Language id 0 is passed for each phrase opened here.
        PhraseActivity activity = start(PhraseActivity.class, new Intent().putExtra("name", phrase).putExtra("langId", 0));
        // Waits until the progress bar is gone, which marks the fetch as finished, then idles so
        // the list binds its rows.
        waitFor(() -> activity.findViewById(R.id.progressPhrase).getVisibility() == View.GONE);
        idle();
        return activity;
    }

    private static RecyclerView list(PhraseActivity activity) {
        return activity.findViewById(R.id.rvListPhrases);
    }

    private static String spoken() {
        // Reads the text last spoken by the most recent TextToSpeech instance.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    @Test
    public void examplesAreFetchedAndShownWithTheKeywordHighlighted() throws Exception {
        PhraseActivity activity = open("pes");
        // Three pairs, each contributing its source sentence and then its translation.
        assertEquals(List.of("Ten pes je velký.", "Ten pies jest duży.", "Můj pes spí doma.", "Mój pies śpi w domu.",
                "Pozor, pes!", "Uwaga, pies!"), texts(list(activity)));
        Spanned source = (Spanned) ((TextView) list(activity).getChildAt(0).findViewById(android.R.id.text1)).getText();
        // The first background span on the first row's source text covers exactly the keyword
        // "pes".
        BackgroundColorSpan span = source.getSpans(0, source.length(), BackgroundColorSpan.class)[0];
        assertEquals("pes", source.subSequence(source.getSpanStart(span), source.getSpanEnd(span)).toString());
    }

    @Test
    public void nothingFoundIsSpoken() throws Exception {
        open("xyz");
        // A phrase with no examples, an unreachable URL and a start with no extras each lead to
        // "Nothing found" being spoken. The spoken text is cleared between cases so each assertion
        // sees a new utterance.
        assertEquals("Nothing found", spoken());
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).clearLastSpokenText();
        String url = System.getProperty("glosbe.url");
        System.setProperty("glosbe.url", "http://127.0.0.1:1");
        open("pes");
        System.setProperty("glosbe.url", url);
        assertEquals("Nothing found", spoken());
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).clearLastSpokenText();
        start(PhraseActivity.class, new Intent());
        assertEquals("Nothing found", spoken());
    }

    @Test
    public void theSearchBoxFiltersEitherSide() throws Exception {
        PhraseActivity activity = open("pes");
        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbarPhrase)).getMenu()
                .findItem(R.id.action_search_phrase).getActionView();
        // "DOMU" matches only the Polish "w domu", ignoring case, so a pair is kept when either
        // side matches. An empty query brings back all six texts.
        search.setQuery("DOMU", false);
        idle();
        assertEquals(List.of("Můj pes spí doma.", "Mój pies śpi w domu."), texts(list(activity)));
        search.setQuery("", false);
        idle();
        assertEquals(6, texts(list(activity)).size());
    }

    @Test
    public void aTapShowsTheWholeExample() throws Exception {
        PhraseActivity activity = open("pes");
        // Child 2 is the third pair, and its dialog joins both sides with a blank line.
        list(activity).getChildAt(2).performClick();
        idle();
        assertEquals("Pozor, pes!\n\nUwaga, pies!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void backShowsTheInterstitialUnlessAdsAreRemoved() throws Exception {
        PhraseActivity activity = open("pes");
        boolean[] finishingWhenShown = {true};
        // ShadowLog writes each log line to this stream. When the shown message appears, the
        // stream records whether the activity was already finishing, which proves the ad is shown
        // before finish.
        ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
            @Override
            public void println(String line) {
                if (line.contains("Interstitial ad shown")) finishingWhenShown[0] = activity.isFinishing();
            }
        };
        activity.onBackPressed();
        // Clears the capturing stream before the assertions so later logging goes nowhere.
        ShadowLog.stream = null;
        assertFalse(finishingWhenShown[0]);
        assertTrue(activity.isFinishing());
        assertEquals("Interstitial ad shown", ShadowLog.getLogsForTag("PhraseActivity").stream()
                .filter(log -> log.msg.startsWith("Interstitial")).findFirst().get().msg);
        ShadowLog.reset();
        // Marks the purchase as paid only for the "Remove ads" tap, and the finally block resets
        // it even if the tap throws.
        BillingClient.setPaid(true);
        try {
            withText(start(BillingActivity.class, new Intent()).getWindow().getDecorView(), "Remove ads").performClick();
        } finally {
            BillingClient.setPaid(false);
        }
        PhraseActivity adFree = open("pes");
        // With ads removed, back still finishes, and the log reports the interstitial as not
        // ready.
        adFree.onBackPressed();
        assertTrue(adFree.isFinishing());
        assertEquals("Interstitial ad not ready", ShadowLog.getLogsForTag("PhraseActivity").stream()
                .filter(log -> log.msg.startsWith("Interstitial")).findFirst().get().msg);
    }

    @Test
    public void parsingSkipsOtherBlocksAndBlankSidesAndDecodesAfterStripping() throws Exception {
        // Row template: an outer row div, an inner block whose class is the first argument, and
        // two half-width cells for source and translation.
        String row = "<div class=\"odd:bg-slate-100 px-1\"><div class=\"%s\"><div class=\"w-1/2\">%s</div><div class=\"w-1/2\">%s</div></div></div>";
        // The first row's block class is "py-3" and the second row's source is blank, and neither
        // row is expected in the output. The third row has tags to strip and an entity that should
        // end as a single "<".
        byte[] html = (String.format(row, "py-3", "other", "block") + String.format(row, "py-2 flex", " ", "blank")
                + String.format(row, "py-2 flex", "<b>a</b> <strong class=\"keyword\">pes</strong>", "t &amp;lt; u"))
                .getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free loopback port. Every path answers 200 with the same
        // HTML.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, html.length);
            exchange.getResponseBody().write(html);
            exchange.close();
        });
        server.start();
        String url = System.getProperty("glosbe.url");
        System.setProperty("glosbe.url", "http://127.0.0.1:" + server.getAddress().getPort());
        PhraseActivity activity = open("pes");
        // Restored right after the fetch completes inside open, before the server stops.
        System.setProperty("glosbe.url", url);
        server.stop(0);
        assertEquals(List.of("a pes", "t < u"), texts(list(activity)));
        Spanned source = (Spanned) ((TextView) list(activity).getChildAt(0).findViewById(android.R.id.text1)).getText();
        // Once tags are stripped the source reads "a pes", so the keyword highlight starts at
        // index 2.
        assertEquals(2, source.getSpanStart(source.getSpans(0, source.length(), BackgroundColorSpan.class)[0]));
    }
}
