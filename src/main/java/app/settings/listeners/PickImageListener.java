/*
 * Preference click handler that opens an image picker when read-storage permission is granted, and
 * otherwise asks the fragment to show its permission rationale dialog.
 */
package app.settings.listeners;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.preference.Preference;

import com.sellara.runningdiary.ui.settings.SettingsFragment;

public final class PickImageListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public PickImageListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference pref) {
        int hasPermission = fragment.requireContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (hasPermission == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            intent.setType("image/*");

            // Request code 123 is what identifies the picked image when the result comes back to
            // the fragment's onActivityResult.
            fragment.startActivityForResult(intent, 123);
        } else {
            fragment.showPermissionRationaleDialog();
        }

        return true;
    }
}
