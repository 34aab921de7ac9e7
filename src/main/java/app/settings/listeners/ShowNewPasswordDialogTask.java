/*
 * Runnable that reports the outcome of a password change: on success it shows the trimmed new
 * password in a dialog, otherwise it shows an alert with an error text.
 */
package app.settings.listeners;

import androidx.appcompat.app.AlertDialog;

import com.sellara.runningdiary.R;
import com.sellara.runningdiary.model.CodeResult;
import com.sellara.runningdiary.ui.settings.SettingsFragment;

public final class ShowNewPasswordDialogTask implements Runnable {
    public final SettingsFragment fragment;
    public final CodeResult result;
    public final String newPassword;

    public ShowNewPasswordDialogTask(SettingsFragment fragment, CodeResult result, String newPassword) {
        this.fragment = fragment;
        this.result = result;
        this.newPassword = newPassword;
    }

    @Override
    public void run() {
        // Kotlin's trim removes leading and trailing whitespace before the value is shown between
        // blank lines.
        String password = kotlin.text.StringsKt.trim((CharSequence) newPassword).toString();
        if (result.getSuccess()) {
            new AlertDialog.Builder(fragment.requireContext())
                    .setTitle(fragment.getString(R.string.new_pwd_is))
                    .setMessage("\n" + password + "\n")
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else {
            String msg;
            // Code 411 gets a fixed Chinese text stating the 6 to 16 letter-and-digit password
            // format; any other failure shows the message carried in the result.
            if (result.getCode() == 411) {
                msg = "密码由6~16位字母数字组成";
            } else {
                msg = result.getMessage();
            }
            new AlertDialog.Builder(fragment.requireContext())
                    .setTitle(android.R.string.dialog_alert_title)
                    .setMessage(msg)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }
}
