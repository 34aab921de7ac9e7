/*
 * Handles a click on a dialog button for the user info screen by calling openAppSettings. Which
 * button was pressed isn't checked, so every button of the dialog it is attached to does the same
 * thing.
 */
package app.account.callbacks;

import android.content.DialogInterface;

import com.sellara.runningdiary.ui.account.UserInfoActivity;

import app.util.CommonUtilsKt;

import kotlin.jvm.internal.Intrinsics;

public final class LogoutDialogClickListener implements DialogInterface.OnClickListener {
    public final UserInfoActivity activity;

    public LogoutDialogClickListener(UserInfoActivity userInfoActivity) {
        this.activity = userInfoActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        UserInfoActivity userInfoActivity = this.activity;
        Intrinsics.checkNotNullParameter(userInfoActivity, "this$0");
        CommonUtilsKt.openAppSettings(userInfoActivity);
    }
}
