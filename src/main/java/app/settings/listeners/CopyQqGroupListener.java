/*
 * Click handler for a settings preference that copies the group number string resource to the
 * clipboard and then shows a short copied toast.
 */
package app.settings.listeners;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.preference.Preference;

import com.sellara.runningdiary.R;
import com.sellara.runningdiary.ui.settings.SettingsFragment;

public final class CopyQqGroupListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public CopyQqGroupListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference pref) {
        ClipboardManager manager = ContextCompat.getSystemService(fragment.requireContext(), ClipboardManager.class);
        ClipData clipData = ClipData.newPlainText("QQ Group", fragment.getString(R.string.qq_group));
        // The clipboard service lookup can return null; the copy is then skipped, but the toast
        // still shows.
        if (manager != null) {
            manager.setPrimaryClip(clipData);
        }
        Toast.makeText(fragment.getContext(), R.string.copied, Toast.LENGTH_SHORT).show();

        // Returning true marks the click as handled.
        return true;
    }
}
