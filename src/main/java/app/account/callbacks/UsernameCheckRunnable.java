package app.account.callbacks;

import com.sellara.runningdiary.R;
import com.sellara.runningdiary.model.Result;
import com.sellara.runningdiary.ui.account.UserInfoActivity;

/**
 * Shows an error on the name id field when the server reports the id as already used.
 */
public final class UsernameCheckRunnable implements Runnable {
    public final UserInfoActivity activity;
    public final Result result;

    public UsernameCheckRunnable(UserInfoActivity activity, Result result) {
        this.activity = activity;
        this.result = result;
    }

    @Override
    public final void run() {
        if (result.getSuccess()) {
            // Only a successful check updates nameIdUsed; on failure the old value and any
            // existing error stay. The payload must be a Boolean.
            activity.nameIdUsed = (Boolean) result.getRequireData();
            if (activity.nameIdUsed) {
                activity.nameIdInput.setError(activity.getString(R.string.user_id_is_used));
            }
        }
    }
}
