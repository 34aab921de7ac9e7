/*
 * Each click requests ACTIVITY_RECOGNITION through the fragment with request code 101, which comes
 * back to the fragment's permission result callback.
 */
package app.settings.listeners;

import android.Manifest;

import androidx.preference.Preference;

import com.sellara.runningdiary.ui.settings.SettingsFragment;

/**
 * The activity recognition row (step counting): asks for the permission.
 */
public final class SyncPreferenceClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public SyncPreferenceClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference pref) {
        fragment.requestPermissions(new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, 101);
        // true marks the click as handled, so no default action follows.
        return true;
    }
}
