/*
 * Preference click handler that gates syncing on membership: a valid membership queues SyncTask's
 * shared instance on CommonUtils.executor, otherwise an alert shows the trial-expired text with a
 * day count and a button wired to MemberOpenListener.
 */
package app.settings.listeners;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import com.sellara.runningdiary.R;
import com.sellara.runningdiary.ui.settings.SettingsFragment;

import app.util.CommonUtils;
import app.sync.UserSession;
import app.util.common.Utils;

public final class MembershipPreferenceListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public MembershipPreferenceListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference pref) {
        if (UserSession.INSTANCE.isMembershipValid()) {
            CommonUtils.executor.execute(SyncTask.instance);
        } else {
            // Math.abs turns a negative remaining-day count into a positive number of days, so -3
            // shows as 3.
            new AlertDialog.Builder(fragment.requireContext())
                    .setTitle(android.R.string.dialog_alert_title)
                    .setMessage(Utils.startBuilder("您的试用已过期 ").append(Math.abs(UserSession.INSTANCE.getRemainingTrialDays())).append(" 天").toString())
                    .setPositiveButton(R.string.member, new MemberOpenListener(fragment))
                    .create()
                    .show();
        }

        return true;
    }
}
