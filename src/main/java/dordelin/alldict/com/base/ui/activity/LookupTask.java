package dordelin.alldict.com.base.ui.activity;

import dordelin.alldict.cspl.R;

import c.ResultCard;
import c.ResultTitle;

import data.ProgressManager;

import e.WordEntry;

import util.TtsPlayer;

import l.DictionaryFetcher;

import java.util.ArrayList;
import java.util.List;

/** Background task that looks up a word missing from the local dictionary. */
class LookupTask implements Runnable {

    final MainActivity activity;
    final WordEntry entry;

    LookupTask(MainActivity activity, WordEntry entry) {
        this.activity = activity;
        this.entry = entry;
    }

    @Override
    public void run() {
        try {
            // The "general" string is looked up by name at run time; getString throws if it is
            // missing, and the catch below then reports that nothing was found.
            int resId = activity.getResources()
                    .getIdentifier("general", "string", activity.getPackageName());
            String generalTitle = activity.getString(resId);

            List<Object> items = new ArrayList<>();
            String response = DictionaryFetcher.fetch(
                    entry.getWord(),
                    TtsPlayer.getLangCode(entry.getLangId()),
                    TtsPlayer.getLangCode(TtsPlayer.otherLang(entry.getLangId())));

            // Responses of 5 characters or fewer count as no result; items then stays empty and
            // only the toast is shown.
            if (response.length() > 5) {
                items.add(new ResultCard(entry));
                items.add(new ResultTitle(generalTitle));

                // Text after the first "###dict" marker is split per line, one target-language
                // entry per line; without the marker the whole response is one entry.
                String[] parts = response.split("\n\n###dict");
                if (parts.length > 1) {
                    for (String line : parts[1].split("\n")) {
                        items.add(new WordEntry(line, TtsPlayer.otherLang(entry.getLangId())));
                    }
                } else {
                    items.add(new WordEntry(response, TtsPlayer.otherLang(entry.getLangId())));
                }
            }

            // Post results back to the main thread
            activity.runOnUiThread(() -> {
                // The first two items are the card and title, so more than 2 means at least one
                // translation came back.
                if (items.size() > 2) {
                    ProgressManager.getInstance(activity).addToHistory(entry);
                    activity.historyStack.push(items);
                    activity.showResults(items);
                } else {
                    // Nothing found – show a toast
                    TtsPlayer.getInstance(activity).showToast(activity.getString(R.string.nothing_found));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            activity.runOnUiThread(() -> TtsPlayer.getInstance(activity).showToast(activity.getString(R.string.nothing_found)));
        }
    }
}
