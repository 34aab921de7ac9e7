/*
 * Calls the profile activity's showCountryDialog when the attached view gains focus, so reaching
 * the field by focus opens the same dialog a click would; losing focus does nothing.
 */
package app.account.callbacks;

import android.view.View;

import com.sellara.runningdiary.ui.account.UserInfoActivity;

import kotlin.jvm.internal.Intrinsics;

public final class UserInfoFocusListener implements View.OnFocusChangeListener {
    public final UserInfoActivity activity;

    public UserInfoFocusListener(UserInfoActivity userInfoActivity) {
        this.activity = userInfoActivity;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean hasFocus) {
        UserInfoActivity userInfoActivity = this.activity;
        Intrinsics.checkNotNullParameter(userInfoActivity, "this$0");
        if (hasFocus) {
            userInfoActivity.showCountryDialog();
        }
    }
}
