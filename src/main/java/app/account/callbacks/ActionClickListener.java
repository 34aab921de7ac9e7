/*
 * Routes every tap on its view to the user info activity's gender dialog, through the activity
 * reference set at construction.
 */
package app.account.callbacks;

import android.view.View;

import com.sellara.runningdiary.ui.account.UserInfoActivity;

public final class ActionClickListener implements View.OnClickListener {
    public final UserInfoActivity activity;

    public ActionClickListener(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.showGenderDialog();
    }
}
