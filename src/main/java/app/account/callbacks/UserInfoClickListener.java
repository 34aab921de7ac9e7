/*
 * Calls the profile activity's showCountryDialog when the attached view is clicked; the clicked
 * view isn't used. UserInfoFocusListener calls the same method when a view gains focus.
 */
package app.account.callbacks;

import android.view.View;

import com.sellara.runningdiary.ui.account.UserInfoActivity;

import kotlin.jvm.internal.Intrinsics;

public final class UserInfoClickListener implements View.OnClickListener {
    public final UserInfoActivity activity;

    public UserInfoClickListener(UserInfoActivity userInfoActivity) {
        this.activity = userInfoActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        UserInfoActivity userInfoActivity = this.activity;
        Intrinsics.checkNotNullParameter(userInfoActivity, "this$0");
        userInfoActivity.showCountryDialog();
    }
}
