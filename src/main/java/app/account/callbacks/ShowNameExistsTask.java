/*
 * Shows the outcome of a name check on the profile screen. On a successful Result its data is
 * stored in the activity's nameExists flag, and when that flag is true the name field shows the
 * name_exists error.
 */
package app.account.callbacks;

import android.widget.EditText;

import com.sellara.runningdiary.R;
import com.sellara.runningdiary.model.Result;
import com.sellara.runningdiary.ui.account.UserInfoActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ShowNameExistsTask implements Runnable {

    public final UserInfoActivity activity;

    public final Result result;

    public ShowNameExistsTask(UserInfoActivity userInfoActivity, Result result) {
        this.activity = userInfoActivity;
        this.result = result;
    }

    @Override // java.lang.Runnable
    public final void run() {
        UserInfoActivity userInfoActivity = this.activity;
        Result result = this.result;
        Intrinsics.checkNotNullParameter(userInfoActivity, "this$0");
        Intrinsics.checkNotNullParameter(result, "$result");
        // The assignment runs only when the call succeeded, so a failed check leaves nameExists at
        // its earlier value and shows nothing.
        if (result.getSuccess() && (userInfoActivity.nameExists = (Boolean) result.getRequireData())) {
            EditText editText = userInfoActivity.nameInput;
            if (editText != null) {
                editText.setError(userInfoActivity.getString(R.string.name_exists));
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("txtName");
                throw null;
            }
        }
    }
}
