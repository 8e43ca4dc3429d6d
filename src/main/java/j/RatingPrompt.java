/*
 * Constructing it counts a launch in Settings and, from the sixth launch on, shows a rating dialog
 * every time until the rated flag is set. "Rate now" opens the app's store page by package name,
 * falling back to a web address when no app handles the market scheme, and then marks the app
 * rated. "Later" only closes the dialog.
 */
package j;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import dordelin.alldict.cspl.R;

import util.Settings;

/** Counts launches and, past a few, asks the user to rate the app until it is rated. */
public class RatingPrompt {

    static final int LAUNCHES = 5;

    public RatingPrompt(Activity activity) {
        Settings settings = Settings.getInstance(activity);
        // addLaunch is evaluated before isRated, so every construction counts a launch, even once
        // the app is rated.
        if (settings.addLaunch() > LAUNCHES && !settings.isRated()) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.rate_title)
                    .setMessage(R.string.rate_message)
                    .setPositiveButton(R.string.rate_now, (dialog, which) -> {
                        String pkg = activity.getPackageName();
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
                        } catch (ActivityNotFoundException e) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
                        }
                        // Runs after whichever intent was started, so the dialog no longer appears
                        // on later launches.
                        settings.setRated(true);
                    })
                    .setNegativeButton(R.string.later, null)
                    .show();
        }
    }
}
