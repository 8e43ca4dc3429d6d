/*
 * Robolectric tests of the settings, reminder, backup and purchase screens. Activities are opened
 * through AppTest.start, and preference rows are found by their shown title. The tests check the
 * stored settings and the daily alarm scheduled for PollReceiver, and whether that receiver
 * component is enabled. They also check the notification the receiver posts and the screen it
 * leads to, backup and restore of the history as reported by toasts, and the ad-removal flow,
 * which is driven by BillingClient.setPaid.
 */
package dordelin.alldict.com.base.ui.activity;

import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import billing.BillingClient;
import com.google.android.material.navigation.NavigationView;
import data.ProgressManager;
import dordelin.alldict.com.base.notification.PollReceiver;
import dordelin.alldict.cspl.R;
import e.WordEntry;
import model.SpinnerItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import support.AppTest;

import util.Settings;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SettingsActivityTest extends AppTest {

    private static void tap(View screen, String title) {
        // withText returns null when no view shows the title, and the next line then throws
        // NullPointerException.
        View row = withText(screen, title);
        while (!row.isClickable()) row = (View) row.getParent();
        row.performClick();
        // Runs the click listeners and the preference-change work before the test checks the
        // results.
        idle();
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf(app().getSystemService(AlarmManager.class));
    }

    private static int receiverState() {
        // Tests expect the reminder switch to enable and disable the PollReceiver component along
        // with the alarm.
        return app().getPackageManager().getComponentEnabledSetting(new ComponentName(app(), PollReceiver.class));
    }

    @Test
    public void thePreferencesOpenUnderTheToolbarAndAreReadBack() {
        SettingsActivity activity = start(SettingsActivity.class, new Intent());
        View screen = activity.findViewById(R.id.content_frame);
        Set<String> shown = new HashSet<>(texts(screen));
        ((PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)).getListView().scrollToPosition(7);
        idle();
        shown.addAll(texts(screen));
        assertTrue(shown.containsAll(List.of("Daily reminder", "Reminder time", "Your language", "Pause interval",
                "Open the keyboard at start", "Show the search button", "Play the word after an answer", "Back up")));
        assertTrue(Settings.getInstance(activity).isSearchFabShown());
        // The search button flag starts out true; tapping its row must store false.
        tap(screen, "Show the search button");
        assertFalse(Settings.getInstance(activity).isSearchFabShown());
        Toolbar toolbar = activity.findViewById(R.id.toolbar2);
        assertNotNull(toolbar.getLogo());
        tap(screen, "Back up");
        assertEquals(BackupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The test clicks the toolbar's first child and expects the activity to finish.
        toolbar.getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theReminderIsScheduledCancelledAndMovedToANewHour() {
        SettingsActivity activity = start(SettingsActivity.class, new Intent());
        View screen = activity.findViewById(R.id.content_frame);
        tap(screen, "Daily reminder");
        assertEquals(COMPONENT_ENABLED_STATE_ENABLED, receiverState());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(alarm.getTriggerAtMs());
        // Turning the reminder on, with no hour stored, gives a daily repeating alarm that fires
        // at hour 12.
        assertEquals(12, time.get(Calendar.HOUR_OF_DAY));
        tap(screen, "Daily reminder");
        assertEquals(COMPONENT_ENABLED_STATE_DISABLED, receiverState());
        // Tapping the switch again disables the receiver and removes every scheduled alarm.
        assertEquals(0, alarms().getScheduledAlarms().size());

        // commit writes the value at once; idle then lets the screen react. The alarm must move to
        // hour 20, and "20:00" must appear on the screen.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("hours", "20:00").commit();
        idle();
        time.setTimeInMillis(alarms().getNextScheduledAlarm().getTriggerAtMs());
        assertEquals(20, time.get(Calendar.HOUR_OF_DAY));
        assertNotNull(withText(screen, "20:00"));
    }

    @Test
    public void theReminderOpensTheExercises() {
        // Calling onReceive directly posts the reminder. The first notification's content intent
        // carries the "exercises" extra, and MainActivity must pass that extra on to
        // FavoriteViewActivity.
        new PollReceiver().onReceive(app(), new Intent());
        Notification notification = shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Time to practise", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(open.hasExtra("exercises"));
        MainActivity main = start(MainActivity.class, open);
        Intent exercises = shadowOf(main).getNextStartedActivity();
        assertEquals(FavoriteViewActivity.class.getName(), exercises.getComponent().getClassName());
        assertTrue(exercises.hasExtra("exercises"));
    }

    @Test
    public void aBackupIsSavedAndRestored() {
        // Date-down order lists the history newest first for the search below.
        SpinnerItem newest = new SpinnerItem("", SpinnerItem.Kind.DATE_DOWN, false, false);
        ProgressManager.getInstance(app()).addToHistory(new WordEntry("pes", 0));
        BackupActivity activity = start(BackupActivity.class, new Intent());
        activity.findViewById(R.id.btnBackup).performClick();
        assertEquals("Backup saved", ShadowToast.getTextOfLatestToast());
        ProgressManager.getInstance(app()).addToHistory(new WordEntry("kot", 1));
        activity.findViewById(R.id.btnRestore).performClick();
        assertEquals("Backup restored", ShadowToast.getTextOfLatestToast());
        // The backup holds only "pes". Restoring drops "kot", which was added afterwards, so an
        // empty search limited to 10 results returns just [pes].
        assertEquals("[pes]", ProgressManager.getInstance(app()).search(newest, "", 10).toString());
    }

    @Test
    public void adsStayUntilTheStoreSaysPaid() {
        BillingActivity activity = start(BillingActivity.class, new Intent());
        // By default BillingClient answers unpaid, so the purchase fails and the ads flag stays
        // false.
        withText(activity.getWindow().getDecorView(), "Remove ads").performClick();
        assertEquals("The purchase was not completed", ShadowToast.getTextOfLatestToast());
        assertFalse(Settings.getInstance(app()).isAdsRemoved());
        BillingClient.setPaid(true);
        // The paid flag is static and AppTest does not reset it, so the finally block stops it
        // from leaking into later tests.
        try {
            withText(activity.getWindow().getDecorView(), "Remove ads").performClick();
        } finally {
            BillingClient.setPaid(false);
        }
        assertEquals("Ads removed. Thank you!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // A newly started MainActivity must read the stored flag, hide the remove-ads menu item
        // and set the banner to GONE.
        MainActivity main = start(MainActivity.class, new Intent());
        assertFalse(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.remove_ads).isVisible());
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
    }
}
