/*
 * Dialog button handler that requests read-storage permission through the fragment; the answer
 * reaches the fragment's permission callback with request code 12, whatever button was pressed.
 */
package app.settings.listeners;

import android.Manifest;
import android.content.DialogInterface;

import com.sellara.runningdiary.ui.settings.SettingsFragment;

public final class RequestStoragePermissionListener implements DialogInterface.OnClickListener {
    public final SettingsFragment fragment;

    public RequestStoragePermissionListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        fragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 12);
    }
}
