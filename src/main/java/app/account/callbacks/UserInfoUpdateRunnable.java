/*
 * Applies a user update result on the user info screen. The activity's user is first refreshed
 * from UserSession for either outcome. A failure shows the server message in a short Snackbar
 * anchored to the toolbar, and a success posts UserUpdatedEvent.
 */
package app.account.callbacks;

import app.util.CommonUtilsKt;
import app.model.data.UserUpdatedEvent;
import app.sync.UserSession;
import com.sellara.runningdiary.model.Result;
import com.sellara.runningdiary.model.account.UserVm;
import com.sellara.runningdiary.ui.account.UserInfoActivity;
import com.google.android.material.snackbar.Snackbar;

import java.util.Objects;

public final class UserInfoUpdateRunnable implements Runnable {
    public final UserInfoActivity activity;
    public final Result result;

    public UserInfoUpdateRunnable(UserInfoActivity activity, Result result) {
        this.activity = activity;
        this.result = result;
    }

    @Override
    public final void run() {
        UserVm currentUser = UserSession.currentUser;
        // Throws if the session holds no user, before the activity's user or any message is
        // touched.
        Objects.requireNonNull(currentUser);
        activity.user = currentUser;
        if (result.getFail()) {
            Snackbar.make(activity.toolbar, result.getMessage(), Snackbar.LENGTH_SHORT).show();
        } else {
            CommonUtilsKt.postEvent(new UserUpdatedEvent());
        }
    }
}
