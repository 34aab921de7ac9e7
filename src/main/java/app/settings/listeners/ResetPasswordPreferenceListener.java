/*
 * Asks for a new password in a dialog and sends it to the account API on the shared executor. It
 * then posts ShowNewPasswordDialogTask to the fragment's view, on the main thread, with the result
 * and the typed password.
 */
package app.settings.listeners;

import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import com.sellara.runningdiary.R;
import com.sellara.runningdiary.model.CodeResult;
import com.sellara.runningdiary.model.account.PasswordVm;
import com.sellara.runningdiary.ui.settings.SettingsFragment;

import app.remote.api.ApiClient;
import app.sync.UserSession;
import app.util.CommonUtils;

/**
 * The reset password row: the new password typed in a dialog is sent; ShowNewPasswordDialogTask shows the outcome.
 */
public final class ResetPasswordPreferenceListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public ResetPasswordPreferenceListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference pref) {
        EditText input = new EditText(fragment.requireContext());
        // The password variation masks the typed characters.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        new AlertDialog.Builder(fragment.requireContext())
                .setTitle(R.string.pref_reset_password)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The text is read on the UI thread when OK is pressed, before the background
                    // work starts.
                    String password = input.getText().toString();
                    CommonUtils.executor.execute(() -> {
                        PasswordVm vm = new PasswordVm();
                        vm.setPassword(password);
                        // Runs on the executor thread, so the request does not hold up the UI; the
                        // auth header comes from UserSession.
                        CodeResult result = CommonUtils.INSTANCE.executeForCode(ApiClient.INSTANCE.getAccountApi().resetPassword(vm, UserSession.INSTANCE.getAuthHeader()));
                        // If the fragment's view is gone, the result is dropped and no dialog is
                        // shown.
                        if (fragment.getView() != null) {
                            fragment.getView().post(new ShowNewPasswordDialogTask(fragment, result, password));
                        }
                    });
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
        // true marks the click as handled.
        return true;
    }
}
