/*
 * Opens the gender dialog when its view gains focus, so the field acts as a picker; losing focus
 * does nothing.
 */
package app.account.callbacks;

import android.view.View;

import com.sellara.runningdiary.ui.account.UserInfoActivity;

public final class FocusChangeListener implements View.OnFocusChangeListener {
    public final UserInfoActivity activity;

    public FocusChangeListener(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            activity.showGenderDialog();
        }
    }
}
