/*
 * Sends the edited profile to the server on a background thread. It builds a UserVm from the given
 * name, slogan and name id plus the activity's current country code and gender, calls
 * updateAccount with the session's auth header, and saves the returned user on success. If the
 * activity is still there, the Result is posted to its edit button as a UserInfoUpdateRunnable, so
 * the screen handles it on the UI thread.
 */
package app.account.callbacks;

import android.widget.TextView;

import app.util.CommonUtils;
import app.remote.api.AccountApi;
import app.sync.UserSession;
import app.sync.UserSyncer;

import com.sellara.runningdiary.model.Result;
import com.sellara.runningdiary.model.account.UserVm;
import com.sellara.runningdiary.ui.account.UserInfoActivity;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class UpdateProfileTask implements Runnable {

    public final UserInfoActivity activity;

    public final String name;

    public final String slogan;

    public final String nameId;

    public UpdateProfileTask(UserInfoActivity userInfoActivity, String name, String slogan, String nameId) {
        this.activity = userInfoActivity;
        this.name = name;
        this.slogan = slogan;
        this.nameId = nameId;
    }

    @Override // java.lang.Runnable
    public final void run() {
        UserInfoActivity userInfoActivity = this.activity;
        String name = this.name;
        String slogan = this.slogan;
        String nameId = this.nameId;
        Intrinsics.checkNotNullParameter(userInfoActivity, "this$0");
        Intrinsics.checkNotNullParameter(name, "$name");
        Intrinsics.checkNotNullParameter(slogan, "$slogan");
        Intrinsics.checkNotNullParameter(nameId, "$nameId");
        UserSyncer userSyncer = userInfoActivity.userSyncer;
        // Country and gender are read from the activity's fields when the task runs, not passed
        // in, so they reflect whatever is set at that moment.
        String countryCode = userInfoActivity.countryCode;
        int gender = userInfoActivity.gender;
        Objects.requireNonNull(userSyncer);
        UserVm vm = new UserVm();
        // Each text field is trimmed before it is sent. A null country is sent as
        // null.
        vm.setName(kotlin.text.StringsKt.trim((CharSequence) name).toString());
        // For example, a country code of " US " is sent as "US".
        vm.setCountry(countryCode == null ? null : kotlin.text.StringsKt.trim((CharSequence) countryCode).toString());
        vm.setGender(gender);
        vm.setSlogan(kotlin.text.StringsKt.trim((CharSequence) slogan).toString());
        String trimmedNameId = kotlin.text.StringsKt.trim((CharSequence) nameId).toString();
        vm.setNameId(trimmedNameId == null ? "" : trimmedNameId);
        CommonUtils commonUtils = CommonUtils.INSTANCE;
        AccountApi accountApi = UserSyncer.accountRepo;
        UserSession userSession = UserSession.INSTANCE;
        Result result = commonUtils.executeForResult(accountApi.updateAccount(vm, userSession.getAuthHeader()));
        if (result.getSuccess()) {
            // The session's user is replaced only on success. A failed Result is still posted, so
            // the screen receives it either way.
            userSession.saveUser((UserVm) result.getRequireData());
        }
        // When the activity is gone, the result is dropped after the session has already been
        // updated.
        if (!commonUtils.isActivityGone(userInfoActivity)) {
            TextView textView = userInfoActivity.editButton;
            if (textView != null) {
                textView.post(new UserInfoUpdateRunnable(userInfoActivity, result));
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("txtEdit");
            throw null;
        }
    }
}
