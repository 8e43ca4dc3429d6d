package util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/** The app's settings, kept in the default shared preferences; keys a user sets are in res/xml/pref.xml. */
public class Settings {

    private static Settings instance;
    private final SharedPreferences prefs;

    private Settings(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static synchronized Settings getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the singleton from holding on to an activity.
            instance = new Settings(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isAdsRemoved() {
        return prefs.getBoolean("ads_removed", false);
    }

    public void setAdsRemoved(boolean removed) {
        // apply writes in the background, but later reads here already see the new value.
        prefs.edit().putBoolean("ads_removed", removed).apply();
    }

    public boolean isRated() {
        return prefs.getBoolean("rated", false);
    }

    public void setRated(boolean rated) {
        prefs.edit().putBoolean("rated", rated).apply();
    }

    /** Counts one more launch and returns the count. */
    public int addLaunch() {
        // The first launch returns 1.
        int launches = prefs.getInt("launches", 0) + 1;
        prefs.edit().putInt("launches", launches).apply();
        return launches;
    }

    public boolean isSearchFabShown() {
        return prefs.getBoolean("search_fab", true);
    }

    public boolean isAutoFocusEnabled() {
        return prefs.getBoolean("auto_focus", false);
    }

    public boolean isSoundEnabled() {
        return prefs.getBoolean("sound", true);
    }

    /** The pause between two played words, in milliseconds. */
    public int getPauseInterval() {
        // Kept as text, as list preferences store strings. "2000" means 2 s, and a non-numeric
        // value throws NumberFormatException.
        return Integer.parseInt(prefs.getString("pause_interval", "2000"));
    }

    public int getPlayerOrder() {
        // A spinner position, starting at 0.
        return prefs.getInt("player_order", 0);
    }

    public void setPlayerOrder(int position) {
        prefs.edit().putInt("player_order", position).apply();
    }

    public int getPlayerType() {
        return prefs.getInt("player_type", 0);
    }

    public void setPlayerType(int position) {
        prefs.edit().putInt("player_type", position).apply();
    }

    /** The daily reminder's time, "HH:mm". */
    public String getReminderTime() {
        return prefs.getString("hours", "12:00");
    }

    /** The user's own language: 0 Czech, 1 Polish, -1 any other. */
    public int getLanguageId() {
        String language = prefs.getString("languages", "English");
        // Only the exact English names count. The default "English" gives -1.
        return language.equals("Czech") ? 0 : language.equals("Polish") ? 1 : -1;
    }

    /** Flips the toggle of language index in an exercise type; toggles start on. */
    public void setOnOff(int index, String type) {
        // Flips rather than sets. The key is, for example, "onoff_LISTEN_CHOOSE0", and the first
        // call turns it off.
        prefs.edit().putBoolean("onoff_" + type + index, !getOnOff(index, type)).apply();
    }

    public boolean getOnOff(int index, String type) {
        return prefs.getBoolean("onoff_" + type + index, true);
    }

    /** The language that is looked up: 0 Czech, 1 Polish. */
    public int getCurrentLanguage() {
        // Defaults to 0, Czech, before any language is chosen.
        return prefs.getInt("current_language", 0);
    }

    public void setCurrentLanguage(int langId) {
        prefs.edit().putInt("current_language", langId).apply();
    }
}
