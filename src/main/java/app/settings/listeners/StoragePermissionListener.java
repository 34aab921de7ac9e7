/*
 * Preference click handler that sends the user to the fragment's permission settings only while
 * read-storage permission is not granted; when it is granted, the click does nothing but still
 * counts as handled.
 */
package app.settings.listeners;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.preference.Preference;

import com.sellara.runningdiary.ui.settings.SettingsFragment;

public final class StoragePermissionListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public StoragePermissionListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference pref) {
        boolean hasPermission = PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(fragment.requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        if (!hasPermission) {
            fragment.openPermissionSettings();
        }

        return true;
    }
}
