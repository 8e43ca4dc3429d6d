/*
 * Hosts the preference screen under its own toolbar. The fragment turns the notification switch
 * into enabling or disabling the poll receiver component, together with scheduling or cancelling
 * its alarms, and it opens the backup screen from a preference. While resumed it listens for
 * changes to the language and hour settings, writes them back into their list preferences, and
 * reschedules the alarms when the hour changes.
 */
package dordelin.alldict.com.base.ui.activity;

import dordelin.alldict.com.base.notification.PollReceiver;
import dordelin.alldict.cspl.R;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

public class SettingsActivity extends AppCompatActivity {

    private int resolveThemeColor(int attr) {
        TypedValue value = new TypedValue();
        getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_toolbar);

        Toolbar toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);

        getWindow().setNavigationBarColor(resolveThemeColor(R.attr.colorPrimary));
        getWindow().setStatusBarColor(resolveThemeColor(R.attr.colorPrimaryDark));

        toolbar.setLogo(R.drawable.ic_settings_white_36dp);
        // The toolbar's navigation icon closes the screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The fragment fills the content frame; replace swaps out any fragment already there.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new SettingsFragment())
                .commit();
    }

    public static class SettingsFragment extends PreferenceFragmentCompat
            implements SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.pref);

            CheckBoxPreference notifPref = getPreferenceManager().findPreference("notif");
            if (notifPref != null) {
                // A checkbox preference passes its new value as a Boolean, compared here through
                // its string form; returning true lets the preference store the value.
                notifPref.setOnPreferenceChangeListener((preference, newValue) -> {

                    Context context = getContext();
                    // Without a context the switch still changes, but the receiver and its alarms
                    // stay as they were.
                    if (context != null) {
                        if (newValue.toString().equals("true")) {
                            ComponentName componentName = new ComponentName(context, PollReceiver.class);
                            // The receiver component is enabled before alarms are scheduled and
                            // disabled before they are cancelled; DONT_KILL_APP keeps the running
                            // app alive through the change.
                            context.getPackageManager().setComponentEnabledSetting(componentName,
                                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                                    PackageManager.DONT_KILL_APP);
                            PollReceiver.scheduleAlarms(context);

                        } else {
                            ComponentName componentName = new ComponentName(context, PollReceiver.class);
                            context.getPackageManager().setComponentEnabledSetting(componentName,
                                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                    PackageManager.DONT_KILL_APP);
                            PollReceiver.cancelAlarms(context);
                        }
                    }

                    return true;
                });
            }

            Preference backupPref = getPreferenceManager().findPreference("backup");
            if (backupPref != null) {
                backupPref.setOnPreferenceClickListener(preference -> {
                    if (getContext() != null) {
                        startActivity(new Intent(getContext(), BackupActivity.class));
                    }
                    return true;
                });
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // The listener is active only between onResume and onPause, so changes made while the
            // screen is hidden are not handled here.
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            super.onPause();
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // The stored value is written back into the list preference so its shown value
            // matches; "English" and "12:00" are used when nothing is stored.
            if (key.equals("languages")) {
                ListPreference listPreference = getPreferenceManager().findPreference("languages");
                if (listPreference != null) {
                    listPreference.setValue(sharedPreferences.getString("languages", "English"));
                }
            } else if (key.equals("hours")) {
                ListPreference listPreference = getPreferenceManager().findPreference("hours");
                if (listPreference != null) {
                    listPreference.setValue(sharedPreferences.getString("hours", "12:00"));
                }
                // Each hour change schedules the alarms again.
                PollReceiver.scheduleAlarms(getContext());
            }
        }
    }
}
