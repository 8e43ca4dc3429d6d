/*
 * One app-wide instance holds the application context and a TextToSpeech engine, and uses them for
 * speech, toasts, dp conversion and clipboard reads. The current language lives in Settings, so
 * getCurrentLang and setCurrentLang read and write it there rather than in a field. Static helpers
 * map language ids: 0 is Czech with code "cs", any other id is Polish with code "pl", and
 * otherLang swaps 0 and 1.
 */
package util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import dordelin.alldict.cspl.R;

import java.util.Locale;

/** Speech, toasts, keyboard and clipboard helpers, and the languages: 0 Czech, 1 Polish. */
public class TtsPlayer {

    private static TtsPlayer instance;
    private final Context context;
    private final TextToSpeech tts;

    private TtsPlayer(Context context) {
        this.context = context;
        // The initialisation listener ignores the engine's status.
        tts = new TextToSpeech(context, status -> { });
    }

    public static synchronized TtsPlayer getInstance(Context context) {
        if (instance == null) {
            // The application context is kept instead of the caller's, because the instance
            // outlives any single activity.
            instance = new TtsPlayer(context.getApplicationContext());
        }
        return instance;
    }

    /** Speaks the text in the current language. */
    public void speak(String text) {
        speak(text, getCurrentLang());
    }

    /** Speaks the text in the given language. */
    public void speak(String text, int langId) {
        // The locale comes from the language code; for example, id 1 gives new Locale("pl").
        tts.setLanguage(new Locale(getLangCode(langId)));
        // QUEUE_FLUSH drops anything still being spoken, and the text doubles as the utterance id.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, text);
    }

    public void stop() {
        tts.stop();
    }

    public void showToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public float dpToPx(float dp) {
        // For example, 8 dp at density 2.0 gives 16 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** The clipboard's text, or "" when it holds none. */
    public String getClipboardText() {
        ClipData clip = ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        // Only the first clip item is read, so a first item without text counts as no text even if
        // later items have some.
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) return "";
        return clip.getItemAt(0).getText().toString();
    }

    public int getCurrentLang() {
        return Settings.getInstance(context).getCurrentLanguage();
    }

    public void setCurrentLang(int langId) {
        Settings.getInstance(context).setCurrentLanguage(langId);
    }

    public static String getLangName(Context context, int langId) {
        return context.getString(langId == 0 ? R.string.czech : R.string.polish);
    }

    public static int otherLang(int langId) {
        // Any id other than 0 maps to 0, so -1 from Settings.getLanguageId gives Czech.
        return langId == 0 ? 1 : 0;
    }

    public static String getLangCode(int langId) {
        return langId == 0 ? "cs" : "pl";
    }

    public static void showKeyboard(Context context, View view) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, 0);
    }

    /**
     * hideSoftInputFromWindow needs the view's window token, so the view must be attached to a
     * window.
     */
    public static void hideKeyboard(Context context, View view) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
