/*
 * Opens MemberActivity from the fragment's context when the dialog's button is pressed; which is
 * ignored, so any button wired to this does the same.
 */
package app.settings.listeners;

import android.content.DialogInterface;

import com.sellara.runningdiary.ui.member.MemberActivity;
import com.sellara.runningdiary.ui.settings.SettingsFragment;

import app.util.CommonUtilsKt;

/**
 * The membership button of the expired-trial dialog: opens MemberActivity.
 */
public final class MemberOpenListener implements DialogInterface.OnClickListener {
    public final SettingsFragment fragment;

    public MemberOpenListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // requireContext throws if the fragment is detached when the button is pressed.
        CommonUtilsKt.openActivity(fragment.requireContext(), MemberActivity.class);
    }
}
