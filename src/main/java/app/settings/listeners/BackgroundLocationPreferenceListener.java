package app.settings.listeners;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.preference.Preference;

import com.sellara.runningdiary.ui.settings.SettingsFragment;

/**
 * The background location row: asked for once fine location is granted (Android 11 and later send the user to the app settings instead); without fine location, that is asked for first.
 */
public final class BackgroundLocationPreferenceListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public BackgroundLocationPreferenceListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference pref) {
        boolean fine = ContextCompat.checkSelfPermission(fragment.requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!fine) {
            fragment.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            fragment.openPermissionSettings();
        } else {
            fragment.requestPermissions(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 102);
        }
        return true;
    }
}
