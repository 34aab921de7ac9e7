/*
 * Shows an OK/Cancel dialog on each click; only OK logs out and posts a LogoutEvent, while Cancel
 * just closes the dialog.
 */
package app.settings.listeners;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import com.sellara.runningdiary.R;
import com.sellara.runningdiary.ui.settings.SettingsFragment;

import app.model.data.LogoutEvent;
import app.sync.UserSession;
import app.util.CommonUtilsKt;

/**
 * The log out row: after a confirmation the session is cleared and the screens showing the user hear of it.
 */
public final class LogoutPreferenceClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public LogoutPreferenceClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference pref) {
        // The dialog is built on the fragment's context, so the fragment must be attached when the
        // row is clicked.
        new AlertDialog.Builder(fragment.requireContext())
                .setTitle(R.string.pref_logout)
                .setMessage(R.string.sure_to_logout)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // logout returns before postEvent is called, and this order holds for anyone
                    // who reacts to the event.
                    UserSession.INSTANCE.logout();
                    CommonUtilsKt.postEvent(new LogoutEvent());
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
        // true reports the click as handled; the dialog goes on by itself after this returns.
        return true;
    }
}
