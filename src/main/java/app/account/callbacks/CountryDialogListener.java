/*
 * Handles a choice in the country list dialog: the tapped index picks one entry from the
 * activity's countries list.
 */
package app.account.callbacks;

import android.content.DialogInterface;

import com.sellara.runningdiary.ui.account.UserInfoActivity;

import java.util.Objects;

public final class CountryDialogListener implements DialogInterface.OnClickListener {
    public final UserInfoActivity activity;

    public CountryDialogListener(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The entry's text fills the country field and its value becomes countryCode;
        // requireNonNull throws if the list was never loaded.
        activity.countryText.setText(Objects.requireNonNull(activity.countries).get(which).getText());
        activity.countryCode = Objects.requireNonNull(activity.countries).get(which).getValue();
        dialog.dismiss();
    }
}
