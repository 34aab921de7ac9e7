/*
 * Opens AccountActivity from the settings fragment's context on each click of the row.
 */
package app.settings.listeners;

import androidx.preference.Preference;

import com.sellara.runningdiary.ui.account.AccountActivity;
import com.sellara.runningdiary.ui.settings.SettingsFragment;

import app.util.CommonUtilsKt;

/**
 * The login row: opens the account screen.
 */
public final class AccountPreferenceClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public AccountPreferenceClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference pref) {
        CommonUtilsKt.openActivity(fragment.requireContext(), AccountActivity.class);
        // Returning true marks the click as handled, so the preference takes no default action of
        // its own.
        return true;
    }
}
