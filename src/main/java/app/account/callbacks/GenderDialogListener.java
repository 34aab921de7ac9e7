/*
 * Handles a choice in the gender dialog: the tapped index selects a label from the gender_array
 * resource for the gender field.
 */
package app.account.callbacks;

import android.content.DialogInterface;

import com.sellara.runningdiary.R;
import com.sellara.runningdiary.ui.account.UserInfoActivity;

public final class GenderDialogListener implements DialogInterface.OnClickListener {
    public final UserInfoActivity activity;

    public GenderDialogListener(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.genderText.setText(activity.getResources().getStringArray(R.array.gender_array)[which]);
        // The index itself is stored, e.g. choosing the second entry stores 1.
        activity.gender = which;
        dialog.dismiss();
    }
}
