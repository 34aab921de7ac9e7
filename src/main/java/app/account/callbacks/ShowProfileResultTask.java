/*
 * Shows the outcome of an avatar upload on the profile screen after UploadAvatarTask posts it. A
 * failed Result's message appears in a Snackbar anchored on the toolbar. A successful one reloads
 * the avatar from the returned user and posts UserUpdatedEvent.
 */
package app.account.callbacks;

import androidx.appcompat.widget.Toolbar;

import app.util.CommonUtils;
import app.util.CommonUtilsKt;
import app.model.data.UserUpdatedEvent;

import com.sellara.runningdiary.model.Result;
import com.sellara.runningdiary.model.account.UserVm;
import com.sellara.runningdiary.ui.account.UserInfoActivity;
import com.google.android.material.snackbar.Snackbar;

import kotlin.jvm.internal.Intrinsics;

public final class ShowProfileResultTask implements Runnable {

    public final UserInfoActivity activity;

    public final Result result;

    public ShowProfileResultTask(UserInfoActivity userInfoActivity, Result result) {
        this.activity = userInfoActivity;
        this.result = result;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The activity is checked again here because it can close between the post and this run,
        // even though UploadAvatarTask checked it before posting.
        UserInfoActivity userInfoActivity = this.activity;
        // A profile left while the upload ran has no views to show it in.
        if (CommonUtils.INSTANCE.isActivityGone(userInfoActivity)) return;
        Result result = this.result;
        Intrinsics.checkNotNullParameter(userInfoActivity, "this$0");
        Intrinsics.checkNotNullParameter(result, "$result");
        if (result.getFail()) {
            Toolbar toolbar = userInfoActivity.toolbar;
            if (toolbar != null) {
                // -1 is Snackbar.LENGTH_SHORT. The failure path returns here, so the avatar isn't
                // reloaded and no event is posted.
                Snackbar.make(toolbar, result.getMessage(), -1).show();
                return;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("toolbar");
                throw null;
            }
        }
        // On success, requireData is the updated user. Its avatar is reloaded and UserUpdatedEvent is
        // posted.
        userInfoActivity.loadAvatar(((UserVm) result.getRequireData()).getAvatar());
        CommonUtilsKt.postEvent(new UserUpdatedEvent());
    }
}
