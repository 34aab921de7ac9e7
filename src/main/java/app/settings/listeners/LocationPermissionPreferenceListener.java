package app.settings.listeners;

import android.Manifest;

import androidx.preference.Preference;

import com.sellara.runningdiary.ui.settings.SettingsFragment;

/**
 * The location row: asks for fine (and coarse) location; the row is selectable only while it is missing.
 */
public final class LocationPermissionPreferenceListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public LocationPermissionPreferenceListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference pref) {
        fragment.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
        return true;
    }
}
